/*
 * Holds the id, description, grant list and classification label shared by scopes, and leaves
 * membership testing to subclasses. The varargs grants are copied into a mutable list. addGrant
 * extends that list, and getGrants returns it directly, so callers see and can change the same
 * list.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.DomainContext;
import com.cyteto.argus.Grant;
import com.cyteto.argus.Resource;
import com.cyteto.argus.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseScope implements Scope {

  private final String id;
  private final String description;
  private final List<Grant> grants;
  private String classification;

  protected BaseScope(String id, String description, Grant... grants) {
    this.id = id;
    this.description = description;
    this.grants = new ArrayList<>(Arrays.asList(grants));
  }

  /**
   * Returns this so that calls can be chained, for example with setClassification.
   */
  public BaseScope addGrant(Grant grant) {
    grants.add(grant);
    return this;
  }

  public BaseScope setClassification(String classification) {
    this.classification = classification;
    return this;
  }

  /** @deprecated Use {@link #setClassification(String)} instead. */
  @Deprecated
  public BaseScope setClassification(boolean classification) {
    // The boolean form maps true to the label CLASSIFIED and false to Scope.NONE.
    this.classification = classification ? "CLASSIFIED" : Scope.NONE;
    return this;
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
  public String getClassification() {
    return classification;
  }

  @Override
  public List<Grant> getGrants() {
    return grants;
  }

  @Override
  public abstract boolean isMember(Resource r, DomainContext ctx);

}
