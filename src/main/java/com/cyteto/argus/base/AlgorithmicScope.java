/*
 * Scope whose resource membership is decided on each check by a supplied ScopeAlgorithm, while its
 * grants go to BaseScope.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.DomainContext;
import com.cyteto.argus.Grant;
import com.cyteto.argus.Resource;
import com.cyteto.argus.ScopeAlgorithm;

public class AlgorithmicScope extends BaseScope {

    private final ScopeAlgorithm algorithm;

    /**
     * The constructor forwards only the id, description and grants to the superclass.
     */
    public AlgorithmicScope(String id,
                            String description,
                            String algorithmId,
                            ScopeAlgorithm algorithm,
                            Grant... grants) {

        // BaseScope keeps no type, so the algorithm id names the algorithm for the caller only.
        super(id,
            description,
            grants);
        this.algorithm = algorithm;
    }

    /**
     * Each call forwards the resource and domain context straight to the algorithm, so membership
     * reflects the context at the moment of the check and nothing is cached.
     */
    @Override
    public boolean isMember(Resource resource,
                            DomainContext domainContext) {

        return algorithm.isMember(resource,
            domainContext);
    }
}
