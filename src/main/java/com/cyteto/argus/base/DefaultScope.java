package com.cyteto.argus.base;

import com.cyteto.argus.AccessGrant;

/**
 * Adds no behaviour of its own; both constructors pass everything straight to BaseScope.
 */
public class DefaultScope extends BaseScope {

    /**
     * Creates ENUMERATION-type scope.
     */
    public DefaultScope(String id,
                        String description,
                        String[] resourceIds,
                        AccessGrant... grants) {

        // The grants are handed on unchanged, as in the typed constructor.
        super(id,
            description,
            resourceIds,
            grants);
    }

    /**
     * Creates non-ENUMERATION resource scope. The {@code typeArgument} holds the query expression
     * for QUERY type scopes, or the algorithm name for ALGORITHMIC type scopes.
     * <p>
     * Note that ENUMERATION-type scopes must be created using the resource ids constructor,
     * as this type requires a list of resource ids.
     */
    public DefaultScope(String id,
                        String description,
                        Type type,
                        String typeArgument,
                        AccessGrant... grants) {

        super(id,
            description,
            type,
            typeArgument,
            grants);
    }
}
