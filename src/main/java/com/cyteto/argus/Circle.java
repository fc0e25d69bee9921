package com.cyteto.argus;

/**
 * A set of principals, decided per resource, that grants give an access level to.
 */
public interface Circle {

    String getId();

    String getDescription();

    boolean isMember( Principal principal, Resource resource, DomainContext domainContext );

    /**
     * Membership with its steps reported to the explanation, indented by depth. Circles that
     * report no steps need not override it.
     */
    default boolean isMember( Principal principal, Resource resource, DomainContext domainContext,
                              ExplanationContext explanation, int depth ) {
        return isMember( principal, resource, domainContext );
    }

}
