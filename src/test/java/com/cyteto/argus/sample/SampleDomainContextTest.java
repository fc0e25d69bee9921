/*
 * Checks that SampleDomainContext builds links from the id lookups a subclass supplies. A link
 * asked of a Project, Job or Employee address is answered from the matching lookup, and each id
 * returned becomes an address of the linked type. The anonymous subclass answers from fixed lists,
 * so the expected addresses follow directly from it.
 */
package com.cyteto.argus.sample;

import com.cyteto.argus.Resource;
import com.cyteto.argus.base.BaseResource;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SampleDomainContextTest {

  /** Project p1 (managers e1, e2; job 7; sub-project p2), job 7 of employee e1 in unit u1. */
  private final SampleDomainContext ctx = new SampleDomainContext() {
    // Only p2 has a parent; for p1 the lookup gives null.
    @Override protected String getProjectParentId( String id ) { return id.equals( "p2" ) ? "p1" : null; }
    @Override protected List<String> getProjectManagerIds( String id ) { return List.of( "e1", "e2" ); }
    // Only p1 has sub-projects; other ids get null instead of an empty list.
    @Override protected List<String> getProjectSubProjectIds( String id ) { return id.equals( "p1" ) ? List.of( "p2" ) : null; }
    @Override protected List<String> getProjectJobIds( String id ) { return List.of( "7" ); }
    @Override protected String getJobProjectId( String id ) { return "p1"; }
    @Override protected String getJobEmployeeId( String id ) { return "e1"; }
    @Override protected List<String> getEmployeeUnitIds( String id ) { return List.of( "u1" ); }
    @Override public Resource getNamedContext( String name ) { return null; }
  };

  /**
   * Resolves a link from a bare resource built only from its address and returns the linked
   * addresses in order.
   */
  private List<String> links( String address, String link ) {
    return ctx.resolveLinks( new BaseResource( address, null ), link ).stream()
        .map( Resource::getAddress ).collect( Collectors.toList() );
  }

  @Test
  void linksComeFromTheIdLookups() {
    assertEquals( List.of( "Employee/e1", "Employee/e2" ), links( "Project/p1", "managers" ) );
    assertEquals( List.of( "Job/7" ), links( "Project/p1", "jobs" ) );
    assertEquals( List.of( "Project/p2" ), links( "Project/p1", "subProjects" ) );
    assertEquals( List.of( "Project/p1" ), links( "Project/p2", "parent" ) );
    // A null parent id yields an empty list, not a list holding null.
    assertEquals( List.of(), links( "Project/p1", "parent" ) );
    // A null id list also yields an empty list.
    assertEquals( List.of(), links( "Project/p2", "subProjects" ) );
    assertEquals( List.of( "Project/p1" ), links( "Job/7", "project" ) );
    assertEquals( List.of( "Employee/e1" ), links( "Job/7", "employee" ) );
    assertEquals( List.of( "Unit/u1" ), links( "Employee/e1", "units" ) );
    // No lookup supplies unit members, so that link resolves to nothing.
    assertEquals( List.of(), links( "Unit/u1", "members" ) );
    // A linked resource shows its address as its display name.
    assertEquals( "Job/7", ctx.resolveLinks( new BaseResource( "Project/p1", null ), "jobs" ).get( 0 ).getDisplayName() );
  }

}
