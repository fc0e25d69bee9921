package com.cyteto.argus;

/**
 * Decides in code whether a resource lies in a scope; the principal plays no part.
 */
public interface ScopeAlgorithm {

    boolean isMember( Resource resource, DomainContext domainContext );

}
