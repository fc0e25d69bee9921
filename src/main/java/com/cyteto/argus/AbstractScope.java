/*
 * Represents a scope of resources with a growable list of access grants, where membership comes
 * from a fixed set of resource ids or from a query or algorithm name that subclasses interpret.
 * Grants can be appended after construction through addGrant. getAccessGrants returns the stored
 * list itself rather than a copy, so callers see those later additions and can change the list
 * too.
 */
package com.cyteto.argus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractScope implements Scope {

    public enum Type {
        ENUMERATION,
        QUERY,
        ALGORITHMIC
    }


    private final String id;
    private final String description;
    private final Type type;
    private final List<AccessGrant> accessGrants;
    private final Set<String> resourceIds;

    private final String query;
    private final String algorithmName;


    /**
     * The ids come as an array because the grants take the varargs slot; grants are copied into an
     * ArrayList because the list from Arrays.asList is fixed-size and addGrant must append.
     */
    protected AbstractScope( String id, String description, String[] ids,
                             AccessGrant... grants ) {
        this.id = id;
        this.description = description;
        this.type = Type.ENUMERATION;
        this.accessGrants = new ArrayList<>( Arrays.asList( grants ) );
        this.resourceIds = new HashSet<>( Arrays.asList( ids ) );
        this.query = null;
        this.algorithmName = null;
    }

    protected AbstractScope( String id, String description, Type type,
                             String queryOrAlgorithm, AccessGrant... grants ) {

        // ENUMERATION is refused so an enumerated scope never ends up with the empty resource id
        // set assigned below.
        if ( type == Type.ENUMERATION ) {
            throw new IllegalArgumentException( "Use the ENUMERATION constructor for Type.ENUMERATION" );
        }

        this.id = id;
        this.description = description;
        this.type = type;
        this.accessGrants = new ArrayList<>( Arrays.asList( grants ) );
        this.resourceIds = Collections.emptySet();
        this.query = type == Type.QUERY ? queryOrAlgorithm : null;
        this.algorithmName = type == Type.ALGORITHMIC ? queryOrAlgorithm : null;
    }

    /**
     * Returns this so calls chain, e.g. scope.addGrant(a).addGrant(b) leaves both grants in order.
     */
    public AbstractScope addGrant( AccessGrant grant ) {
        this.accessGrants.add( grant );
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<AccessGrant> getAccessGrants() {
        return accessGrants;
    }

    public Type getType() {
        return type;
    }

    public String getQuery() {
        return query;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    @Override
    public boolean isMember( Resource resource ) {
        // Matches on resource.getId() alone; QUERY and ALGORITHMIC scopes throw unless a subclass
        // overrides this.
        if ( type == Type.ENUMERATION ) {
            return resourceIds.contains( resource.getId() );
        }
        else {
            throw new UnsupportedOperationException( "isMember() must be overridden for " + type + " scopes" );
        }
    }

}
