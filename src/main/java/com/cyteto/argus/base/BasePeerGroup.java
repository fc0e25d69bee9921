package com.cyteto.argus.base;

import com.cyteto.argus.DomainContext;
import com.cyteto.argus.PeerGroup;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The base isMember only answers for ENUMERATION groups; subclasses of every other type must
 * override it.
 */
public abstract class BasePeerGroup implements PeerGroup {

    private final String id;
    private final String description;
    private final Type type;
    private final Set<String> principalIds;
    private final String query;
    private final String algorithmName;

    /**
     * Creates ENUMERATION-type peer group.
     */
    protected BasePeerGroup(String id,
                            String description,
                            String... principalIds) {

        this.id = id;
        this.description = description;
        this.type = Type.ENUMERATION;
        // Duplicate ids collapse into one entry, and lookup is by exact id string. No ids gives a
        // group with no members, while an explicit null array throws here.
        this.principalIds = new HashSet<>(Arrays.asList(principalIds));
        this.query = null;
        this.algorithmName = null;
    }

    /**
     * Creates non-ENUMERATION peer group. The {@code typeArgument} holds the query expression
     * for QUERY type groups, or the algorithm name for ALGORITHMIC type groups.
     * <p>
     * Note that ENUMERATION-type peer groups must be created using the principals constructor,
     * as this type requires a list of user ids.
     */
    protected BasePeerGroup(String id,
                            String description,
                            Type type,
                            String typeArgument) {

        // Rejected because this constructor cannot take the principal ids an enumeration needs.
        if (type == Type.ENUMERATION) {
            throw new IllegalArgumentException("Use the ENUMERATION constructor for Type.ENUMERATION");
        }
        this.id = id;
        this.description = description;
        this.type = type;
        // Non-enumerated groups hold no ids, so getPrincipalIds is always empty for them.
        this.principalIds = Collections.emptySet();
        // At most one of query and algorithmName is set, chosen by type. DECLARATIVE keeps both
        // null and drops typeArgument.
        this.query = type == Type.QUERY ? typeArgument : null;
        this.algorithmName = type == Type.ALGORITHMIC ? typeArgument : null;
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

    public Set<String> getPrincipalIds() {
        // Read-only view of the backing set, not a copy.
        return Collections.unmodifiableSet(principalIds);
    }

    public String getQuery() {
        return query;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    @Override
    public boolean isMember(Principal principal,
                            Resource resource,
                            DomainContext domainContext) {

        if (type == Type.ENUMERATION) {
            // Matches on the principal's id only; resource and context are ignored.
            return principalIds.contains(principal.getId());
        } else {
            // Reached by any non-ENUMERATION subclass that does not override isMember.
            throw new UnsupportedOperationException("isMember() must be overridden for " + type + " peer groups");
        }
    }

    /**
     * A peer group is a group of users which share a certain access right to a certain resource / scope.
     * Peer groups can be constructed in very different ways, such as only including certain users
     * (enumeration), users of a certain class or role (query), users with a certain capability
     * (algorithmic), or something else.
     */
    public enum Type {
        /**
         * Identifies the group by enumerating the principals.
         */
        ENUMERATION,

        /**
         * Identifies the group by some query, e.g. a sql query, a graph query, etc.
         */
        QUERY,

        /**
         * Identifies the group within some kind of algorithm, given the principal, resource and domain
         * context as parameter, like in a logical expression. Examples: A user is a group member if
         * their resident country is Germany, or the resource's annual turnover is above 100,000 Euros.
         */
        ALGORITHMIC,

        /**
         * Identifies the group declaratively, using a rule expression evaluated at access-check time
         * without a pre-generated list of principal ids.
         */
        DECLARATIVE
    }
}
