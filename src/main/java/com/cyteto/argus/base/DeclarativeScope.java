package com.cyteto.argus.base;

import com.cyteto.argus.DomainContext;
import com.cyteto.argus.ExplanationContext;
import com.cyteto.argus.Grant;
import com.cyteto.argus.KindMatcher;
import com.cyteto.argus.NameMatcher;
import com.cyteto.argus.Resource;
import com.cyteto.argus.Scope;
import com.cyteto.argus.TypeMatcher;

import java.util.function.Function;

/**
 * A Scope that tests its membership via a rule expression
 * tree (ScopeExpr).
 *
 * Scopes referenced by the rule are resolved at evaluation time
 * via a resolver function set on the scope.
 */
public class DeclarativeScope extends BaseScope {

  private final ScopeExpr rule;
  private Function<String, Scope> resolver;
  private TypeMatcher typeMatcher;
  private KindMatcher kindMatcher;
  private NameMatcher nameMatcher;

  /**
   * Grants are copied as in BaseScope.
   */
  public DeclarativeScope(String id, String description,
                          ScopeExpr rule, Grant... grants) {
    super(id, description, grants);
    this.rule = rule;
  }

  public ScopeExpr getRule() {
    return rule;
  }

  /**
   * Sets the resolver function used to look up scopes by name
   * during rule evaluation.
   */
  public void setResolver(Function<String, Scope> resolver) {
    this.resolver = resolver;
  }

  /**
   * The matchers stay null unless set. BaseArgusManager.addScope sets them from its own.
   */
  public void setTypeMatcher(TypeMatcher tm) {
    this.typeMatcher = tm;
  }

  public void setKindMatcher(KindMatcher km) {
    this.kindMatcher = km;
  }

  public void setNameMatcher(NameMatcher nm) {
    this.nameMatcher = nm;
  }

  @Override
  public boolean isMember(Resource r, DomainContext ctx) {
    return isMember(r, ctx, null);
  }

  @Override
  public boolean isMember(Resource r, DomainContext ctx, ExplanationContext expl) {
    // A resolver is required even when the rule references no other scope.
    if (resolver == null) {
      throw new IllegalStateException(
              "Resolver not set on DeclarativeScope '" + getId() + "'"
              + " — call setResolver() first"
      );
    }
    // The tested resource is also the root here, and depth starts at 0.
    ScopeEvalContext sctx = new ScopeEvalContext(
      ctx, typeMatcher, kindMatcher, nameMatcher, getId(), resolver, r, expl, 0, true
    );
    return rule.evaluate(r, sctx);
  }

  /**
   * Tests membership of the given resource, using {@code root}
   * as the root resource of the evaluation context.
   * Used by DeclarativeCircle to test a principal against its
   * principal rule with the accessed resource as root.
   */
  public boolean isMemberWithRoot(Resource r, DomainContext ctx, Resource root) {
    return isMemberWithRoot(r, ctx, root, null, 0);
  }

  /**
   * Here root differs from the tested resource, and depth continues from the caller so the steps
   * nest under the circle's own step.
   */
  public boolean isMemberWithRoot(Resource r, DomainContext ctx, Resource root,
                                  ExplanationContext expl, int depth) {
    if (resolver == null) {
      throw new IllegalStateException(
              "Resolver not set on DeclarativeScope '" + getId() + "'"
              + " — call setResolver() first"
      );
    }
    ScopeEvalContext sctx = new ScopeEvalContext(
      ctx, typeMatcher, kindMatcher, nameMatcher, getId(), resolver, root, expl, depth
    );
    return rule.evaluate(r, sctx);
  }

}
