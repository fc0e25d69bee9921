package com.cyteto.argus.base;

import com.cyteto.argus.Circle;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.ExplanationContext;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;
import com.cyteto.argus.TypeMatcher;

import java.util.function.Function;

/**
 * A Circle that tests its membership via a rule expression (Expr).
 *
 * Circles referenced by the rule are resolved at evaluation time
 * via a resolver function set on the circle.
 *
 * Optionally, a principal rule can restrict which principals the
 * circle considers: the principal must satisfy it before the rule
 * itself is evaluated.
 */
public class DeclarativeCircle extends BaseCircle {

  private final Expr rule;
  private Function<String, Circle> resolver;
  private TypeMatcher typeMatcher;
  private ScopeExpr principalRule;
  private DeclarativeScope principalScope;

  public DeclarativeCircle(String id, String description, Expr rule) {
    super(id, description);
    this.rule = rule;
  }

  public Expr getRule() {
    return rule;
  }

  /**
   * The principal rule is wrapped in its own scope with the id suffix "::principal". Its resolver
   * maps every name to that scope itself, so names in the rule cannot reach any other scope.
   */
  public void setPrincipalRule(ScopeExpr principalRule) {
    this.principalRule = principalRule;
    this.principalScope = new DeclarativeScope(
      getId() + "::principal", getDescription(), principalRule
    );
    this.principalScope.setResolver(name -> this.principalScope);
    // Either call order works: setTypeMatcher also forwards the matcher to this inner scope.
    if (this.typeMatcher != null) {
      this.principalScope.setTypeMatcher(this.typeMatcher);
    }
  }

  public ScopeExpr getPrincipalRule() {
    return principalRule;
  }

  /**
   * Sets the resolver function used to look up circles by name
   * during rule evaluation.
   */
  public void setResolver(Function<String, Circle> resolver) {
    this.resolver = resolver;
  }

  public void setTypeMatcher(TypeMatcher typeMatcher) {
    this.typeMatcher = typeMatcher;
    if (this.principalScope != null) {
      this.principalScope.setTypeMatcher(typeMatcher);
    }
  }

  @Override
  public boolean isMember(Principal p, Resource r, DomainContext ctx) {
    return isMember(p, r, ctx, null, 0);
  }

  @Override
  public boolean isMember(Principal p, Resource r, DomainContext ctx,
                          ExplanationContext expl, int depth) {
    // A resolver is required even when the rule references no other circle.
    if (resolver == null) {
      throw new IllegalStateException(
              "Resolver not set on DeclarativeCircle '" + getId() + "'"
              + " — call setResolver() first"
      );
    }

    CircleEvalContext cctx = new CircleEvalContext(
      ctx, typeMatcher, getId(), resolver, expl, depth
    );

    // The principal is tested as the resource, with the accessed resource as root. Failing returns
    // false before the rule is evaluated. The inner steps are indented one level below this step.
    if (principalScope != null) {
      cctx.circleStep("when-principal", "", null);
      if (!principalScope.isMemberWithRoot(p, ctx, r, expl, depth + 1)) {
        return false;
      }
    }

    return rule.evaluate(p, r, cctx);
  }

}
