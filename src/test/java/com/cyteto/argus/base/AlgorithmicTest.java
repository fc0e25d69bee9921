/*
 * Exercises the algorithm-backed parts against the example test rig. Several kinds of peer group
 * serve as grant circles, and a scope takes its members from a ScopeAlgorithm. Vetoes and
 * classifications ask one algorithm whether they cover a resource and another whether a principal
 * is cleared. Each test builds its own BaseArgusManager and reads levels with NO_ACCESS as the
 * floor.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.AbstractPeerGroup;
import com.cyteto.argus.CircleAlgorithm;
import com.cyteto.argus.Examples;
import com.cyteto.argus.Resource;
import com.cyteto.argus.ScopeAlgorithm;
import com.cyteto.argus.testrig.Project;
import com.cyteto.argus.testrig.TestRig;
import com.cyteto.argus.testrig.TestRigContext;

import org.junit.jupiter.api.Test;

import static com.cyteto.argus.AccessLevel.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Peer groups as circles in grants, and the scopes, vetoes and classifications decided by algorithms.
 */
class AlgorithmicTest {

  private final TestRig rig = Examples.rig();
  private final TestRigContext ctx = new TestRigContext( rig );
  private final Resource web = rig.getProject( "web" );
  /**
   * Accepts secret projects only; in the example rig that is merger.
   */
  private final ScopeAlgorithm secretProjects = ( r, c ) -> r instanceof Project && ( (Project) r ).isSecret();
  /**
   * Ignores the resource and the context, so only carol is ever a member.
   */
  private final CircleAlgorithm carolOnly = ( p, r, c ) -> p.getId().equals( "carol" );

  @Test
  void peerGroupsServeAsCirclesInGrants() {
    DeclarativePeerGroup managers = new DeclarativePeerGroup( "managers", "", Expr.principalIn( "managers" ) );
    // Every id resolves to null here, yet the group is still expected to admit alice on web below.
    managers.setResolver( id -> null );
    BaseArgusManager m = new BaseArgusManager() {};
    m.addScope( new AlgorithmicScope( "all", "", "all", ( r, c ) -> true,
        new BaseGrant( "bob", "", new DefaultPeerGroup( "bob", "", "bob" ), EXISTENCE ),
        new BaseGrant( "carol", "", new AlgorithmicPeerGroup( "carol", "", "carol", carolOnly ), DELETE ),
        new BaseGrant( "managers", "", managers, WRITE ),
        new BaseGrant( "old", "", new AbstractPeerGroup( "old", "", "alice", "bob" ) {}, READ ) ) );
    // alice holds READ through 'old' and WRITE through managers, and the higher level, WRITE,
    // wins.
    assertEquals( WRITE, m.getAccessLevel( rig.getEmployee( "alice" ), web, ctx, null, NO_ACCESS ) );
    // bob holds EXISTENCE and READ through his two groups, and READ is the result.
    assertEquals( READ, m.getAccessLevel( rig.getEmployee( "bob" ), web, ctx, null, NO_ACCESS ) );
    // carol gets DELETE through the algorithmic group.
    assertEquals( DELETE, m.getAccessLevel( rig.getEmployee( "carol" ), web, ctx, null, NO_ACCESS ) );
    // A QUERY peer group throws when asked about membership instead of answering false.
    assertThrows( UnsupportedOperationException.class,
        () -> new DefaultPeerGroup( "q", "", BasePeerGroup.Type.QUERY, "select" ).isMember( rig.getEmployee( "bob" ), web, ctx ) );
  }

  @Test
  void algorithmicScopeHoldsAccessGrantsOnWhatItsAlgorithmAccepts() {
    BaseArgusManager m = new BaseArgusManager() {};
    m.addScope( new AlgorithmicScope( "secret", "", "secretProjects", secretProjects,
        new BaseAccessGrant( "all", "", new DefaultPeerGroup( "all", "", "alice", "bob" ), READ ) ) );
    // merger passes secretProjects, so the alice-and-bob grant applies. web fails it and no other
    // scope exists, so bob falls to the floor.
    assertEquals( READ, m.getAccessLevel( rig.getEmployee( "bob" ), rig.getProject( "merger" ), ctx, null, NO_ACCESS ) );
    assertEquals( NO_ACCESS, m.getAccessLevel( rig.getEmployee( "bob" ), web, ctx, null, NO_ACCESS ) );
  }

  @Test
  void vetoesAndClassificationsAskTheirAlgorithms() {
    AlgorithmicVeto veto = new AlgorithmicVeto( "veto", "", secretProjects, carolOnly );
    AlgorithmicClassification classification = new AlgorithmicClassification( "cls", "", secretProjects, carolOnly );
    Resource merger = rig.getProject( "merger" );
    // The veto covers merger because it is secret. web is not secret, so the classification does
    // not cover it.
    assertTrue( veto.coversResource( merger, ctx ) );
    assertFalse( classification.coversResource( web, ctx ) );
    // Clearance goes by carolOnly: carol is cleared and alice is not.
    assertTrue( classification.isCleared( rig.getEmployee( "carol" ), merger, ctx ) );
    assertFalse( veto.isCleared( rig.getEmployee( "alice" ), merger, ctx ) );
  }

}
