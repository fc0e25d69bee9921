package com.cyteto.argus.base;

import com.cyteto.argus.AccessGrant;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.Resource;
import com.cyteto.argus.ScopeAlgorithm;

public class AlgorithmicScope extends BaseScope {

    private final ScopeAlgorithm algorithm;

    public AlgorithmicScope(String id,
                            String description,
                            String algorithmId,
                            ScopeAlgorithm algorithm,
                            AccessGrant... grants) {

        // The algorithm id is passed on as the ALGORITHMIC type argument.
        super(id,
            description,
            Type.ALGORITHMIC,
            algorithmId,
            grants);
        this.algorithm = algorithm;
    }

    @Override
    public boolean isMember(Resource resource,
                            DomainContext domainContext) {

        // Resource membership ignores the principal; only resource and context are passed.
        return algorithm.isMember(resource,
            domainContext);
    }
}
