package com.cyteto.argus;

/**
 * Coverage is decided per resource; clearance per principal, resource and context.
 */
public interface AccessVeto {

    String getId();

    String getDescription();

    /**
     * Checks whether the given resource is a member of this veto's scope
     */
    boolean coversResource(Resource resource, DomainContext domainContext);

    /**
     * Checks whether the given principal is exempt from this veto
     */
    boolean isCleared(Principal principal, Resource resource, DomainContext domainContext);
}
