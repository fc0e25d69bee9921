package com.cyteto.argus;

/**
 * The older name of {@link Circle}: peer groups serve as circles in grants.
 */
public interface PeerGroup extends Circle {

    String getId();

    String getDescription();

    /**
     * Membership may depend on the resource and context, not only the principal.
     */
    boolean isMember(Principal principal, Resource resource, DomainContext domainContext);
}
