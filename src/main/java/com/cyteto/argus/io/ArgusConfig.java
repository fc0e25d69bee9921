package com.cyteto.argus.io;

import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.ArgusManager;
import com.cyteto.argus.Circle;
import com.cyteto.argus.Grant;
import com.cyteto.argus.KindMatcher;
import com.cyteto.argus.NameMatcher;
import com.cyteto.argus.TypeMatcher;
import com.cyteto.argus.base.BaseArgusManager;
import com.cyteto.argus.base.BaseGrant;
import com.cyteto.argus.base.DeclarativeCircle;
import com.cyteto.argus.base.DeclarativeScope;
import com.cyteto.argus.base.Expr;
import com.cyteto.argus.base.ScopeExpr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Loads and parses a YAML access configuration file, building a fully
 * wired {@link ArgusManager} ready for use.
 *
 * <pre>
 * ArgusConfig config = ArgusConfig.load( inputStream );
 * ArgusManager mgr  = config.build( typeMatcher );
 * </pre>
 */
public class ArgusConfig {

  private final Map<String, Object> root;

  private ArgusConfig( Map<String, Object> root ) {
    this.root = root;
  }

  public static ArgusConfig load( InputStream in ) {
    Yaml yaml = new Yaml();
    // An unchecked cast. A non-map top-level document fails here with a ClassCastException.
    @SuppressWarnings( "unchecked" )
    Map<String, Object> map = yaml.load( in );
    // An empty document loads as null. It becomes an empty map, which builds a manager with no
    // circles or scopes.
    return new ArgusConfig( map != null ? map : Collections.emptyMap() );
  }

  /**
   * Build an {@link ArgusManager} from the loaded configuration.
   * Uses the {@code default-kind} from the YAML root if present.
   *
   * @param typeMatcher resolver for type checks in rules
   */
  public ArgusManager build( TypeMatcher typeMatcher ) {
    return build( typeMatcher, null, null, null );
  }

  /**
   * Build an {@link ArgusManager} from the loaded configuration.
   *
   * @param typeMatcher resolver for type checks in rules.
   *                    May be {@code null} if no rules use type filters.
   * @param kindMatcher kind checks in rules. May be {@code null}.
   * @param nameMatcher name obtainer for name checks in rules. May be {@code null}.
   */
  public ArgusManager build( TypeMatcher typeMatcher, KindMatcher kindMatcher, NameMatcher nameMatcher ) {
    return build( typeMatcher, kindMatcher, nameMatcher, null );
  }

  /**
   * Build an {@link ArgusManager} from the loaded configuration.
   *
   * @param kind explicit default kind to inject for scopes lacking a kind check,
   *             overriding any {@code default-kind} in the YAML; pass {@code null}
   *             to fall back to the YAML value (or no injection if absent).
   */
  public ArgusManager build( TypeMatcher typeMatcher, KindMatcher kindMatcher, NameMatcher nameMatcher, String kind ) {
    BaseArgusManager mgr = new BaseArgusManager() {};
    mgr.setTypeMatcher( typeMatcher );
    mgr.setKindMatcher( kindMatcher );
    mgr.setNameMatcher( nameMatcher );
    addTo( mgr, kind );
    return mgr;
  }

  /**
   * Adds the circles and scopes of the loaded configuration to the given manager, which hands them
   * its matchers. {@code kind} is as in {@link #build(TypeMatcher, KindMatcher, NameMatcher, String)}.
   */
  void addTo( BaseArgusManager mgr, String kind ) {
    // Every scope must carry a when-resource block before anything is built.
    validate();
    // str returns "" for a missing key, so an empty default-kind counts as absent. An explicit
    // kind argument wins over the YAML value.
    String yamlDefaultKind = str( root, "default-kind" );
    if( kind == null && ! yamlDefaultKind.isEmpty() ) {
      kind = yamlDefaultKind;
    }
    if( kind != null ) mgr.setDefaultKind( kind );

    // Phase 1: create and register circles
    List<DeclarativeCircle> circles = new ArrayList<>();
    // Circles must be registered before scopes, because buildGrants looks circles up by name
    // through the manager.
    for( Map<String, Object> circleCfg : list( "circles" ) ) {
      DeclarativeCircle c = buildCircle( circleCfg );
      mgr.addCircle( c );
      circles.add( c );
    }

    // Phase 2: wire circles to the manager's circle lookup
    for( DeclarativeCircle c : circles ) {
      // Lookups go through the manager by name at call time, so a circle can refer to one declared
      // after it.
      c.setResolver( mgr::getCircle );
    }

    // Phase 3: create and register scopes; apply manager-level default-kind
    List<DeclarativeScope> scopes = new ArrayList<>();
    for( Map<String, Object> scopeCfg : list( "scopes" ) ) {
      DeclarativeScope s = buildScope( scopeCfg, mgr, kind );
      mgr.addScope( s );
      scopes.add( s );
    }

    // Phase 4: wire scopes to the manager's scope lookup
    for( DeclarativeScope s : scopes ) {
      // Gives each scope access to the manager's scope lookup by name, covering scopes declared
      // after it.
      s.setResolver( mgr::getScope );
    }
  }

  // ---- Validation ----

  private void validate() {
    List<String> errors = new ArrayList<>();
    for( Map<String, Object> sc : list( "scopes" ) ) {
      if( ! sc.containsKey( "when-resource" ) ) {
        // All missing blocks are collected first and reported in one exception.
        errors.add( "scope '" + str( sc, "scope" ) + "' missing 'when-resource:'" );
      }
    }
    if( ! errors.isEmpty() ) {
      throw new IllegalStateException( "Configuration errors: " + errors );
    }
  }

  // ---- Builders ----

  @SuppressWarnings( "unchecked" )
  private DeclarativeCircle buildCircle( Map<String, Object> cfg ) {
    String name = str( cfg, "circle" );
    String desc = str( cfg, "description" );
    // The name is read first so that key-check errors can name the circle.
    ArgusIO.checkKeys( "circle", name, cfg, "circle", "description", "when-resource", "when-principal" );

    Map<String,Object> resourceCfg = (Map<String,Object>) cfg.get( "when-resource" );
    Map<String,Object> principalCfg = (Map<String,Object>) cfg.get( "when-principal" );

    // Without when-resource, a circle matches any resource. Without when-principal, no principal
    // rule is set.
    Expr resourceRule = resourceCfg != null ? ArgusIO.parseExpr( resourceCfg ) : Expr.any();
    DeclarativeCircle circle = new DeclarativeCircle( name, desc, resourceRule );

    if( principalCfg != null ) {
      circle.setPrincipalRule( ArgusIO.parseScopeExpr( principalCfg ) );
    }
    return circle;
  }

  @SuppressWarnings( "unchecked" )
  private DeclarativeScope buildScope( Map<String, Object> cfg, BaseArgusManager mgr, String effectiveDefaultKind ) {
    String name  = str( cfg, "scope" );
    String desc  = str( cfg, "description" );
    String classification = parseClassification( cfg.get( "classification" ) );
    ArgusIO.checkKeys( "scope", name, cfg, "scope", "description", "classification", "when-resource", "grants" );
    // Grants are built before the when check, so an unknown circle or level is reported first.
    Grant[] grants = buildGrants(
        (List<Map<String, Object>>) cfg.getOrDefault( "grants", Collections.<Map<String, Object>>emptyList() ),
        mgr );

    Object whenObj = cfg.get( "when-resource" );
    if( whenObj == null ) {
      throw new IllegalArgumentException( "Scope '" + name + "' missing 'when-resource:' block" );
    }
    ScopeExpr rule = ArgusIO.parseScopeExpr( (Map<String, Object>) whenObj );
    // With default-kind "doc" and a rule X lacking a kind node, the rule becomes and(kind doc, X),
    // checking kind first.
    if( effectiveDefaultKind != null && ! hasKindNode( rule ) ) {
      rule = ScopeExpr.and( ScopeExpr.kind( effectiveDefaultKind ), rule );
    }
    DeclarativeScope scope = new DeclarativeScope( name, desc, rule, grants );
    if( classification != null ) {
      scope.setClassification( classification );
    }
    return scope;
  }

  private static String parseClassification( Object val ) {
    if( val == null ) return null;
    // Accept boolean true as shorthand for "CLASSIFIED"
    if( val instanceof Boolean ) {
      // false leaves the classification unset. Non-boolean values are stringified, so 3 becomes
      // "3".
      return Boolean.TRUE.equals( val ) ? "CLASSIFIED" : null;
    }
    return val.toString();
  }

  /**
   * Only Kind nodes reached through And and Or count. A kind inside one Or branch suppresses
   * injection for the whole rule.
   */
  private static boolean hasKindNode( ScopeExpr rule ) {
    if( rule instanceof ScopeExpr.Kind ) return true;
    if( rule instanceof ScopeExpr.And ) {
      for( ScopeExpr c : ((ScopeExpr.And)rule).children ) {
        if( hasKindNode( c ) ) return true;
      }
    }
    if( rule instanceof ScopeExpr.Or ) {
      for( ScopeExpr c : ((ScopeExpr.Or)rule).children ) {
        if( hasKindNode( c ) ) return true;
      }
    }
    return false;
  }

  private Grant[] buildGrants( List<Map<String, Object>> grantCfgs, BaseArgusManager mgr ) {
    List<Grant> grants = new ArrayList<>();
    for( Map<String, Object> gc : grantCfgs ) {
      String circleName = str( gc, "circle" );
      // A grant may only name a circle declared under circles.
      Circle circle = mgr.getCircle( circleName );
      if( circle == null ) {
        throw new IllegalArgumentException( "Unknown circle '" + circleName + "'" );
      }
      grants.add( new BaseGrant(
          str( gc, "grant" ), str( gc, "description" ),
          circle, AccessLevel.valueOf( str( gc, "level" ) ) ) );
    }
    return grants.toArray( new Grant[0] );
  }

  // ---- Helpers ----

  @SuppressWarnings( "unchecked" )
  private List<Map<String, Object>> list( String key ) {
    Object val = root.get( key );
    // A missing key gives an empty list. Elements are cast unchecked, so a non-map entry fails
    // only when used.
    return val != null ? (List<Map<String, Object>>)val : Collections.<Map<String, Object>>emptyList();
  }

  private static String str( Map<String, Object> m, String key ) {
    Object val = m.get( key );
    // Never returns null. A missing or null value becomes "".
    return val != null ? val.toString() : "";
  }

}
