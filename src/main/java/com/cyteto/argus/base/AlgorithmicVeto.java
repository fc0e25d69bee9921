/*
 * Veto assembled from two pluggable algorithms: a ScopeAlgorithm decides which resources the veto
 * covers, and a PeerGroupAlgorithm decides which principals are exempt from it. Both checks
 * delegate straight through on every call, and the class keeps no state beyond its four final
 * fields.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.AccessVeto;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.PeerGroupAlgorithm;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;
import com.cyteto.argus.ScopeAlgorithm;

public class AlgorithmicVeto implements AccessVeto {

    private final String id;
    private final String description;
    /**
     * Asked only about the resource and domain context, never about the principal.
     */
    private final ScopeAlgorithm coverage;
    /**
     * Also receives the resource, so an exemption can depend on which resource is being accessed,
     * not just on who the principal is.
     */
    private final PeerGroupAlgorithm clearance;

    public AlgorithmicVeto(String id,
                           String description,
                           ScopeAlgorithm coverage,
                           PeerGroupAlgorithm clearance) {

        this.id = id;
        this.description = description;
        this.coverage = coverage;
        this.clearance = clearance;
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
    public boolean coversResource(Resource resource,
                                  DomainContext domainContext) {

        return coverage.isMember(resource,
            domainContext);
    }

    /**
     * Passes all three arguments unchanged to the clearance algorithm's isMember.
     */
    @Override
    public boolean isCleared(Principal principal,
                             Resource resource,
                             DomainContext domainContext) {

        return clearance.isMember(principal,
            resource,
            domainContext);
    }
}
