/*
 * Pairs an Assertion with the access level actually computed and the explanation lines gathered
 * for it. It decides pass or fail by comparing the two levels.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.AccessLevel;

import java.util.List;

// ----------------------------------------------------------------------------
public class AssertionResult {
  
  // -------------------------------------------------------------------------
  
  private final Assertion assertion;
  private final AccessLevel actual;
  /**
   * Stored as the given list reference, and getExplanationLines hands that same list back.
   */
  private final List<String> explanationLines;

  
  // -------------------------------------------------------------------------

  public AssertionResult( Assertion assertion
                        , AccessLevel actual
                        , List<String> explanationLines ) {
    
    this.assertion        = assertion;
    this.actual           = actual;
    this.explanationLines = explanationLines;
    
  }
  
 
  // -------------------------------------------------------------------------
  
  public Assertion getAssertion() { return assertion; }
  public AccessLevel getActual() { return actual; }
  public List<String> getExplanationLines() { return explanationLines; }
  
  /**
   * Compares with ==, so if both the expected and the actual level are null, the assertion counts
   * as passed.
   */
  public boolean passed() {
    return actual == assertion.getExpectedAccess();
  }

  
  // -------------------------------------------------------------------------
  
  @Override
  public String toString() {
    // Adds the actual level only on failure, for example "FAIL \"x\" [...] (actual: WRITE)".
    return (passed() ? "PASS" : "FAIL") + " " + assertion
         + (passed() ? "" : " (actual: " + actual + ")");
  }

  
  // -------------------------------------------------------------------------

}
