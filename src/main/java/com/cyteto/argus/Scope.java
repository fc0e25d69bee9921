package com.cyteto.argus;

import java.util.List;

/**
 * A set of resources with the grants that hold on them. A scope with a classification caps what
 * regular grants give, and decides where none matched.
 */
public interface Scope {

    /**
     * The classification of a scope that has none.
     */
    String NONE = null;

    String getId();

    String getDescription();

    /**
     * Returns the classification name, or {@link #NONE} for a regular scope.
     */
    String getClassification();

    default boolean isClassification() {
        return getClassification() != null;
    }

    List<Grant> getGrants();

    boolean isMember( Resource resource, DomainContext domainContext );

    /**
     * Membership with its steps reported to the explanation. Scopes that report no steps need not
     * override it.
     */
    default boolean isMember( Resource resource, DomainContext domainContext, ExplanationContext explanation ) {
        return isMember( resource, domainContext );
    }

}
