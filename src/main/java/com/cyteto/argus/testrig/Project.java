/*
 * Represents a project as a Resource node in a tree of sub-projects, with its jobs, managers,
 * optional leader, unit and a secret flag. TestRig builds the tree through the package-private
 * mutators. addSubProject sets both the child's parent and the parent's child list, so walks up
 * (getTop, the "parent" link) and walks down ("subProjects") see the same tree.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.Resource;

import java.util.ArrayList;
import java.util.List;

// ----------------------------------------------------------------------------
public class Project implements Resource {


  // -------------------------------------------------------------------------

  private final String id;
  private final String description;
  
  /**
   * The getters return these lists themselves, not copies, so changes made by a caller change the
   * project.
   */
  private final List<Project> subProjects = new ArrayList<>();
  private final List<Job> jobs = new ArrayList<>();
  private final List<Employee> managers = new ArrayList<>();
  
  /**
   * Set only by a parent's addSubProject; stays null for a top-level project.
   */
  private Project parent;
  private Employee projectLeader;

  private boolean secret;
  
  private Unit unit;
  
  
  // -------------------------------------------------------------------------

  public Project( String id, String description ) {
    this.id = id;
    this.description = description;
  }


  // -------------------------------------------------------------------------
  
  public String getType() { return "Project"; }
  
  public String getId() { return id; }
  
  @Override
  public String getDisplayName() { return description; }
  
  @Override
  public String getAddress() { return "Project/" + id; }
  
  public String getDescription() { return description; }
  public Project getParent() { return parent; }
  /**
   * TestRigContext.resolveLinks copies this list before returning it to its callers.
   */
  public List<Project> getSubProjects() { return subProjects; }
  public List<Job> getJobs() { return jobs; }
  public List<Employee> getManagers() { return managers; }
  public Employee getProjectLeader() { return projectLeader; }
  public boolean isSecret() { return secret; }
  public void setSecret( boolean secret ) { this.secret = secret; }
  public Unit getUnit() { return unit; }
  public void setUnit( Unit unit ) { this.unit = unit; }
  
  /**
   * Only the key "secret" is recognised; every other key reads as false. The walkUpCheckProp scope
   * algorithm uses this to test a named property.
   */
  public boolean getProperty(String key) {
    if( "secret".equals( key ) ) {
      return secret;
    }
    return false;
  }
    
  /**
   * Walks up the parent chain from this project until an ancestor with
   * no parent is found, and returns it.
   */
  public Project getTop() {
    // Follows parent links from this project. For p3 whose parent is p2 whose parent is p1, it
    // returns p1; a project without a parent returns itself.
    Project current = this;
    while( current.parent != null ) {
      current = current.parent;
    }
    return current;
  }

  
  // -------------------------------------------------------------------------
  
  void addSubProject( Project subProject ) {
    // Sets the back-pointer before adding the child, so a project added this way always has parent
    // set to the project whose list holds it.
    subProject.parent = this;
    subProjects.add( subProject );
  }
  
  void addJob( Job job ) {
    jobs.add( job );
  }

  void addManager( Employee employee ) {
    managers.add( employee );
  }

  void setProjectLeader( Employee employee ) {
    this.projectLeader = employee;
  }

  
  // -------------------------------------------------------------------------
  
  @Override
  public String toString() {
    return "Project(" + id + ", " + description + ")";
  }


  // -------------------------------------------------------------------------

}
