package com.cyteto.argus.base;

import com.cyteto.argus.Circle;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base class for all circle definition expression nodes.
 *
 * <p>The class provides static factory methods to build the expression tree.</p>
 *
 * <p>Expression types:</p>
 * <ul>
 *   <li>{@link #field} — field-to-value comparison; {@link #fieldVsPath} compares two field refs</li>
 *   <li>{@link #principalIn} — principal is a peer of the resource via a link field</li>
 *   <li>{@link #navigate} — navigate a resource link field and check membership from there</li>
 *   <li>{@link #delegate} — membership in another named circle, via a resource link field</li>
 *   <li>{@link #or} — matches if <em>any</em> child matches</li>
 *   <li>{@link #and} — matches if <em>all</em> children match</li>
 *   <li>{@link #any} — matches any resource (resource-less definition)</li>
 *   <li>{@link #type} — resource type check, delegated to {@code TypeMatcher}</li>
 * </ul>
 */

public abstract class Expr {

  // ------------------------------------------------------------------ factory methods

  public static Expr field( String ref, FieldOperator op, String value ) {
    // The ref is parsed here, when the tree is built, so a malformed ref such as "$x" with no dot
    // throws IllegalArgumentException now rather than during evaluation. A null pathRef selects
    // ref-vs-value mode.
    return new Field( FieldRef.parse( ref ), op, value, null );
  }

  /**
   * Ref-vs-ref mode of {@link Field}: compares a field reached via {@code leftRef}
   * against a field reached via {@code pathRef}.
   */
  public static Expr fieldVsPath( String leftRef, FieldOperator op, String pathRef ) {
    // Passing a null value and a non-null pathRef selects ref-vs-ref mode, because evaluate only
    // checks whether pathRef is null.
    return new Field( FieldRef.parse( leftRef ), op, null, FieldRef.parse( pathRef ) );
  }

  /**
   * Principal is a peer of the resource via the named resource link field of the resource.
   * e.g. {@code principalIn("managers")} — "managers" is a link field on the resource.
   * The principal is in the circle if its address appears among the resources
   * reachable via that field.
   */
  public static Expr principalIn( String fieldName ) {
    return new PrincipalIn( FieldRef.parse( fieldName ) );
  }

  /**
   * Navigate a resource link field and check membership in the same circle from each linked
   * resource. Short form: {@code navigate("Project")}.
   */
  public static Expr navigate( String linkField ) {
    return new Navigate( FieldRef.parse( linkField ) );
  }

  /**
   * Membership in another named circle, with the resource iterated over a resource link field.
   * The referenced circle is looked up by ID via the {@code circleResolver} of the
   * evaluation context.
   * Short form: {@code delegate("Group", "Project")}.
   */
  public static Expr delegate( String groupId, String linkField ) {
    return new Delegate( groupId, FieldRef.parse( linkField ) );
  }

  public static Expr or( Expr... children ) {
    // Arrays.asList is backed by the varargs array, so no copy is made. With no children, or()
    // never matches.
    return new Or( Arrays.asList( children ) );
  }

  public static Expr and( Expr... children ) {
    // With no children, and() always matches.
    return new And( Arrays.asList( children ) );
  }

  /** Matches any resource. Use for definitions that do not need to inspect the resource. */
  public static Expr any() {
    return new Any();
  }

  public static Expr type( String typeName ) {
    return new Type( typeName );
  }

  // ------------------------------------------------------------------ evaluation

  /**
   * Evaluates this expression against the given principal and resource.
   *
   * @param principal the principal (subject) being evaluated
   * @param resource  the resource (object) being evaluated
   * @param ctx       evaluation context providing the domain and helpers
   * @return {@code true} if the expression matches
   */
  public abstract boolean evaluate( Principal principal, Resource resource,
                                    CircleEvalContext ctx );

  /** Delegates the type check to the context's type matcher; no matcher means no match. */
  public static final class Type extends Expr {
    public final String name;
    Type( String name ) { this.name = name; }

    @Override
    public boolean evaluate( Principal principal, Resource resource,
                             CircleEvalContext ctx ) {
      // A context without a type matcher yields false rather than an exception.
      boolean result = ctx.typeMatcher != null && ctx.typeMatcher.matches( name, resource );
      ctx.circleStep( "type", name, result );
      return result;
    }
  }

  /** Matches any resource — useful for resource-less circles that only check principal. */
  public static final class Any extends Expr {
    @Override
    public boolean evaluate( Principal principal, Resource resource,
                             CircleEvalContext ctx ) {
      ctx.circleStep( "when-resource", "(any resource)", true );
      return true;
    }
  }

  public static final class Or extends Expr {
    public final List<Expr> children;
    Or( List<Expr> children ) { this.children = children; }

    @Override
    public boolean evaluate( Principal principal, Resource resource,
                             CircleEvalContext ctx ) {
      // This stops at the first matching child, so later children are neither evaluated nor
      // recorded in the explanation. Child order therefore shapes the trace.
      for ( Expr child : children ) {
        if ( child.evaluate( principal, resource, ctx ) ) return true;
      }
      return false;
    }
  }

  public static final class And extends Expr {
    public final List<Expr> children;
    And( List<Expr> children ) { this.children = children; }

    @Override
    public boolean evaluate( Principal principal, Resource resource,
                             CircleEvalContext ctx ) {
      for ( Expr child : children ) {
        // This stops at the first failing child, so later children leave no explanation steps.
        if ( !child.evaluate( principal, resource, ctx ) ) return false;
      }
      return true;
    }
  }

  public static final class Field extends Expr {
    /**
     * The field to evaluate. Steps navigate resource links;
     * {@code name} is the resource field read at the end.
     * e.g. {@code "approvers.Active"}: navigate link field "approvers" and check
     * the {@code Active} field of each linked resource.
     */
    public final FieldRef nameRef;
    public final FieldOperator operator;
    /** non-null when using the ref-vs-value mode */
    public final String value;
    /**
     * non-null when using the ref-vs-ref mode: {@code A op B}, where {@code A} is read via
     * {@code nameRef} and {@code B} via {@code pathRef}.
     */
    public final FieldRef pathRef;

    Field( FieldRef nameRef, FieldOperator operator, String value, FieldRef path ) {
      this.nameRef = nameRef;
      this.operator = operator;
      this.value = value;
      this.pathRef = path;
    }

    @Override
    public boolean evaluate( Principal principal, Resource resource,
                             CircleEvalContext ctx ) {
      List<Resource> fieldSubjects = resolveAnchors( nameRef, resource, principal, ctx );
      // No anchors means no match, even for EQUALS "" or NOT_EQUALS, which would otherwise accept
      // a missing field. Anchors can be missing because the start is null or a link hop was empty.
      if ( fieldSubjects.isEmpty() ) return false;

      if ( pathRef != null ) {
        // Ref-vs-ref: A op B
        List<Resource> pathSubjects = resolveAnchors( pathRef, resource, principal, ctx );
        if ( pathSubjects.isEmpty() ) return false;
        // The match is existential over the cross product of both sides. For example, 2 left and 3
        // right anchors give up to 6 comparisons, and the first true pair wins.
        for ( Resource fs : fieldSubjects ) {
          Object leftVal = ctx.domain.getField( fs, nameRef.name );
          for ( Resource ps : pathSubjects ) {
            Object rightVal = ctx.domain.getField( ps, pathRef.name );
            String stepDesc = nameRef + "=" + leftVal + " " + operator.name() + " "
                + pathRef + "=" + rightVal;
            // The right side is reduced to its string form before the comparison; a null right
            // value stays null.
            boolean result = operator.evaluate( leftVal, rightVal != null ? rightVal.toString() : null );
            ctx.circleStep( "field", stepDesc, result );
            if ( result ) return true;
          }
        }
        return false;
      } else {
        // Ref-vs-value: A op value
        for ( Resource fs : fieldSubjects ) {
          Object fieldValue = ctx.domain.getField( fs, nameRef.name );
          String stepDesc = nameRef.name + "=" + fieldValue + " " + operator.name() + " " + value;
          boolean result = operator.evaluate( fieldValue, value );
          ctx.circleStep( "field", stepDesc, result );
          if ( result ) return true;
        }
        return false;
      }
    }

    /**
     * Resolves the starting resource for {@code ref}, then follows {@code ref.steps} through
     * resource links. Returns the final resource(s) from which {@code ref.name} can be read.
     * With an empty steps list, returns the start resource directly.
     */
    private static List<Resource> resolveAnchors( FieldRef ref, Resource resource,
                                                   Principal principal, CircleEvalContext ctx ) {
      Resource start = resolveStart( ref.context, resource, principal, ctx );
      // A null start, such as a null resource, yields no anchors instead of an exception.
      if ( start == null ) return Collections.emptyList();

      List<Resource> current = Collections.singletonList( start );
      for ( String step : ref.steps ) {
        List<Resource> next = new ArrayList<>();
        for ( Resource anchor : current ) {
          // Links from all anchors are concatenated without removing duplicates, so a resource
          // reached twice is compared twice.
          next.addAll( ctx.domain.resolveLinks( anchor, step ) );
        }
        current = next;
        // Once a hop yields nothing, later steps cannot produce anchors, so the loop returns
        // early.
        if ( current.isEmpty() ) return current;
      }
      return current;
    }

    private static Resource resolveStart( String context, Resource resource,
                                          Principal principal, CircleEvalContext ctx ) {
      // "Local" and "resource" both start from the evaluated resource.
      if ( FieldRef.LOCAL.equals( context ) || FieldRef.RESOURCE.equals( context ) ) {
        return resource;
      }
      if ( FieldRef.PRINCIPAL.equals( context ) ) {
        return principal;
      }
      Resource named = ctx.domain.getNamedContext( context );
      if ( named == null ) {
        // An unknown named context throws instead of returning false, so a misspelled context
        // fails the whole evaluation.
        throw new IllegalArgumentException(
            "Unknown field ref context '$" + context + "'"
            + " — implement DomainContext.getNamedContext(\"" + context + "\")" );
      }
      return named;
    }
  }

  /**
   * Principal is a peer of the resource via a resource link field.
   * A {@code $context} prefix in the field name selects the resource to start from.
   */
  public static final class PrincipalIn extends Expr {
    public final FieldRef field;
    PrincipalIn( FieldRef field ) { this.field = field; }

    @Override
    public boolean evaluate( Principal principal, Resource resource,
                             CircleEvalContext ctx ) {
      Resource anchor = ctx.resolveContext( field.context, resource );
      if ( anchor == null ) return false;
      boolean result = false;
      for ( Resource entry : ctx.domain.resolveLinks( anchor, field.name ) ) {
        // Principals are matched by address, not by identity, so a different instance with the
        // same address still matches.
        if ( entry.getAddress().equals( principal.getAddress() ) ) {
          result = true;
          break;
        }
      }
      ctx.circleStep( "principalIn", field.name, result );
      return result;
    }
  }

  /**
   * Navigate a resource link field and check membership in the same circle from each
   * linked resource.
   */
  public static final class Navigate extends Expr {
    public final FieldRef field;
    Navigate( FieldRef field ) { this.field = field; }

    @Override
    public boolean evaluate( Principal principal, Resource resource,
                             CircleEvalContext ctx ) {
      Resource anchor = ctx.resolveContext( field.context, resource );
      if ( anchor == null ) return false;

      // The enclosing circle is resolved again by selfId, and its whole definition is re-evaluated
      // from each linked resource, one depth level deeper.
      Circle self = ctx.circleResolver.apply( ctx.selfId );
      if ( self == null ) return false;

      List<Resource> linked = ctx.domain.resolveLinks( anchor, field.name );
      for ( Resource link : linked ) {
        // A null result marks a navigation hop that has no outcome of its own. The nested
        // evaluation records its own outcome.
        ctx.circleStep( "navigate", field.name + " → " + link.getDisplayName(), null );
        boolean memberViaLink = self.isMember( principal, link, ctx.domain,
            ctx.explanation, ctx.depth + 1 );
        if ( memberViaLink ) return true;
      }
      // This step is recorded only when no linked resource made the principal a member.
      ctx.circleStep( "navigate", field.name + " (no match)", false );
      return false;
    }
  }

  /**
   * Membership in another named circle, with the resource iterated over a resource link field.
   * The referenced circle is looked up by ID via the context's {@code circleResolver} — the
   * expression itself carries only the ID string.
   */
  public static final class Delegate extends Expr {
    public final String groupId;
    public final FieldRef field;

    Delegate( String groupId, FieldRef field ) {
      this.groupId = groupId;
      this.field = field;
    }

    @Override
    public boolean evaluate( Principal principal, Resource resource,
                             CircleEvalContext ctx ) {
      Resource anchor = ctx.resolveContext( field.context, resource );
      if ( anchor == null ) return false;

      Circle circle = ctx.circleResolver.apply( groupId );
      // An unknown circle ID yields false rather than an exception.
      if ( circle == null ) return false;

      List<Resource> linked = ctx.domain.resolveLinks( anchor, field.name );
      for ( Resource link : linked ) {
        ctx.circleStep( "delegate", groupId + " via " + field.name + " → "
            + link.getDisplayName(), null );
        boolean memberViaLink = circle.isMember( principal, link, ctx.domain,
            ctx.explanation, ctx.depth + 1 );
        if ( memberViaLink ) return true;
      }
      ctx.circleStep( "delegate", groupId + " via " + field.name + " (no match)", false );
      return false;
    }
  }
}
