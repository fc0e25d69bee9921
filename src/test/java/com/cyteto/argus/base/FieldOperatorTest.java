/*
 * Checks how FieldOperator compares a field value with a configured text. For EQUALS and
 * NOT_EQUALS a missing field equals the empty text. Ordering compares as numbers where both sides
 * parse as numbers. The text operators match prefixes, suffixes and substrings, and CONTAINS_ENTRY
 * matches an entry of a collection.
 */
package com.cyteto.argus.base;

import java.util.List;

import org.junit.jupiter.api.Test;

import static com.cyteto.argus.base.FieldOperator.*;
import static org.junit.jupiter.api.Assertions.*;

class FieldOperatorTest {

  @Test
  void emptyValueStandsForAMissingField() {
    assertTrue( EQUALS.evaluate( null, "" ) );
    assertFalse( EQUALS.evaluate( null, "x" ) );
    assertFalse( NOT_EQUALS.evaluate( null, "" ) );
    assertTrue( NOT_EQUALS.evaluate( null, "x" ) );
    assertTrue( EQUALS.evaluate( 5, "5" ) );
  }

  @Test
  void orderingIsNumericWhereBothSidesAreNumbers() {
    assertTrue( GREATER.evaluate( "10", "9" ) );
    // "9x" is not a number, so the comparison falls back to text order, where "10" sorts before
    // "9x".
    assertTrue( LESS.evaluate( "10", "9x" ) );
    assertTrue( GREATER_OR_EQUAL.evaluate( 2.0, "2" ) );
    assertTrue( LESS_OR_EQUAL.evaluate( null, "0" ) );
    assertFalse( GREATER.evaluate( null, "0" ) );
  }

  @Test
  void textAndEntryMatches() {
    assertTrue( STARTS_WITH.evaluate( "Website", "Web" ) );
    assertTrue( ENDS_WITH.evaluate( "Website", "site" ) );
    assertTrue( CONTAINS_TEXT.evaluate( "Website", "bsi" ) );
    // A missing field contains nothing, not even the empty text.
    assertFalse( CONTAINS_TEXT.evaluate( null, "" ) );
    assertTrue( CONTAINS_ENTRY.evaluate( List.of( 1, 2 ), "2" ) );
    // A plain value equal to the text does not match; CONTAINS_ENTRY needs a collection.
    assertFalse( CONTAINS_ENTRY.evaluate( "2", "2" ) );
  }

}
