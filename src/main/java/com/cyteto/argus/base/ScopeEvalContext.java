package com.cyteto.argus.base;

import com.cyteto.argus.DomainContext;
import com.cyteto.argus.ExplanationContext;
import com.cyteto.argus.KindMatcher;
import com.cyteto.argus.NameMatcher;
import com.cyteto.argus.Resource;
import com.cyteto.argus.Scope;
import com.cyteto.argus.TypeMatcher;

import java.util.function.Function;

/**
 * This holds the state for evaluating scope definitions. All fields are final, so moving one level
 * deeper creates a new instance instead of mutating this one.
 */
public class ScopeEvalContext {

  public final ExplanationContext explanation; // null = no explanation
  public final int depth;                      // current recursion depth; 0 = outermost call
  public final boolean isScopeMembership;      // true: steps are emitted via scopeMembershipStep()

  /** Constructor without explanation tracking. */
  public ScopeEvalContext( DomainContext domain, TypeMatcher typeMatcher,
                            KindMatcher kindMatcher, NameMatcher nameMatcher,
                            String selfId, Function<String, Scope> scopeResolver, Resource root ) {
    // The defaults are no explanation, depth 0 and circle-step routing.
    this( domain, typeMatcher, kindMatcher, nameMatcher, selfId, scopeResolver, root,
        null, 0, false );
  }

  /** Constructor with explanation tracking, not in scope membership mode. */
  public ScopeEvalContext( DomainContext domain, TypeMatcher typeMatcher,
                            KindMatcher kindMatcher, NameMatcher nameMatcher,
                            String selfId, Function<String, Scope> scopeResolver, Resource root,
                            ExplanationContext explanation, int depth ) {
    this( domain, typeMatcher, kindMatcher, nameMatcher, selfId, scopeResolver, root,
        explanation, depth, false );
  }

  public ScopeEvalContext( DomainContext domain, TypeMatcher typeMatcher,
                            KindMatcher kindMatcher, NameMatcher nameMatcher,
                            String selfId, Function<String, Scope> scopeResolver, Resource root,
                            ExplanationContext explanation, int depth, boolean isScopeMembership ) {
    this.domain = domain;
    this.typeMatcher = typeMatcher;
    this.kindMatcher = kindMatcher;
    this.nameMatcher = nameMatcher;
    this.selfId = selfId;
    this.scopeResolver = scopeResolver;
    this.root = root;
    this.explanation = explanation;
    this.depth = depth;
    this.isScopeMembership = isScopeMembership;
  }

  /** Returns a copy one level deeper. */
  public ScopeEvalContext deeper() {
    // Only depth changes. The domain, matchers, resolver, root and explanation are shared with the
    // copy.
    return new ScopeEvalContext( domain, typeMatcher, kindMatcher, nameMatcher,
        selfId, scopeResolver, root, explanation, depth + 1, isScopeMembership );
  }

  /** Records an evaluation step at the current depth; no-op when tracking is off.
   *  Routes to {@link ExplanationContext#scopeMembershipStep} when
   *  {@link #isScopeMembership} is true, otherwise to {@link ExplanationContext#circleStep}. */
  public void step( String kind, String detail, Boolean result ) {
    // Without an explanation, nothing is recorded, whatever the mode.
    if ( explanation == null ) return;
    if ( isScopeMembership ) {
      explanation.scopeMembershipStep( depth, kind, detail, result );
    } else {
      explanation.circleStep( depth, kind, detail, result );
    }
  }

  public final DomainContext domain;
  public final TypeMatcher typeMatcher;
  public final KindMatcher kindMatcher;
  public final NameMatcher nameMatcher;
  public final String selfId;                      // ID of the scope being evaluated
  public final Function<String, Scope> scopeResolver;
  public final Resource root;

  // ---- minimal constructor ----

  public ScopeEvalContext( DomainContext domain, TypeMatcher typeMatcher,
                            String selfId, Function<String, Scope> scopeResolver ) {
    // The kind and name matchers and the root are left null, so code reading them must allow for
    // null.
    this( domain, typeMatcher, null, null, selfId, scopeResolver, null );
  }

  /** Constructor with root resource. */
  public ScopeEvalContext( DomainContext domain, TypeMatcher typeMatcher,
                            String selfId, Function<String, Scope> scopeResolver, Resource root ) {
    this( domain, typeMatcher, null, null, selfId, scopeResolver, root );
  }

  /** Resolves a {@link FieldRef} context name to the corresponding resource. */
  public Resource resolveContext( String context, Resource resource ) {
    // Only "Local" maps to the given resource here. "resource" and "principal" go through
    // getNamedContext and throw unless the domain supplies them, unlike the start resolution in
    // Expr.Field.
    if ( FieldRef.LOCAL.equals( context ) ) return resource;
    Resource named = domain.getNamedContext( context );
    if ( named == null ) {
      throw new IllegalArgumentException(
          "Unknown field ref context '$" + context + "'"
          + " — implement DomainContext.getNamedContext(\"" + context + "\")" );
    }
    return named;
  }
}
