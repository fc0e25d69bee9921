/*
 * A test-rig principal. Its id sets both getId and the address, and its list of units grows one
 * call at a time through the package-private addUnit rather than through the constructor.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.Principal;

import java.util.ArrayList;
import java.util.List;

// ----------------------------------------------------------------------------
/**
 * A test-rig employee: the principal whose access the assertions check.
 */
public class Employee implements Principal {


  // -------------------------------------------------------------------------

  private final String id;
  private final String name;
  
  /**
   * Filled through Unit.addMember, so it lists the units this employee is a direct member of.
   */
  private final List<Unit> units = new ArrayList<>();


  // -------------------------------------------------------------------------

  public Employee( String id, String name ) {
    this.id   = id;
    this.name = name;
  }


  // -------------------------------------------------------------------------
  
  @Override
  public String getId() { return id; }
  
  @Override
  public String getDisplayName() { return name; }
  
  /**
   * The address has the "Type/id" form, so an employee with id "7" has the address "Employee/7".
   */
  @Override
  public String getAddress() { return "Employee/" + id; }
  
  /**
   * Returns the field itself rather than a copy, so any change a caller makes to the list shows in
   * this employee.
   */
  public List<Unit> getUnits() { return units; }

  
  // -------------------------------------------------------------------------
  
  void addUnit( Unit unit ) {
    // Duplicates are kept. The same unit added twice is listed twice, and the list keeps the order
    // of the calls.
    units.add( unit );
  }

  
  // -------------------------------------------------------------------------
  
  @Override
  public String toString() {
    return "Employee(" + id + ", " + name + ")";
  }


  // -------------------------------------------------------------------------

}
