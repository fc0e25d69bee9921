/*
 * Runs the example rig's assertions through TestRigRunner against a manager imported from the
 * example Argus file. One run includes the classification scope that the rig context supplies and
 * one leaves it out, and assertions naming unknown entities must fail. The tests also check what
 * TestRigContext answers for fields, links and named contexts, and a followCollect circle
 * algorithm defined in the rig.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.CircleAlgorithm;
import com.cyteto.argus.Examples;
import com.cyteto.argus.Scope;
import com.cyteto.argus.base.BaseArgusManager;
import com.cyteto.argus.io.ArgusIO;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.cyteto.argus.AccessLevel.*;
import static org.junit.jupiter.api.Assertions.*;

class TestRigTest {

  private final TestRig rig = Examples.rig();
  private final TestRigContext ctx = new TestRigContext( rig );

  private BaseArgusManager manager() throws Exception {
    BaseArgusManager m = new BaseArgusManager() {};
    m.setKindMatcher( Examples.KINDS );
    ArgusIO.importFrom( new File( Examples.ARGUS ), m );
    return m;
  }

  @Test
  void exampleRigRunsWithItsClassification() throws Exception {
    // The classification comes from the rig context, not from the Argus file.
    List<Scope> classifications = ctx.getClassificationScopes();
    assertEquals( 1, classifications.size() );
    assertTrue( classifications.get( 0 ).isClassification() );
    BaseArgusManager m = manager();
    // The scope must be added before the run; without it the fourth assertion fails, as the next
    // test shows.
    classifications.forEach( m::addScope );

    List<AssertionResult> results = TestRigRunner.run( rig, m, ctx );
    // The example rig holds six assertions, and every one must pass.
    assertEquals( 6, results.size() );
    for( AssertionResult r : results ) {
      assertTrue( r.passed(), r.toString() );
    }
    // alice manages the secret merger: WRITE from her grant, capped to READ by the classification.
    assertEquals( READ, results.get( 3 ).getActual() );
    assertEquals( "PASS \"the secret classification caps a manager of the board\" [alice → Project:merger == READ]",
        results.get( 3 ).toString() );
    assertTrue( results.get( 3 ).getExplanationLines().contains( "[+] CLASSIFIED 'secret' — resource 'Merger' in scope" ) );
  }

  @Test
  void withoutTheClassificationAnAssertionFails() throws Exception {
    // Without the classification, alice keeps her WRITE, and the result reports the actual level.
    AssertionResult capped = TestRigRunner.run( rig, manager(), ctx ).get( 3 );
    assertEquals( WRITE, capped.getActual() );
    assertTrue( capped.toString().startsWith( "FAIL" ) && capped.toString().endsWith( "(actual: WRITE)" ), capped.toString() );
  }

  @Test
  void unknownPrincipalOrResourceIsAnErrorNamingTheAssertion() throws Exception {
    // JUnit builds a fresh instance for each test, so this added assertion stays within this test.
    rig.addAssertion( new Assertion( "ghost", "nobody", "Project", "web", READ ) );
    IllegalArgumentException e = assertThrows( IllegalArgumentException.class, () -> TestRigRunner.run( rig, manager(), ctx ) );
    assertEquals( "Assertion 'ghost': unknown principal 'nobody'", e.getMessage() );

    // A fresh rig keeps the 'ghost' assertion from failing first.
    TestRig other = Examples.rig();
    other.addAssertion( new Assertion( "lost", "alice", "Project", "moon", READ ) );
    e = assertThrows( IllegalArgumentException.class, () -> TestRigRunner.run( other, manager(), ctx ) );
    assertEquals( "Assertion 'lost': unknown resource 'Project:moon'", e.getMessage() );
  }

  @Test
  void contextAnswersFieldsAndLinks() {
    // The lower-case name still finds the unit's GroupFunction field.
    assertEquals( "Sales", ctx.getField( rig.getUnit( "sales" ), "groupfunction" ) );
    assertEquals( true, ctx.getField( rig.getProject( "merger" ), "secret" ) );
    assertEquals( List.of( rig.getUnit( "board" ) ), ctx.resolveLinks( rig.getEmployee( "alice" ), "units" ) );
    assertEquals( List.of( rig.getProject( "merger" ) ), ctx.resolveLinks( rig.getProject( "due-diligence" ), "parent" ) );
    assertEquals( List.of( rig.getEmployee( "carol" ) ), ctx.resolveLinks( rig.getJob( "pages" ), "employee" ) );
    // A named context displays as its name with a $ prefix.
    assertEquals( "$top", ctx.getNamedContext( "top" ).getDisplayName() );
  }

  @Test
  void followCollectFindsEveryCollectedPrincipal() {
    // Makes bob a manager of due-diligence, a sub-project of merger.
    rig.addProjectManager( rig.getProject( "due-diligence" ), rig.getEmployee( "bob" ) );
    // followCollect follows subProjects from the resource and collects the managers found there.
    rig.setCircleAlgoDefs( Map.of( "sub-managers", Map.of( "type", "followCollect", "followMany", "subProjects", "collect", "managers" ) ) );
    CircleAlgorithm subManagers = ctx.getCircleAlgorithms().get( "sub-managers" );
    // bob manages a sub-project of merger. alice manages merger but not its sub-project, so she is
    // not collected.
    assertTrue( subManagers.isMember( rig.getEmployee( "bob" ), rig.getProject( "merger" ), ctx ) );
    assertFalse( subManagers.isMember( rig.getEmployee( "alice" ), rig.getProject( "merger" ), ctx ) );
  }

}
