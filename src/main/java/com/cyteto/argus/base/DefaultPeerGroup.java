package com.cyteto.argus.base;

/**
 * Does not override isMember, so only ENUMERATION instances can answer membership; other types
 * throw.
 */
public class DefaultPeerGroup extends BasePeerGroup {

    /**
     * Creates ENUMERATION-type peer group.
     */
    public DefaultPeerGroup(String id,
                            String description,
                            String... principalIds) {

        super(id,
            description,
            principalIds);
    }

    /**
     * Creates non-ENUMERATION peer group. The {@code typeArgument} holds the query expression
     * for QUERY type groups, or the algorithm name for ALGORITHMIC type groups.
     * <p>
     * Note that ENUMERATION-type peer groups must be created using the principals constructor,
     * as this type requires a list of user ids.
     */
    public DefaultPeerGroup(String id,
                            String description,
                            Type type,
                            String typeArgument) {

        // Passing Type.ENUMERATION here throws IllegalArgumentException from the base constructor.
        super(id,
            description,
            type,
            typeArgument);
    }
}
