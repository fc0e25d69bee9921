package com.cyteto.argus;

public interface PeerGroup {

    String getId();

    String getDescription();

    /**
     * Membership may depend on the resource and context, not only the principal.
     */
    boolean isMember(Principal principal, Resource resource, DomainContext domainContext);
}
