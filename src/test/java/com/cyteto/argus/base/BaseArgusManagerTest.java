/*
 * Drives BaseArgusManager through its order of decisions. Regular scope grants yield the highest
 * matching level, and a classification scope caps that level on the resources it covers. Where no
 * regular grant matched, the classification decides on its own. The caller's floor lifts the
 * result only when nothing decided. The tests also check the explanation lines, the climb to a
 * scope parent given by the context, and the adding, replacing and removing of scopes and circles
 * by name.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.Circle;
import com.cyteto.argus.Examples;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;
import com.cyteto.argus.SimpleExplanation;
import com.cyteto.argus.testrig.Employee;
import com.cyteto.argus.testrig.Job;
import com.cyteto.argus.testrig.Project;
import com.cyteto.argus.testrig.TestRig;
import com.cyteto.argus.testrig.TestRigContext;

import org.junit.jupiter.api.Test;

import static com.cyteto.argus.AccessLevel.*;
import static org.junit.jupiter.api.Assertions.*;

class BaseArgusManagerTest {

  private final TestRig rig = Examples.rig();
  private final TestRigContext ctx = new TestRigContext( rig );
  private final Resource web = rig.getProject( "web" );
  private final Resource merger = rig.getProject( "merger" );
  /**
   * dave exists only here, outside the rig, and is in none of the circles that manager() builds.
   */
  private final Principal dave = new Employee( "dave", "Dave" );

  /**
   * Regular scope on all projects: alice and bob READ, alice WRITE. Classification "secret" on
   * merger: alice and carol READ.
   */
  private BaseArgusManager manager() {
    BaseArgusManager m = new BaseArgusManager() {};
    Circle readers = new DefaultPeerGroup( "readers", "", "alice", "bob" );
    Circle writers = new DefaultPeerGroup( "writers", "", "alice" );
    Circle cleared = new DefaultPeerGroup( "cleared", "", "alice", "carol" );
    m.addScope( new AlgorithmicScope( "projects", "", "projects", ( r, c ) -> r instanceof Project,
        new BaseGrant( "read", "", readers, READ ), new BaseGrant( "write", "", writers, WRITE ) ) );
    // setClassification turns this scope into a classification, and it matches merger by identity
    // only.
    m.addScope( new AlgorithmicScope( "secret", "", "merger", ( r, c ) -> r == merger,
        new BaseGrant( "cleared-read", "", cleared, READ ) ).setClassification( "SECRET" ) );
    return m;
  }

  private AccessLevel level( BaseArgusManager m, String principal, Resource r, AccessLevel floor ) {
    // dave cannot be looked up in the rig, so he is picked out by name.
    Principal p = principal.equals( "dave" ) ? dave : rig.getEmployee( principal );
    return m.getAccessLevel( p, r, ctx, null, floor );
  }

  @Test
  void highestRegularGrantWinsAndIsExplained() {
    SimpleExplanation expl = new SimpleExplanation();
    // alice gets READ and WRITE from the projects scope. The explanation records the winning grant
    // as its name with its level.
    assertEquals( WRITE, manager().getAccessLevel( rig.getEmployee( "alice" ), web, ctx, expl, NO_ACCESS ) );
    assertEquals( WRITE, expl.getArgusGrantLevel() );
    assertEquals( "write (WRITE)", expl.getArgusDetail() );
    assertTrue( expl.getLines().contains( "[+] scope 'projects' — resource 'Website' in scope" ), expl.toString() );
    // The verdict is always the last explanation line.
    assertEquals( "=> WRITE", expl.getLines().get( expl.getLines().size() - 1 ) );
  }

  @Test
  void classificationCapsWhatARegularGrantGives() {
    BaseArgusManager m = manager();
    // alice's WRITE from the projects scope is capped to the classification's READ.
    assertEquals( READ, level( m, "alice", merger, NO_ACCESS ) );
    // bob holds READ from the regular scope, but no grant of the classification.
    assertEquals( NO_ACCESS, level( m, "bob", merger, NO_ACCESS ) );
  }

  @Test
  void classificationDecidesWhereNoRegularGrantMatchedAndTheFloorDoesNotRaiseIt() {
    BaseArgusManager m = manager();
    // carol holds no regular grant, so the classification's READ decides, and the DELETE floor
    // does not lift it.
    assertEquals( READ, level( m, "carol", merger, DELETE ) );
    SimpleExplanation expl = new SimpleExplanation();
    // dave matches no grant, but the classification still decides NO_ACCESS and names itself in
    // the detail.
    assertEquals( NO_ACCESS, m.getAccessLevel( dave, merger, ctx, expl, DELETE ) );
    assertEquals( "[!] secret", expl.getArgusDetail() );
    // Where nothing decided, the floor raises the level.
    assertEquals( DELETE, level( m, "dave", web, DELETE ) );
    // With a null floor, an undecided result stays at NO_ACCESS.
    assertEquals( NO_ACCESS, level( m, "dave", web, null ) );
  }

  @Test
  void walksToTheScopeParentWhileNothingDecided() {
    Resource pages = rig.getJob( "pages" );
    // pages is a job, not a project, and the default context gives it no scope parent, so nothing
    // decides.
    assertEquals( NO_ACCESS, level( manager(), "alice", pages, NO_ACCESS ) );
    // This context makes a job's project its scope parent, so the lookup climbs from pages to a
    // resource the projects scope covers.
    TestRigContext jobsInProjects = new TestRigContext( rig ) {
      @Override public Resource getScopeParent( Resource r ) {
        return r instanceof Job ? ( (Job) r ).getProject() : null;
      }
    };
    // alice's WRITE comes from the projects scope, reached through the parent.
    assertEquals( WRITE, manager().getAccessLevel( rig.getEmployee( "alice" ), pages, jobsInProjects, null, NO_ACCESS ) );
  }

  @Test
  void addsReplacesGetsAndRemovesScopesAndCircles() {
    BaseArgusManager m = manager();
    Circle c = new DefaultPeerGroup( "readers", "new", "dave" );
    // Circles are keyed by name, so the second add replaces the first and only one remains.
    m.addCircle( new DefaultPeerGroup( "readers", "old" ) );
    m.addCircle( c );
    assertSame( c, m.getCircle( "readers" ) );
    assertEquals( 1, m.getAllCircles().size() );
    m.removeCircle( "readers" );
    assertNull( m.getCircle( "readers" ) );

    assertEquals( 2, m.getAllScopes().size() );
    // Reusing the name 'projects' replaces the scope that held alice's grants, and she drops to
    // NO_ACCESS on web.
    BaseScope empty = new AlgorithmicScope( "projects", "", "none", ( r, x ) -> false );
    m.addScope( empty );
    assertSame( empty, m.getScope( "projects" ) );
    assertEquals( NO_ACCESS, level( m, "alice", web, NO_ACCESS ) );
    // Removing the classification leaves only the replacement scope.
    m.removeScope( "secret" );
    assertEquals( 1, m.getAllScopes().size() );
  }

  @Test
  void openManagerGivesEveryoneChangeRights() {
    SimpleExplanation expl = new SimpleExplanation();
    // Even dave, who holds no grant, gets CHANGE_RIGHTS on a classified resource.
    assertEquals( CHANGE_RIGHTS, new OpenArgusManager().getAccessLevel( dave, merger, ctx, expl, NO_ACCESS ) );
    assertEquals( "(open access)", expl.getArgusDetail() );
  }

}
