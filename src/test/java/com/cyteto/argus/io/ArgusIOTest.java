/*
 * Tests ArgusIO in three ways: importing the example Argus file into a manager the caller already
 * holds, turning rule trees from YAML maps into expressions and back without change, and refusing
 * nodes or keys that the circle or scope grammar does not know.
 */
package com.cyteto.argus.io;

import com.cyteto.argus.Examples;
import com.cyteto.argus.base.BaseArgusManager;
import com.cyteto.argus.testrig.TestRig;
import com.cyteto.argus.testrig.TestRigContext;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import static com.cyteto.argus.AccessLevel.*;
import static org.junit.jupiter.api.Assertions.*;

class ArgusIOTest {

  @Test
  void importsAnArgusFileIntoAGivenManager() throws Exception {
    BaseArgusManager m = new BaseArgusManager() {};
    m.setKindMatcher( Examples.KINDS );
    ArgusIO.importFrom( new File( Examples.ARGUS ), m );
    // The example file holds three circles and sets Project as its default kind.
    assertEquals( 3, m.getAllCircles().size() );
    assertEquals( "Project", m.getDefaultKind() );
    TestRig rig = Examples.rig();
    TestRigContext ctx = new TestRigContext( rig );
    assertEquals( WRITE, m.getAccessLevel( rig.getEmployee( "alice" ), rig.getProject( "web" ), ctx, null, NO_ACCESS ) );
    assertEquals( READ, m.getAccessLevel( rig.getEmployee( "carol" ), rig.getJob( "pages" ), ctx, null, NO_ACCESS ) );
  }

  @Test
  @SuppressWarnings( "unchecked" )
  void exportedRulesParseBackToTheSameRule() {
    Map<String, Object> circle = new Yaml().load( "and: [{or: [{type: Project}, {any: true}]}, {principal-in: $Project.managers},"
        + " {navigate: parent}, {delegate: c, via: project}, {field: units.Region, op: LESS, value: '5'},"
        + " {field: $principal.Region, op: EQUALS, path: $resource.Region}]" );
    // The circle grammar covers type, any, principal-in, navigate, delegate and field nodes, and
    // the export must rebuild the same map.
    assertEquals( circle, ArgusIO.exportExpr( ArgusIO.parseExpr( circle ) ) );
    Map<String, Object> scope = new Yaml().load( "or: [{and: [{kind: Job}, {name: n}, {type: T}]}, {principal-in: managers},"
        + " {navigate: $top.parent}, {delegate: s, via: parent}, {field: description, op: CONTAINS_TEXT, value: x},"
        + " {field: a.b, op: NOT_EQUALS, path: $top.b}]" );
    // The scope grammar adds kind and name and allows a $ context in navigate.
    assertEquals( scope, ArgusIO.exportScopeExpr( ArgusIO.parseScopeExpr( scope ) ) );
  }

  @Test
  void unknownNodesAndKeysAreRefused() {
    Yaml yaml = new Yaml();
    // kind belongs only to scope rules, so the circle parser rejects it.
    assertThrows( IllegalArgumentException.class, () -> ArgusIO.parseExpr( yaml.load( "{kind: Project}" ) ) );
    // A via key belongs to delegate; on navigate it is refused.
    assertThrows( IllegalArgumentException.class, () -> ArgusIO.parseScopeExpr( yaml.load( "{navigate: parent, via: x}" ) ) );
    IllegalArgumentException e = assertThrows( IllegalArgumentException.class,
        () -> ArgusIO.parseScopeExpr( yaml.load( "{field: a, op: EQUALS, value: b, colour: c}" ) ) );
    // The message names the unknown key.
    assertTrue( e.getMessage().contains( "'colour'" ), e.getMessage() );
  }

}
