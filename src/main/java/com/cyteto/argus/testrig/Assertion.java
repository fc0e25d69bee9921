/*
 * Holds one expected outcome for a test scenario: the label, the principal id, the resource type
 * and id, and the access level that principal should have. It is immutable and is only read back
 * through getters. AssertionResult compares getExpectedAccess with the level actually computed.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.AccessLevel;

// ----------------------------------------------------------------------------
public class Assertion {
  
  // ------------------------------------------------------------------------

  private final String label;
  private final String principalId;
  private final String resourceType;
  private final String resourceId;
  /**
   * The level that AssertionResult.passed() compares against the computed level.
   */
  private final AccessLevel expectedAccess;
  
  
  // ------------------------------------------------------------------------
  
  public Assertion( String label
                  , String principalId
                  , String resourceType
                  , String resourceId
                  , AccessLevel expectedAccess ) {
    
    this.label          = label;
    this.principalId    = principalId;
    this.resourceType   = resourceType;
    this.resourceId     = resourceId;
    this.expectedAccess = expectedAccess;
    
  }
 

  // ------------------------------------------------------------------------

  public String getLabel() { return label; }
  public String getPrincipalId() { return principalId; }
  public String getResourceType() { return resourceType; }
  public String getResourceId() { return resourceId; }
  public AccessLevel getExpectedAccess() { return expectedAccess; }
  
  // ------------------------------------------------------------------------
  
  @Override
  public String toString() {
    // Produces, for example, "\"x\" [e1 → Project:p1 == WRITE]" for label x, principal e1,
    // resource Project p1 and level WRITE.
    return "\"" + label + "\" [" + principalId + " → " + resourceType + ":" + resourceId + " == " + expectedAccess + "]";
  }
  
  
  // ------------------------------------------------------------------------

}
