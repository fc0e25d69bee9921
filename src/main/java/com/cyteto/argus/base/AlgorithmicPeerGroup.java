/*
 * Peer group whose membership is computed on each check by a supplied PeerGroupAlgorithm rather
 * than from a stored list of principal ids.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.DomainContext;
import com.cyteto.argus.PeerGroupAlgorithm;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;

public class AlgorithmicPeerGroup extends BasePeerGroup {

    private final PeerGroupAlgorithm algorithm;

    public AlgorithmicPeerGroup(String id,
                                String description,
                                String algorithmId,
                                PeerGroupAlgorithm algorithm) {

        // Passing Type.ALGORITHMIC makes the base class keep algorithmId as the algorithm name and
        // leave the principal-id set empty; the ENUMERATION type would make this constructor
        // throw.
        super(id,
            description,
            Type.ALGORITHMIC,
            algorithmId);
        this.algorithm = algorithm;
    }

    /**
     * Overriding is required: the inherited isMember throws UnsupportedOperationException for
     * every non-ENUMERATION type.
     */
    @Override
    public boolean isMember(Principal principal,
                            Resource resource,
                            DomainContext domainContext) {

        return algorithm.isMember(principal,
            resource,
            domainContext);
    }
}
