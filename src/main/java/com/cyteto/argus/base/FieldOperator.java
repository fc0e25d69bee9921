package com.cyteto.argus.base;

import java.util.Collection;

/**
 * Comparison operators for field checks in circle definition expressions.
 *
 * <p>Values are compared via their string form. The ordering operators parse both sides
 * as {@code Double} if possible and otherwise compare as strings.</p>
 */

public enum FieldOperator {

  /** Equal. Also matches a missing field if the value is the empty string. */
  EQUALS {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      // When the expected value is empty, null counts as the empty string.
      if ( "".equals( value ) ) {
        // A missing field is treated as an empty string
        return actualValue == null || actualValue.toString().isEmpty();
      }
      // The comparison uses toString. For example, Integer 5 equals "5", but Double 5.0 gives
      // "5.0" and does not equal "5".
      return actualValue != null && actualValue.toString().equals( value );
    }
  },
  /** Not equal. Also matches a missing field if the value is not the empty string. */
  NOT_EQUALS {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      if ( "".equals( value ) ) {
        // A missing field is treated as an empty string
        return actualValue != null && !actualValue.toString().isEmpty();
      }
      // A missing field is unequal to any non-empty value.
      return actualValue == null || !actualValue.toString().equals( value );
    }
  },
  /**
   * Less than. Parses both sides as {@code Double} if possible;
   * otherwise compares as strings.
   */
  LESS {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      return compare( actualValue, value ) < 0;
    }
  },
  /**
   * Less than or equal to. Parses both sides as {@code Double} if possible;
   * otherwise compares as strings.
   */
  LESS_OR_EQUAL {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      return compare( actualValue, value ) <= 0;
    }
  },
  /**
   * Greater than. Parses both sides as {@code Double} if possible;
   * otherwise compares as strings.
   */
  GREATER {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      return compare( actualValue, value ) > 0;
    }
  },
  /**
   * Greater than or equal to. Parses both sides as {@code Double} if possible;
   * otherwise compares as strings.
   */
  GREATER_OR_EQUAL {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      return compare( actualValue, value ) >= 0;
    }
  },
  /**
   * Prefix match: {@code actualValue.startsWith(value)} using string comparison. If it is not
   * a string, it is converted to a string.
   */
  STARTS_WITH {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      return actualValue != null && actualValue.toString().startsWith( value );
    }
  },
  /**
   * Suffix match: {@code actualValue.endsWith(value)} using string comparison. If it is not
   * a string, it is converted to a string.
   */
  ENDS_WITH {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      return actualValue != null && actualValue.toString().endsWith( value );
    }
  },
  /**
   * String containment: {@code actualValue.contains(value)} using string comparison. If it is not
   * a string, it is converted to a string.
   */
  CONTAINS_TEXT {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      return actualValue != null && actualValue.toString().contains( value );
    }
  },
  /**
   * Collection membership: {@code actualValue instanceof Collection
   * && actualValue contains an entry that is equal to value using string comparison}. Entries
   * that are not strings are converted to strings.
   */
  CONTAINS_ENTRY {
    @Override
    public boolean evaluate( Object actualValue, String value ) {
      // A value that is not a Collection never matches; this includes null and arrays.
      if ( !( actualValue instanceof Collection ) ) {
        return false;
      }
      Collection<?> actualCollection = (Collection<?>) actualValue;
      return actualCollection.stream()
          .map( entry -> entry == null ? null : entry.toString() )
          .anyMatch( actualEntry -> value.equals( actualEntry ) );
    }
  };

  public abstract boolean evaluate( Object actualValue, String value );

  private static int compare( Object actualValue, String value ) {
    // A missing field always sorts lowest, so LESS and LESS_OR_EQUAL accept it and GREATER never
    // does.
    if ( actualValue == null ) return -1;
    try {
      // When both sides parse as numbers, the comparison is numeric. For example, "10" vs "9"
      // gives 10 > 9, whereas the string comparison would put "10" before "9".
      return Double.compare(
          Double.parseDouble( actualValue.toString() ),
          Double.parseDouble( value )
      );
    } catch ( NumberFormatException e ) {
      // If either side fails to parse, the comparison falls back to lexicographic
      // String.compareTo.
      return actualValue.toString().compareTo( value );
    }
  }
}
