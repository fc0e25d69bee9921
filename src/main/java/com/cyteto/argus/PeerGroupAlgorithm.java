/*
 * Pluggable principal-membership test that AlgorithmicPeerGroup and AlgorithmicVeto delegate to.
 */
package com.cyteto.argus;

public interface PeerGroupAlgorithm {
    boolean isMember(Principal principal, Resource resource, DomainContext domainContext);
}
