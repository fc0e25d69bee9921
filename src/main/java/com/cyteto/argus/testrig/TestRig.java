/*
 * Holds an in-memory scenario for authorization tests. Employees, projects, jobs and units are
 * kept in registries keyed by id, and the rig also stores the raw scope, circle and classification
 * algorithm definitions and the list of assertions. The add methods create each object, register
 * it, and for sub-projects, sub-units and jobs also link it to its parent or project.
 * TestRigContext later reads these registries and definitions to answer link queries and build
 * algorithms.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// ----------------------------------------------------------------------------
/**
 * TestRig is a helper class that can be used to build test scenarios for
 * the authorization system: employees, units, projects and jobs, together
 * with algorithm definitions and assertions.
 */
public class TestRig {
  
  // ------------------------------------------------------------------------
  
  private final Map<String, Employee> employees = new LinkedHashMap<>();
  /**
   * Insertion-ordered maps make the getAll methods return objects in the order they were added. A
   * second add with the same id replaces the map entry.
   */
  private final Map<String, Project>  projects  = new LinkedHashMap<>();
  private final Map<String, Job>      jobs      = new LinkedHashMap<>();
  private final Map<String, Unit>     units     = new LinkedHashMap<>();

  private final List<Assertion> assertions = new ArrayList<>();
  
  /**
   * Stays an empty map until set, so a context over a fresh rig builds no algorithms and no
   * classification scopes.
   */
  private Map<String, Map<String, Object>> scopeAlgoDefs          = Collections.emptyMap();
  private Map<String, Map<String, Object>> circleAlgoDefs         = Collections.emptyMap();
  private Map<String, Map<String, Object>> classificationAlgoDefs = Collections.emptyMap();
  
  
  // ------------------------------------------------------------------------
  // Resource registration

  public Employee addEmployee( String id, String name ) {
    Employee employee = new Employee( id, name );
    // Registers under the given id; getResource("Employee", id) and the context's address lookups
    // find it by that id.
    employees.put( id, employee );
    return employee;
  }

  public Employee getEmployee( String id ) {
    return employees.get( id );
  }

  public List<Employee> getAllEmployees() {
    // Returns a new list, so callers can change it without touching the registry.
    return new ArrayList<>( employees.values() );
  }

  
  public Project addProject( String id, String description ) {
    Project project = new Project( id, description );
    projects.put( id, project );
    return project;
  }
  
  public Project addSubProject( String id, String description, Project parent ) {
    // Registers the project first and then links it. The parent must not be null, because
    // parent.addSubProject is called on it and that call sets the new project's parent pointer.
    Project project = addProject( id, description );
    parent.addSubProject( project );
    return project;
  }

  public Project getProject( String id ) {
    return projects.get( id );
  }

  public List<Project> getAllProjects() {
    return new ArrayList<>( projects.values() );
  }

  
  public Job addJob( String id, String description, Project project, Employee employee ) {
    // The job is linked into its project's job list and also registered by id, so both the
    // project's "jobs" link and getJob find it. project must be non-null, because project.addJob
    // is called on it.
    Job job = new Job( id, description, project, employee );
    project.addJob( job );
    jobs.put( id, job );
    return job;
  }
  
  public Job getJob( String id ) {
    return jobs.get( id );
  }

  public List<Job> getAllJobs() {
    return new ArrayList<>( jobs.values() );
  }
  
  
  public Unit addUnit( String id, String description ) {
    Unit unit = new Unit( id, description );
    units.put( id, unit );
    return unit;
  }
  
  public Unit addSubUnit( String id, String description, Unit parent ) {
    // Same pattern as addSubProject: register the unit, then link it under the given non-null
    // parent.
    Unit unit = addUnit( id, description );
    parent.addSubUnit( unit );
    return unit;
  }

  public Unit getUnit( String id ) {
    return units.get( id );
  }

  public List<Unit> getAllUnits() {
    return new ArrayList<>( units.values() );
  }
  
  
  /**
   * Returns the resource of the given type and id, or null.
   */
  public Resource getResource( String type, String id ) {
    // Maps a type name to its registry. For example, ("Job", "j1") reads the jobs map, and an
    // unknown type such as "Task" gives null.
    switch( type ) {
      case "Project"  : return projects.get( id );
      case "Job"      : return jobs.get( id );
      case "Unit"     : return units.get( id );
      case "Employee" : return employees.get( id );
      default         : return null;
    }
  }
  
  
  // ------------------------------------------------------------------------
  // Test Rig links
  
  /**
   * Makes the given employee a manager of the given project.
   */
  public void addProjectManager( Project project, Employee manager ) {
    project.addManager( manager );
  }
  
  /**
   * Sets the given employee as the leader of the given project.
   */
  public void setProjectLeader( Project project, Employee leader ) {
    project.setProjectLeader( leader );
  }
  
  /**
   * Makes the given employee a manager of the given org unit.
   */
  public void addUnitManager( Unit unit, Employee manager ) {
    unit.addManager( manager );
  }
  
  /**
   * Makes the given employee a member of the given org unit.
   */
  public void addUnitMember( Unit unit, Employee member ) {
    unit.addMember( member );
  }
  
  
  // ------------------------------------------------------------------------
  // Algorithm definitions
  
  public void setScopeAlgoDefs( Map<String, Map<String, Object>> scopeAlgoDefs ) {
    // Stores the given map as is, without copying it; TestRigContext reads it again every time it
    // builds algorithms.
    this.scopeAlgoDefs = scopeAlgoDefs;
  }
  
  public void setCircleAlgoDefs( Map<String, Map<String, Object>> circleAlgoDefs ) {
    this.circleAlgoDefs = circleAlgoDefs;
  }
  
  public void setClassificationAlgoDefs( Map<String, Map<String, Object>> classificationAlgoDefs ) {
    this.classificationAlgoDefs = classificationAlgoDefs;
  }
  
  public Map<String, Map<String, Object>> getScopeAlgoDefs() {
    return scopeAlgoDefs;
  }
  
  public Map<String, Map<String, Object>> getCircleAlgoDefs() {
    return circleAlgoDefs;
  }
  
  public Map<String, Map<String, Object>> getClassificationAlgoDefs() {
    return classificationAlgoDefs;
  }
  
  
  // ------------------------------------------------------------------------
  // Assertions
  
  public void addAssertion( Assertion assertion ) {
    assertions.add( assertion );
  }
  
  public List<Assertion> getAssertions() {
    // A copy, so adding to the returned list does not add assertions to the rig.
    return new ArrayList<>( assertions );
  }
  
  
  // ------------------------------------------------------------------------

}
