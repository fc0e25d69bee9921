/*
 * Represents a peer group whose members are either a fixed set of user ids or are picked by a
 * query or algorithm name stored for subclasses. Enumerated groups answer isMember by set lookup,
 * while the other types only keep their string and need an overriding isMember.
 */
package com.cyteto.argus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractPeerGroup implements PeerGroup {

    public enum Type {
        ENUMERATION,
        QUERY,
        ALGORITHMIC
    }


    private final String id;
    private final String description;
    private final Type type;
    private final Set<String> userIds;


    private final String query;
    private final String algorithmName;


    /**
     * Builds an enumerated group; the ids go into a hash set, so duplicates collapse and each
     * membership check is one equality lookup.
     */
    protected AbstractPeerGroup( String id, String description, String... ids ) {
        this.id = id;
        this.description = description;
        this.type = Type.ENUMERATION;
        this.userIds = new HashSet<>( Arrays.asList( ids ) );
        this.query = null;
        this.algorithmName = null;
    }

    protected AbstractPeerGroup(
        String id,
        String description,
        Type type,
        String queryOrAlgorithm ) {

        // Refusing ENUMERATION here keeps that type tied to an id set from the other constructor,
        // never the empty one assigned below.
        if ( type == Type.ENUMERATION ) {
            throw new IllegalArgumentException( "Use the ENUMERATION constructor for Type.ENUMERATION" );
        }

        this.id = id;
        this.description = description;
        this.type = type;
        this.userIds = Collections.emptySet();
        // The string goes to whichever field matches the type, and the other field stays null.
        this.query = type == Type.QUERY ? queryOrAlgorithm : null;
        this.algorithmName = type == Type.ALGORITHMIC ? queryOrAlgorithm : null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return description;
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
    public boolean isMember( Principal principal, Resource resource, DomainContext domainContext ) {
        // Only the principal's id is compared; resource and domainContext play no part for
        // enumerated groups.
        if ( type == Type.ENUMERATION ) {
            return userIds.contains( principal.getId() );
        }
        else {
            throw new UnsupportedOperationException( "isMember() must be overridden for " + type + " peer groups" );
        }
    }

}
