/*
 * Pairs a grant's id and description with the circle a principal must belong to and the access
 * level granted on a match; the getters return the stored references as given.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.Circle;
import com.cyteto.argus.Grant;

public class BaseGrant implements Grant {

  private final String id;
  private final String description;
  private final Circle circle;
  private final AccessLevel argusLevel;

  public BaseGrant(
    String id,
    String description,
    Circle circle,
    AccessLevel argusLevel
  ) {
    this.id = id;
    this.description = description;
    this.circle = circle;
    this.argusLevel = argusLevel;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public Circle getCircle() {
    return circle;
  }

  @Override
  public AccessLevel getAccessLevel() {
    return argusLevel;
  }

}
