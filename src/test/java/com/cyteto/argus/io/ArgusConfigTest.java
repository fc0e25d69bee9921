/*
 * Loads Argus YAML through ArgusConfig and checks what the built manager decides. Scope rules
 * without a kind are guarded by the default kind. Circle and scope rules are built from
 * principal-in, navigate, delegate, type, kind, name, field and and/or nodes. A field node
 * compares with either a value or a path. Names that start with $ are resolved through the
 * context. Malformed input fails with messages that name the fault. Membership is asked directly
 * of each circle or scope on resources of the example rig.
 */
package com.cyteto.argus.io;

import com.cyteto.argus.ArgusManager;
import com.cyteto.argus.Examples;
import com.cyteto.argus.Resource;
import com.cyteto.argus.testrig.TestRig;
import com.cyteto.argus.testrig.TestRigContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static com.cyteto.argus.AccessLevel.*;
import static org.junit.jupiter.api.Assertions.*;

class ArgusConfigTest {

  private final TestRig rig = Examples.rig();
  /** "$top" is the merger project; other named contexts are unknown. */
  private final TestRigContext ctx = new TestRigContext( rig ) {
    @Override public Resource getNamedContext( String name ) {
      return name.equals( "top" ) ? rig.getProject( "merger" ) : null;
    }
  };

  /**
   * Parses the YAML only; each test chooses its own build arguments.
   */
  private ArgusConfig config( String yaml ) {
    return ArgusConfig.load( new ByteArrayInputStream( yaml.getBytes( StandardCharsets.UTF_8 ) ) );
  }

  private boolean inCircle( ArgusManager m, String circle, String principal, Resource r ) {
    return m.getCircle( circle ).isMember( rig.getEmployee( principal ), r, ctx );
  }

  private boolean inScope( ArgusManager m, String scope, Resource r ) {
    return m.getScope( scope ).isMember( r, ctx );
  }

  @Test
  void defaultKindGuardsScopeRulesWithoutAKind() {
    String yaml = "default-kind: Project\n"
        + "circles: [{circle: all}]\n"
        + "scopes:\n"
        + "  - scope: described\n"
        + "    when-resource: {field: description, op: NOT_EQUALS, value: ''}\n"
        + "    grants: [{grant: g, circle: all, level: READ}]\n";
    // No name matcher is passed, and the default kind is read from the file.
    ArgusManager m = config( yaml ).build( Examples.TYPES, Examples.KINDS, null );
    assertEquals( "Project", m.getDefaultKind() );
    // web is a Project whose description is not empty, and the rule-less circle 'all' admits bob.
    assertEquals( READ, m.getAccessLevel( rig.getEmployee( "bob" ), rig.getProject( "web" ), ctx, null, NO_ACCESS ) );
    // pages is a Job, so the default kind Project keeps it out of the scope even though the rule
    // names no kind.
    assertEquals( NO_ACCESS, m.getAccessLevel( rig.getEmployee( "bob" ), rig.getJob( "pages" ), ctx, null, NO_ACCESS ) );

    // The trailing argument overrides the file's default kind, so the same rule now admits jobs
    // and turns projects away.
    ArgusManager jobs = config( yaml ).build( Examples.TYPES, Examples.KINDS, null, "Job" );
    assertTrue( inScope( jobs, "described", rig.getJob( "pages" ) ) );
    assertFalse( inScope( jobs, "described", rig.getProject( "web" ) ) );
  }

  @Test
  void circleRulesDecideMembership() {
    ArgusManager m = Examples.build( "circles:\n"
        + "  - {circle: managers, when-resource: {principal-in: managers}}\n"
        + "  - {circle: up, when-resource: {or: [{principal-in: managers}, {navigate: parent}]}}\n"
        + "  - {circle: job-managers, when-resource: {delegate: managers, via: project}}\n"
        + "  - {circle: web, when-resource: {and: [{type: Project}, {field: description, op: STARTS_WITH, value: Web}]}}\n"
        + "  - {circle: colleagues, when-resource: {field: $principal.units.description, op: EQUALS, path: $resource.description}}\n"
        + "  - {circle: sales, when-principal: {field: units.GroupFunction, op: EQUALS, value: Sales}}\n"
        + "  - {circle: like-top, when-resource: {field: $Local.secret, op: EQUALS, path: $top.secret}}\n"
        + "  - {circle: nowhere, when-resource: {field: $nowhere.secret, op: EQUALS, value: 'true'}}\n" );
    Resource web = rig.getProject( "web" ), dd = rig.getProject( "due-diligence" ), merger = rig.getProject( "merger" );
    assertTrue( inCircle( m, "managers", "alice", web ) );
    // alice is a manager of web but not of due-diligence.
    assertFalse( inCircle( m, "managers", "alice", dd ) );
    // navigate: parent lets 'up' check its rule again on merger, which alice manages; bob manages
    // neither resource.
    assertTrue( inCircle( m, "up", "alice", dd ) );
    assertFalse( inCircle( m, "up", "bob", dd ) );
    // delegate asks the managers circle about the job's project instead of the job itself.
    assertTrue( inCircle( m, "job-managers", "alice", rig.getJob( "pages" ) ) );
    assertFalse( inCircle( m, "job-managers", "carol", rig.getJob( "pages" ) ) );
    assertTrue( inCircle( m, "web", "bob", web ) );
    assertFalse( inCircle( m, "web", "bob", merger ) );
    // $principal and $resource set where each side of the comparison starts: the principal's units
    // on the left and the resource on the right.
    assertTrue( inCircle( m, "colleagues", "bob", rig.getUnit( "sales" ) ) );
    assertFalse( inCircle( m, "colleagues", "alice", rig.getUnit( "sales" ) ) );
    // when-principal tests only the principal, so the resource given makes no difference.
    assertTrue( inCircle( m, "sales", "bob", merger ) );
    assertFalse( inCircle( m, "sales", "alice", merger ) );
    // $top is merger, so the comparison holds when the resource is merger itself and fails for
    // web.
    assertTrue( inCircle( m, "like-top", "carol", merger ) );
    assertFalse( inCircle( m, "like-top", "carol", web ) );
    // getNamedContext returns null for 'nowhere', and that is an error naming the context, not a
    // false result.
    IllegalArgumentException e = assertThrows( IllegalArgumentException.class, () -> inCircle( m, "nowhere", "bob", web ) );
    assertTrue( e.getMessage().contains( "$nowhere" ), e.getMessage() );
  }

  @Test
  void scopeRulesDecideMembership() {
    // Scope rules add kind and name to the circle nodes; kind reads the type part of the address
    // through Examples.KINDS.
    ArgusManager m = Examples.build( "scopes:\n"
        + "  - {scope: projects, when-resource: {kind: Project}}\n"
        + "  - {scope: jobs, when-resource: {type: Job}}\n"
        + "  - {scope: website, when-resource: {name: Website}}\n"
        + "  - {scope: secret, when-resource: {or: [{field: secret, op: EQUALS, value: 'true'}, {navigate: parent}]}}\n"
        + "  - {scope: under-secret, when-resource: {and: [{kind: Project}, {delegate: secret, via: parent}]}}\n"
        + "  - {scope: top-managers, when-resource: {principal-in: $top.managers}}\n"
        + "  - {scope: under-top, when-resource: {field: parent.description, op: EQUALS, path: $top.description}}\n" );
    Resource web = rig.getProject( "web" ), dd = rig.getProject( "due-diligence" ), pages = rig.getJob( "pages" );
    assertTrue( inScope( m, "projects", web ) );
    assertFalse( inScope( m, "projects", pages ) );
    assertTrue( inScope( m, "jobs", pages ) );
    assertTrue( inScope( m, "website", web ) );
    assertFalse( inScope( m, "website", dd ) );
    // due-diligence is admitted through its parent, merger; web has neither a secret flag nor a
    // secret parent.
    assertTrue( inScope( m, "secret", dd ) );
    assertFalse( inScope( m, "secret", web ) );
    assertTrue( inScope( m, "under-secret", dd ) );
    // merger has no parent in the secret scope, so the delegate fails.
    assertFalse( inScope( m, "under-secret", rig.getProject( "merger" ) ) );
    // Here the resource is the employee itself, checked against the managers of $top.
    assertTrue( inScope( m, "top-managers", rig.getEmployee( "alice" ) ) );
    assertFalse( inScope( m, "top-managers", rig.getEmployee( "bob" ) ) );
    // due-diligence's parent is merger, whose description is that of $top.
    assertTrue( inScope( m, "under-top", dd ) );
    assertFalse( inScope( m, "under-top", web ) );
  }

  @Test
  void errorsNameWhatIsWrong() {
    // Each case pairs a bad configuration with text that its error message must contain.
    String[][] cases = {
      { "scopes: [{scope: s}]", "'s' missing 'when-resource:'" },
      { "scopes: [{scope: s, when-resource: {kind: K}, grants: [{grant: g, circle: ghost, level: READ}]}]", "'ghost'" },
      { "circles: [{circle: c, colour: red}]", "'colour' in circle 'c'" },
      { "circles: [{circle: c}]\nscopes: [{scope: s, when-resource: {kind: K}, grants: [{grant: g, circle: c, level: MAX}]}]", "MAX" },
      { "circles: [{circle: c, when-resource: {field: x, op: LIKE, value: y}}]", "'LIKE'" },
      { "scopes: [{scope: s, when-resource: {any: true}}]", "[any]" },
    };
    for( String[] c : cases ) {
      // Each case must fail with its own message, not with a failure caused by the null matcher.
      RuntimeException e = assertThrows( RuntimeException.class, () -> config( c[ 0 ] ).build( null ), c[ 0 ] );
      assertTrue( e.getMessage().contains( c[ 1 ] ), e.getMessage() );
    }
  }

}
