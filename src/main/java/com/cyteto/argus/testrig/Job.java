/*
 * Represents a job as a Resource that belongs to one project and one employee. Its address
 * "Job/<id>" is the form that TestRigContext splits back into a type and an id to find the job in
 * the TestRig.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.Resource;

// ----------------------------------------------------------------------------
public class Job implements Resource {


  // -------------------------------------------------------------------------

  private final String id;
  private final String description;
  private final Project project;
  private final Employee employee;


  // -------------------------------------------------------------------------

  public Job( String id, String description, Project project, Employee employee ) {
    
    this.id          = id;
    this.description = description;
    this.project     = project;
    this.employee    = employee;
    
  }


  // -------------------------------------------------------------------------
  
  public String getType() {
    // Matches the address prefix; TestRigContext finds the type by parsing the address, not by
    // calling this method.
    return "Job";
  }
  
  public String getId() {
    return id;
  }
  
  @Override
  public String getDisplayName() {
    return description;
  }

  @Override
  public String getAddress() {
    // Must stay "Job/" + id, because TestRigContext looks the job up again by the text after the
    // first slash.
    return "Job/" + id;
  }

  public String getDescription() { return description; }
  public Project getProject() { return project; }
  public Employee getEmployee() { return employee; }

  
  // -------------------------------------------------------------------------
  
  @Override
  public String toString() {
    return "Job(" + id + ", " + description + ")";
  }


  // -------------------------------------------------------------------------

}
