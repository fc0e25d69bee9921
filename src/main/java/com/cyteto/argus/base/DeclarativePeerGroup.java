package com.cyteto.argus.base;

import com.cyteto.argus.DomainContext;
import com.cyteto.argus.PeerGroup;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;

import java.util.function.Function;

/**
 * A peer group whose membership is decided by evaluating a {@link Expr} rule against the
 * principal, resource, and current domain context at access-check time. Unlike ENUMERATION peer
 * groups, no pre-generated list of principal ids is stored; every check re-evaluates the rule.
 */
public class DeclarativePeerGroup extends BasePeerGroup {

    private final Expr rule;
    /**
     * Not final: it is supplied after construction and maps group ids to groups during rule
     * evaluation.
     */
    private Function<String, PeerGroup> resolver;

    public DeclarativePeerGroup(String id,
                                String description,
                                Expr rule) {
        // DECLARATIVE stores neither query nor algorithm name, so no type argument is needed.
        super(id,
            description,
            Type.DECLARATIVE,
            null);
        this.rule = rule;
    }

    public Expr getRule() {
        return rule;
    }

    public void setResolver(Function<String, PeerGroup> resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean isMember(Principal principal,
                            Resource resource,
                            DomainContext domainContext) {
        // Fails fast rather than handing a null resolver to the rule.
        if (resolver == null) {
            throw new IllegalStateException(
                    "Resolver not set on DeclarativePeerGroup '" + getId() + "' — call setResolver() first");
        }
        // The group's own id is passed to the rule along with the resolver.
        return rule.evaluate(principal,
            resource,
            new CircleEvalContext(domainContext, null, getId(), resolver::apply));
    }

}
