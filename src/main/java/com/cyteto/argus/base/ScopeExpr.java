package com.cyteto.argus.base;

import com.cyteto.argus.Resource;
import com.cyteto.argus.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An AST node for a scope membership predicate. Builds and evaluates the
 * access-boundary rules declared under {@code when:} in scope definition
 * files.
 *
 * Kind and type nodes test the category of a resource; they do not represent
 * item-level field conditions. Field nodes evaluate a property of a specific
 * resource.
 */
public abstract class ScopeExpr {

  /**
   * Returns whether the resource satisfies this node. Nodes may record trace steps on the context
   * as they go.
   */
  public abstract boolean evaluate( Resource resource, ScopeEvalContext ctx );

  // ---- Factories ----

  public static ScopeExpr kind( String name ) {
    return new Kind( name );
  }

  public static ScopeExpr type( String name ) {
    return new Type( name );
  }

  public static ScopeExpr name( String name ) {
    return new Name( name );
  }

  /**
   * Membership check: does the {@code field} reference of the resolved context
   * resource point at the evaluated resource?
   */
  public static ScopeExpr principalIn( String field ) {
    return new PrincipalIn( FieldRef.parse( field ) );
  }

  /**
   * Navigation membership: follow the links in {@code field}; resolve
   * each target and check whether it matches this scope's criteria.
   */
  public static ScopeExpr navigate( String field ) {
    return new Navigate( FieldRef.parse( field ) );
  }

  public static ScopeExpr delegate( String scopeId, String field ) {
    return new Delegate( scopeId, FieldRef.parse( field ) );
  }

  public static ScopeExpr or( ScopeExpr... children ) {
    // Arrays.asList wraps the varargs array, so the children list is fixed-size.
    return new Or( Arrays.asList( children ) );
  }

  public static ScopeExpr and( ScopeExpr... children ) {
    return new And( Arrays.asList( children ) );
  }

  /** Scalar comparison against a literal: {@code $Local.status = 'Active'} */
  public static ScopeExpr field( String name, FieldOperator operator, String value ) {
    // A literal field keeps value and leaves pathRef null. evaluate picks the anchor form only
    // when pathRef is non-null.
    return new Field( FieldRef.parse( name ), operator, value, null );
  }

  /** Comparison against a named context anchor: {@code $Local.status = $application.status} */
  public static ScopeExpr fieldVsPath( String name, FieldOperator operator, String path ) {
    return new Field( FieldRef.parse( name ), operator, null, FieldRef.parse( path ) );
  }

  // ---- Implementations ----

  public static final class Kind extends ScopeExpr {
    public final String name;
    Kind( String name ) { this.name = name; }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      // A missing kindMatcher gives false rather than throwing. A null kind from the matcher also
      // gives false.
      boolean result = ctx.kindMatcher != null && name.equals( ctx.kindMatcher.getKind( r ) );
      ctx.step( "kind", name, result );
      return result;
    }
  }

  public static final class Type extends ScopeExpr {
    public final String name;
    Type( String name ) { this.name = name; }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      // Unlike Kind and Name, there is no null guard here. A typeMatcher must be supplied whenever
      // a rule contains a type node.
      boolean result = ctx.typeMatcher.matches( name, r );
      ctx.step( "type", name, result );
      return result;
    }
  }

  public static final class Name extends ScopeExpr {
    public final String name;
    Name( String name ) { this.name = name; }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      // A missing nameMatcher is recorded as a failed step and yields false.
      if( ctx.nameMatcher == null ) { ctx.step( "name", this.name, false ); return false; }
      String actual = ctx.nameMatcher.getName( r );
      boolean result = this.name.equals( actual );
      ctx.step( "name", this.name, result );
      return result;
    }
  }

  /**
   * Resolves the field's context resource and accepts {@code r} if the named
   * field on that resource links to a resource with the same address as {@code r}.
   */
  public static final class PrincipalIn extends ScopeExpr {
    public final FieldRef field;
    PrincipalIn( FieldRef field ) { this.field = field; }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      // An unresolvable context yields false. Links are matched by address, not by object
      // identity.
      Resource startResource = ctx.resolveContext( field.context, r );
      if( startResource == null ) return false;
      List<Resource> items = ctx.domain.resolveLinks( startResource, field.name );
      for( Resource item : items ) {
        if( item.getAddress().equals( r.getAddress() ) ) return true;
      }
      return false;
    }
  }

  /**
   * Follow the links in a named field and check whether any target is a
   * member of this scope (the scope resolved from {@code ctx.selfId}).
   */
  public static final class Navigate extends ScopeExpr {
    public final FieldRef field;
    Navigate( FieldRef field ) { this.field = field; }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      Resource startResource = ctx.resolveContext( field.context, r );
      if( startResource == null ) return false;
      // The scope is looked up by selfId on every evaluation, so it follows whatever the resolver
      // returns at that time.
      Scope self = ctx.scopeResolver.apply( ctx.selfId );
      if( self instanceof DeclarativeScope ) {
        // Declarative target — evaluate its rule against the linked
        // resource in a deeper context.
        ScopeExpr rule = ((DeclarativeScope)self).getRule();
        List<Resource> items = ctx.domain.resolveLinks( startResource, field.name );
        for( Resource item : items ) {
          // A null result marks a traversal step, not an outcome.
          ctx.step( "navigate", field.name + " → " + item.getDisplayName(), null );
          if( rule.evaluate( item, ctx.deeper() ) ) {
            return true;
          }
        }
      }
      else if( self != null ) {
        // Other scope implementations — delegate entirely to isMember().
        List<Resource> items = ctx.domain.resolveLinks( startResource, field.name );
        for( Resource item : items ) {
          ctx.step( "navigate", field.name + " → " + item.getDisplayName(), null );
          if( self.isMember( item, ctx.domain ) ) {
            return true;
          }
        }
      }
      // Also reached when selfId resolves to null. In that case no links are followed.
      ctx.step( "navigate", field.name + " (no match)", false );
      return false;
    }
  }

  /**
   * Follow the links in a named field (from the resolved context resource)
   * and check whether any target is a member of the scope {@code scopeId}.
   */
  public static final class Delegate extends ScopeExpr {
    public final String scopeId;
    public final FieldRef field;
    Delegate( String scopeId, FieldRef field ) {
      this.scopeId = scopeId;
      this.field = field;
    }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      Resource startResource = ctx.resolveContext( field.context, r );
      if( startResource == null ) return false;
      Scope delegate = ctx.scopeResolver.apply( scopeId );
      // An unknown scope id yields false and records no trace step.
      if( delegate == null ) return false;

      List<Resource> items = ctx.domain.resolveLinks( startResource, field.name );
      for( Resource item : items ) {
        if( delegate.isMember( item, ctx.domain ) ) return true;
      }
      return false;
    }
  }

  public static final class Or extends ScopeExpr {
    public final List<ScopeExpr> children;
    Or( List<ScopeExpr> children ) { this.children = children; }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      // Stops at the first true child. An empty Or is false.
      for( ScopeExpr c : children ) {
        if( c.evaluate( r, ctx ) ) return true;
      }
      return false;
    }
  }

  public static final class And extends ScopeExpr {
    public final List<ScopeExpr> children;
    And( List<ScopeExpr> children ) { this.children = children; }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      // Stops at the first false child. An empty And is true, and order matters: an injected kind
      // check placed first short-circuits the rest.
      for( ScopeExpr c : children ) {
        if( ! c.evaluate( r, ctx ) ) return false;
      }
      return true;
    }
  }

  // ---- Field ----

  /**
   * A field condition. Exactly one of two forms:
   *   <ul>
   *     <li>Literal:  {@code $Local.status = 'Active'} — {@code nameRef} vs string value</li>
   *     <li>Anchor:   {@code $Local.status = $application.status} — {@code nameRef} vs path resolved from context</li>
   *   </ul>
   *
   * In both forms the LHS is resolved for <em>all</em> reachable resources
   * along {@code nameRef}'s steps and the condition is true if <em>any</em>
   * LHS value satisfies the operator (natural multi-valued behaviour).
   */
  public static final class Field extends ScopeExpr {
    public final FieldRef nameRef;       // LHS — multi-step relative path
    public final FieldOperator operator;
    public final String value;           // RHS literal (null when anchor-valued)
    public final FieldRef pathRef;       // RHS anchor (null when literal-valued)

    Field( FieldRef nameRef, FieldOperator operator, String value, FieldRef pathRef ) {
      this.nameRef = nameRef;
      this.operator = operator;
      this.value = value;
      this.pathRef = pathRef;
    }

    @Override public boolean evaluate( Resource r, ScopeEvalContext ctx ) {
      List<Resource> nameResources = resolveAnchors( nameRef, r, ctx );
      // An unreachable LHS is false for every operator, even one that would accept a null value.
      if( nameResources.isEmpty() ) return false;

      if( pathRef != null ) {
        List<Resource> pathResources = resolveAnchors( pathRef, r, ctx );
        if( pathResources.isEmpty() ) return false;
        // Every LHS value is compared against every RHS value. For example, 2 LHS resources and 3
        // RHS resources give up to 6 comparisons, each traced.
        for( Resource nr : nameResources ) {
          Object nv = ctx.domain.getField( nr, nameRef.name );
          for( Resource pr : pathResources ) {
            Object pv = ctx.domain.getField( pr, pathRef.name );
            // The RHS is passed as a string, or null when the field is unset. The LHS keeps its
            // raw type.
            boolean result = operator.evaluate( nv, pv != null ? pv.toString() : null );
            ctx.step( "field", nameRef + " " + operator + " " + pathRef, result );
            if( result ) return true;
          }
        }
        return false;
      }

      for( Resource nr : nameResources ) {
        Object actual = ctx.domain.getField( nr, nameRef.name );
        boolean result = operator.evaluate( actual, value );
        ctx.step( "field", nameRef.name + " " + operator + " '" + value + "' (actual: '" + actual + "')", result );
        if( result ) return true;
      }
      return false;
    }

    // ---- Helpers ----

    /**
     * Walk all steps of a {@link FieldRef} from its anchor resource,
     * collecting the resources reached by the last step.  Returns an empty list
     * if the anchor is unavailable or any step resolves to nothing.
     */
    private static List<Resource> resolveAnchors( FieldRef ref, Resource root, ScopeEvalContext ctx ) {
      // Field resolves its anchors with resolveStart, not ctx.resolveContext.
      Resource anchor = resolveStart( ref.context, root, ctx );
      if( anchor == null ) return Collections.emptyList();
      // With no steps, the result is just the anchor itself.
      List<Resource> current = Collections.singletonList( anchor );
      for( String step : ref.steps ) {
        List<Resource> next = new ArrayList<>();
        for( Resource r : current ) {
          next.addAll( ctx.domain.resolveLinks( r, step ) );
        }
        current = next;
        // Once a step reaches nothing, later steps cannot add resources, so the walk stops early.
        if( current.isEmpty() ) return current;
      }
      return current;
    }

    /**
     * Resolve the anchor for a {@link FieldRef} context name.
     *
     *   * {@code Local} / {@code principal} — the evaluated resource ({@code r}).
     *   * {@code resource} — the root resource of the context, or {@code r} if none.
     *   * any other name — looked up via {@link com.cyteto.argus.DomainContext#getNamedContext}.
     */
    private static Resource resolveStart( String contextName, Resource r, ScopeEvalContext ctx ) {
      // Local and principal are aliases; both start at the evaluated resource.
      if( FieldRef.LOCAL.equals( contextName ) || FieldRef.PRINCIPAL.equals( contextName ) ) return r;
      if( FieldRef.RESOURCE.equals( contextName ) ) return ctx.root != null ? ctx.root : r;
      Resource named = ctx.domain.getNamedContext( contextName );
      if( named != null ) return named;
      // An unknown context name throws out of evaluate instead of yielding false.
      throw new IllegalArgumentException(
          "Unknown field ref context '$" + contextName + "' — "
          + "implement DomainContext.getNamedContext(\"" + contextName + "\")" );
    }
  }
}
