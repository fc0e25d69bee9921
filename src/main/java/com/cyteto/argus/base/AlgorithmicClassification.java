package com.cyteto.argus.base;

import com.cyteto.argus.AccessClassification;
import com.cyteto.argus.CircleAlgorithm;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;
import com.cyteto.argus.ScopeAlgorithm;

/**
 * An AccessClassification built from a ScopeAlgorithm (coverage)
 * and a CircleAlgorithm (clearance).
 *
 * Two-phase check: first containment via the coverage algorithm,
 * then clearance via the clearance algorithm.
 */
public class AlgorithmicClassification implements AccessClassification {

  private final String id;
  private final String description;
  private final ScopeAlgorithm coverage;
  private final CircleAlgorithm clearance;

  public AlgorithmicClassification(
    String id,
    String description,
    ScopeAlgorithm coverage,
    CircleAlgorithm clearance
  ) {
    this.id = id;
    this.description = description;
    this.coverage = coverage;
    this.clearance = clearance;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getDescription() {
    return description;
  }

  /**
   * Coverage depends on the resource alone. The principal plays no part in whether the
   * classification applies.
   */
  @Override
  public boolean coversResource(Resource r, DomainContext ctx) {
    return coverage.isMember(r, ctx);
  }

  @Override
  public boolean isCleared(Principal p, Resource r, DomainContext ctx) {
    return clearance.isMember(p, r, ctx);
  }

}
