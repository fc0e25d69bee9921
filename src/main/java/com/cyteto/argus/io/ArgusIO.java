package com.cyteto.argus.io;

import com.cyteto.argus.base.BaseArgusManager;
import com.cyteto.argus.base.Expr;
import com.cyteto.argus.base.FieldOperator;
import com.cyteto.argus.base.FieldRef;
import com.cyteto.argus.base.ScopeExpr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Reads and writes the rules of {@code .argus} files.
 *
 * <p>Every rule node is a map with one key that names the node; a field or delegate node carries
 * its other keys beside it:</p>
 * <ul>
 *   <li>{@code and: [node, ...]}, {@code or: [node, ...]}</li>
 *   <li>{@code kind: NAME}, {@code name: NAME} (scope rules), {@code type: NAME},
 *       {@code any: true} (circle rules)</li>
 *   <li>{@code principal-in: REF}, {@code navigate: REF}, {@code delegate: ID} with {@code via: REF}</li>
 *   <li>{@code field: REF} with {@code op: OPERATOR} and either {@code value: TEXT} or {@code path: REF}</li>
 * </ul>
 * <p>REF is a field reference as {@link FieldRef#parse(String)} reads it.</p>
 */
public class ArgusIO {

  private static final List<String> CIRCLE_NODES =
      Arrays.asList( "and", "or", "type", "any", "principal-in", "navigate", "delegate", "field" );
  private static final List<String> SCOPE_NODES =
      Arrays.asList( "and", "or", "kind", "name", "type", "principal-in", "navigate", "delegate", "field" );

  private ArgusIO() {
  }

  /**
   * Reads the .argus file and adds its circles and scopes to the manager, wired as
   * {@link ArgusConfig#build} wires them. The manager's default kind, when set, wins over the
   * file's {@code default-kind}.
   */
  public static void importFrom( File file, BaseArgusManager manager ) throws IOException {
    try( InputStream in = new FileInputStream( file ) ) {
      ArgusConfig.load( in ).addTo( manager, manager.getDefaultKind() );
    }
  }

  /**
   * Refuses the first key of {@code cfg} that is not allowed, naming the kind, the name and the key.
   */
  public static void checkKeys( String kind, String name, Map<String, Object> cfg, String... allowed ) {
    List<String> allowedKeys = Arrays.asList( allowed );
    for( String key : cfg.keySet() ) {
      if( ! allowedKeys.contains( key ) ) {
        throw new IllegalArgumentException(
            "Unknown key '" + key + "' in " + kind + " '" + name + "' — allowed: " + allowedKeys );
      }
    }
  }

  // ---- Parsing ----

  /** Parses the rule of a circle's {@code when-resource}. */
  public static Expr parseExpr( Map<String, Object> node ) {
    String key = nodeKey( node, CIRCLE_NODES );
    switch( key ) {
      case "and": return Expr.and( children( node, key ).stream().map( ArgusIO::parseExpr ).toArray( Expr[]::new ) );
      case "or": return Expr.or( children( node, key ).stream().map( ArgusIO::parseExpr ).toArray( Expr[]::new ) );
      case "type": return Expr.type( text( node, key ) );
      case "any": return Expr.any();
      case "principal-in": return Expr.principalIn( text( node, key ) );
      case "navigate": return Expr.navigate( text( node, key ) );
      case "delegate": return Expr.delegate( text( node, key ), text( node, "via" ) );
      default:
        FieldOperator op = operator( node );
        return node.containsKey( "path" )
            ? Expr.fieldVsPath( text( node, key ), op, text( node, "path" ) )
            : Expr.field( text( node, key ), op, text( node, "value" ) );
    }
  }

  /** Parses the rule of a scope's {@code when-resource} or of a circle's {@code when-principal}. */
  public static ScopeExpr parseScopeExpr( Map<String, Object> node ) {
    String key = nodeKey( node, SCOPE_NODES );
    switch( key ) {
      case "and": return ScopeExpr.and( children( node, key ).stream().map( ArgusIO::parseScopeExpr ).toArray( ScopeExpr[]::new ) );
      case "or": return ScopeExpr.or( children( node, key ).stream().map( ArgusIO::parseScopeExpr ).toArray( ScopeExpr[]::new ) );
      case "kind": return ScopeExpr.kind( text( node, key ) );
      case "name": return ScopeExpr.name( text( node, key ) );
      case "type": return ScopeExpr.type( text( node, key ) );
      case "principal-in": return ScopeExpr.principalIn( text( node, key ) );
      case "navigate": return ScopeExpr.navigate( text( node, key ) );
      case "delegate": return ScopeExpr.delegate( text( node, key ), text( node, "via" ) );
      default:
        FieldOperator op = operator( node );
        return node.containsKey( "path" )
            ? ScopeExpr.fieldVsPath( text( node, key ), op, text( node, "path" ) )
            : ScopeExpr.field( text( node, key ), op, text( node, "value" ) );
    }
  }

  /**
   * Finds the key that names the node and refuses keys the node does not take.
   */
  private static String nodeKey( Map<String, Object> node, List<String> nodeKeys ) {
    for( String key : node.keySet() ) {
      if( nodeKeys.contains( key ) ) {
        if( "field".equals( key ) ) {
          checkKeys( "rule node", key, node, "field", "op", "value", "path" );
        } else if( "delegate".equals( key ) ) {
          checkKeys( "rule node", key, node, "delegate", "via" );
        } else {
          checkKeys( "rule node", key, node, key );
        }
        return key;
      }
    }
    throw new IllegalArgumentException( "Unknown rule node " + node.keySet() + " — expected one of " + nodeKeys );
  }

  @SuppressWarnings( "unchecked" )
  private static List<Map<String, Object>> children( Map<String, Object> node, String key ) {
    return (List<Map<String, Object>>) node.get( key );
  }

  private static String text( Map<String, Object> node, String key ) {
    Object val = node.get( key );
    if( val == null ) {
      throw new IllegalArgumentException( "Rule node " + node.keySet() + " needs '" + key + "'" );
    }
    return val.toString();
  }

  private static FieldOperator operator( Map<String, Object> node ) {
    String op = text( node, "op" );
    try {
      return FieldOperator.valueOf( op );
    }
    catch( IllegalArgumentException e ) {
      throw new IllegalArgumentException( "Unknown operator '" + op + "' — expected one of "
          + Arrays.toString( FieldOperator.values() ) );
    }
  }

  // ---- Export ----

  /** Exports a circle rule as plain maps, lists and strings that {@link #parseExpr} reads back. */
  public static Map<String, Object> exportExpr( Expr expr ) {
    Map<String, Object> node = new LinkedHashMap<>();
    if( expr instanceof Expr.And ) {
      node.put( "and", ( (Expr.And) expr ).children.stream().map( ArgusIO::exportExpr ).collect( Collectors.toList() ) );
    } else if( expr instanceof Expr.Or ) {
      node.put( "or", ( (Expr.Or) expr ).children.stream().map( ArgusIO::exportExpr ).collect( Collectors.toList() ) );
    } else if( expr instanceof Expr.Type ) {
      node.put( "type", ( (Expr.Type) expr ).name );
    } else if( expr instanceof Expr.Any ) {
      node.put( "any", true );
    } else if( expr instanceof Expr.PrincipalIn ) {
      node.put( "principal-in", ( (Expr.PrincipalIn) expr ).field.toString() );
    } else if( expr instanceof Expr.Navigate ) {
      node.put( "navigate", ( (Expr.Navigate) expr ).field.toString() );
    } else if( expr instanceof Expr.Delegate ) {
      Expr.Delegate d = (Expr.Delegate) expr;
      node.put( "delegate", d.groupId );
      node.put( "via", d.field.toString() );
    } else {
      Expr.Field f = (Expr.Field) expr;
      putField( node, f.nameRef, f.operator, f.value, f.pathRef );
    }
    return node;
  }

  /** Exports a scope rule as plain maps, lists and strings that {@link #parseScopeExpr} reads back. */
  public static Map<String, Object> exportScopeExpr( ScopeExpr expr ) {
    Map<String, Object> node = new LinkedHashMap<>();
    if( expr instanceof ScopeExpr.And ) {
      node.put( "and", ( (ScopeExpr.And) expr ).children.stream().map( ArgusIO::exportScopeExpr ).collect( Collectors.toList() ) );
    } else if( expr instanceof ScopeExpr.Or ) {
      node.put( "or", ( (ScopeExpr.Or) expr ).children.stream().map( ArgusIO::exportScopeExpr ).collect( Collectors.toList() ) );
    } else if( expr instanceof ScopeExpr.Kind ) {
      node.put( "kind", ( (ScopeExpr.Kind) expr ).name );
    } else if( expr instanceof ScopeExpr.Name ) {
      node.put( "name", ( (ScopeExpr.Name) expr ).name );
    } else if( expr instanceof ScopeExpr.Type ) {
      node.put( "type", ( (ScopeExpr.Type) expr ).name );
    } else if( expr instanceof ScopeExpr.PrincipalIn ) {
      node.put( "principal-in", ( (ScopeExpr.PrincipalIn) expr ).field.toString() );
    } else if( expr instanceof ScopeExpr.Navigate ) {
      node.put( "navigate", ( (ScopeExpr.Navigate) expr ).field.toString() );
    } else if( expr instanceof ScopeExpr.Delegate ) {
      ScopeExpr.Delegate d = (ScopeExpr.Delegate) expr;
      node.put( "delegate", d.scopeId );
      node.put( "via", d.field.toString() );
    } else {
      ScopeExpr.Field f = (ScopeExpr.Field) expr;
      putField( node, f.nameRef, f.operator, f.value, f.pathRef );
    }
    return node;
  }

  private static void putField( Map<String, Object> node, FieldRef nameRef, FieldOperator op,
                                String value, FieldRef pathRef ) {
    node.put( "field", nameRef.toString() );
    node.put( "op", op.name() );
    if( pathRef != null ) {
      node.put( "path", pathRef.toString() );
    } else {
      node.put( "value", value );
    }
  }

}
