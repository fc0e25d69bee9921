/*
 * Carries what circle rule evaluation needs: the domain context, type matcher, the evaluating
 * circle's id, a resolver for named circles, an optional explanation sink and a nesting depth. All
 * fields are final, so deeper() builds a copy with depth one higher instead of changing this one.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.Circle;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.ExplanationContext;
import com.cyteto.argus.Resource;
import com.cyteto.argus.TypeMatcher;

import java.util.function.Function;

/** Evaluation context threaded through all Expr.evaluate calls. */
public class CircleEvalContext {
  public final DomainContext domain;
  public final TypeMatcher typeMatcher;
  public final String selfId;
  public final Function<String, Circle> circleResolver;
  public final ExplanationContext explanation;
  public final int depth;

  public CircleEvalContext(DomainContext domain, TypeMatcher typeMatcher,
                           String selfId,
                           Function<String, Circle> circleResolver) {
    // This short form has no explanation sink, so circleStep does nothing, and it starts at depth
    // 0.
    this(domain, typeMatcher, selfId, circleResolver, null, 0);
  }

  public CircleEvalContext(DomainContext domain, TypeMatcher typeMatcher,
                           String selfId,
                           Function<String, Circle> circleResolver,
                           ExplanationContext explanation,
                           int depth) {
    this.domain = domain;
    this.typeMatcher = typeMatcher;
    this.selfId = selfId;
    this.circleResolver = circleResolver;
    this.explanation = explanation;
    this.depth = depth;
  }

  public CircleEvalContext deeper() {
    return new CircleEvalContext(domain, typeMatcher, selfId, circleResolver,
      explanation, depth + 1);
  }

  public void circleStep(String name, String text, Boolean value) {
    if (explanation != null) {
      // The depth is passed along so the sink can indent nested steps.
      explanation.circleStep(depth, name, text, value);
    }
  }

  /** Resolves a field reference context to the corresponding resource. */
  public Resource resolveContext(String contextName, Resource resource) {
    // FieldRef.LOCAL names the resource itself. Any other name must be supplied by the domain, or
    // evaluation fails with IllegalArgumentException.
    if (FieldRef.LOCAL.equals(contextName)) return resource;
    Resource ctx = domain.getNamedContext(contextName);
    if (ctx == null) {
      throw new IllegalArgumentException(
        "Unknown field ref context '$" + contextName + "' — "
        + "implement DomainContext.getNamedContext(\"" + contextName + "\")");
    }
    return ctx;
  }
}
