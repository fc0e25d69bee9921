package com.cyteto.argus.base;

import com.cyteto.argus.Circle;

/**
 * Holds the id and description of a circle; subclasses decide membership.
 */
public abstract class BaseCircle implements Circle {

  private final String id;
  private final String description;

  protected BaseCircle(String id, String description) {
    this.id = id;
    this.description = description;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getDescription() {
    return description;
  }

}
