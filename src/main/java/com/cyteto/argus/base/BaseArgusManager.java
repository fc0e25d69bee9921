package com.cyteto.argus.base;

import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.ArgusManager;
import com.cyteto.argus.Circle;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.ExplanationContext;
import com.cyteto.argus.Grant;
import com.cyteto.argus.KindMatcher;
import com.cyteto.argus.NameMatcher;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;
import com.cyteto.argus.Scope;
import com.cyteto.argus.TypeMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.pcollections.HashTreePMap;
import org.pcollections.PMap;

/**
 * Intended to be subclassed and extended by argus manager implementations.
 * BaseArgusManager factors out the parts that are the same for all
 * managers, for example the management of scopes and circles.
 */
public abstract class BaseArgusManager implements ArgusManager {

  /**
   * Persistent maps in atomic references. Writers swap in a new map, and readers take a snapshot
   * without locking, so one access check sees a single consistent set.
   */
  private final AtomicReference<PMap<String, Scope>> scopes = new AtomicReference<>(HashTreePMap.empty());
  private final AtomicReference<PMap<String, Circle>> circles = new AtomicReference<>(HashTreePMap.empty());

  /**
   * The matchers are copied onto declarative scopes and circles only when those are added.
   * Changing a matcher later does not reach scopes or circles already added.
   */
  private TypeMatcher typeMatcher;
  private KindMatcher kindMatcher;
  private NameMatcher nameMatcher;
  private String defaultKind;

  @Override
  public TypeMatcher getTypeMatcher() {
    return typeMatcher;
  }

  @Override
  public void setTypeMatcher(TypeMatcher tm) {
    this.typeMatcher = tm;
  }

  @Override
  public KindMatcher getKindMatcher() {
    return kindMatcher;
  }

  @Override
  public void setKindMatcher(KindMatcher km) {
    this.kindMatcher = km;
  }

  @Override
  public NameMatcher getNameMatcher() {
    return nameMatcher;
  }

  @Override
  public void setNameMatcher(NameMatcher nm) {
    this.nameMatcher = nm;
  }

  @Override
  public String getDefaultKind() {
    return defaultKind;
  }

  @Override
  public void setDefaultKind(String kind) {
    this.defaultKind = kind;
  }

  /**
   * Walks from the resource up through getScopeParent. The nearest resource where a regular grant
   * matches, or a classification applies, decides the result. The loop ends when the parent is
   * null.
   */
  @Override
  public AccessLevel getAccessLevel(Principal principal, Resource resource,
                                     DomainContext ctx, ExplanationContext expl,
                                     AccessLevel floor) {
    PMap<String, Scope> scopeMap = scopes.get();

    Resource current = resource;
    Optional<AccessLevel> collected = Optional.empty();
    // One-element arrays let the helper report flags back to this method.
    final boolean[] classificationApplied = { false };
    final boolean[] classificationAccessWithoutGrant = { false };

    while (current != null && !collected.isPresent()) {
      collected = collectGrantsForResource(
        principal, current, scopeMap, ctx, expl,
        classificationApplied, classificationAccessWithoutGrant
      );
      if (!collected.isPresent()) {
        current = ctx.getScopeParent(current);
      }
    }

    // If no resource on the chain decided anything, the result is NO_ACCESS before the floor
    // is considered.
    AccessLevel level = collected.orElse(AccessLevel.NO_ACCESS);

    // the floor only raises the result when no classification decided it
    if (!classificationApplied[0] && floor != null && floor.getLevel() > level.getLevel()) {
      level = floor;
    }

    // The caps are tested against the resource that decided, not necessarily the one requested.
    Resource scopeResource = current != null ? current : resource;
    // Caps run only after a regular grant decided, and also lower a level raised by the floor.
    // Example: WRITE from a regular grant, with a classification whose best matching grant is READ,
    // gives READ. If that classification has no matching grant, the result is NO_ACCESS.
    if (collected.isPresent() && !classificationApplied[0]) {
      level = applyClassificationCaps(
        level, principal, scopeResource, scopeMap, ctx, expl
      );
    }

    if (expl != null) {
      expl.result(level);
    }
    return level;
  }

  /**
   * Collects grants for a single resource according to Safe Defaults:
   * 1. Regular scopes: highest grant wins.
   * 2. Classification scopes: only consulted when no regular scope granted.
   */
  private Optional<AccessLevel> collectGrantsForResource(
    Principal principal, Resource resource,
    PMap<String, Scope> scopeMap,
    DomainContext ctx, ExplanationContext expl,
    boolean[] classificationApplied,
    boolean[] classificationAccessWithoutGrant
  ) {
    // Any matching grant, even one at NO_ACCESS, counts as a decision and stops the walk to the
    // parent.
    AccessLevel regular = AccessLevel.NO_ACCESS;
    boolean hasRegularGrant = false;

    // Iteration follows hash order. The maximum does not depend on it, but the order of
    // explanation lines does.
    for (Scope scope : scopeMap.values()) {
      if (scope.isClassification()) continue;
      boolean inScope = scope.isMember(resource, ctx, expl);
      if (expl != null) {
        expl.scopeTested(scope, resource, inScope);
      }
      if (!inScope) continue;
      for (Grant grant : scope.getGrants()) {
        boolean matched = grant.getCircle().isMember(
          principal, resource, ctx, expl, 0
        );
        if (expl != null) {
          expl.grantTested(grant, principal, resource, matched);
        }
        if (matched) {
          hasRegularGrant = true;
          if (grant.getAccessLevel().getLevel() > regular.getLevel()) {
            regular = grant.getAccessLevel();
          }
        }
      }
    }

    if (hasRegularGrant) {
      return Optional.of(regular);
    }

    boolean hasClassification = false;
    AccessLevel highest = null;

    for (Scope scope : scopeMap.values()) {
      if (!scope.isClassification()) continue;
      boolean inScope = scope.isMember(resource, ctx, expl);
      if (expl != null) {
        expl.scopeTested(scope, resource, inScope);
      }
      if (!inScope) continue;
      hasClassification = true;
      for (Grant grant : scope.getGrants()) {
        boolean matched = grant.getCircle().isMember(
          principal, resource, ctx, expl, 0
        );
        if (expl != null) {
          expl.grantTested(grant, principal, resource, matched);
        }
        if (matched && (highest == null || grant.getAccessLevel().getLevel() > highest.getLevel())) {
          highest = grant.getAccessLevel();
        }
      }
    }

    // No covering classification here, so the caller moves on to the parent.
    if (!hasClassification) {
      return Optional.empty();
    }

    // A covering classification decides even with no matching grant: the result is NO_ACCESS and
    // the walk stops.
    classificationApplied[0] = true;
    if (highest == null) {
      classificationAccessWithoutGrant[0] = true;
    }

    return Optional.of(highest != null ? highest : AccessLevel.NO_ACCESS);
  }

  /**
   * Caps the given level by every classification scope the resource is in:
   * the level is lowered to the highest matching grant of that scope,
   * or to NO_ACCESS if none of its grants match.
   */
  private AccessLevel applyClassificationCaps(
    AccessLevel level, Principal principal, Resource resource,
    PMap<String, Scope> scopeMap,
    DomainContext ctx, ExplanationContext expl
  ) {
    for (Scope scope : scopeMap.values()) {
      if (!scope.isClassification()) continue;
      boolean inScope = scope.isMember(resource, ctx, expl);
      if (expl != null) {
        expl.scopeTested(scope, resource, inScope);
      }
      if (!inScope) continue;
      AccessLevel bestClassAccess = AccessLevel.NO_ACCESS;
      for (Grant grant : scope.getGrants()) {
        boolean matched = grant.getCircle().isMember(
          principal, resource, ctx, expl, 0
        );
        if (expl != null) {
          expl.grantTested(grant, principal, resource, matched);
        }
        if (matched && grant.getAccessLevel().getLevel() > bestClassAccess.getLevel()) {
          bestClassAccess = grant.getAccessLevel();
        }
      }
      // A cap only ever lowers the level. With several classifications the lowest one wins.
      // Example: WRITE with caps READ and NO_ACCESS gives NO_ACCESS.
      if (bestClassAccess.getLevel() < level.getLevel()) {
        level = bestClassAccess;
      }
    }
    return level;
  }

  @Override
  public void addScope(Scope scope) {
    // Only DeclarativeScope receives the current matchers. Other scope types are stored unchanged.
    if (scope instanceof DeclarativeScope) {
      DeclarativeScope ds = (DeclarativeScope) scope;
      ds.setTypeMatcher(typeMatcher);
      ds.setKindMatcher(kindMatcher);
      ds.setNameMatcher(nameMatcher);
    }
    // A scope with an existing id replaces the stored one.
    scopes.updateAndGet(m -> m.plus(scope.getId(), scope));
  }

  @Override
  public Scope getScope(String scopeId) {
    return scopes.get().get(scopeId);
  }

  @Override
  public List<Scope> getAllScopes() {
    // Returns a copy of the snapshot, so changing the list does not change the manager.
    return new ArrayList<>(scopes.get().values());
  }

  @Override
  public void removeScope(String scopeId) {
    scopes.updateAndGet(m -> m.minus(scopeId));
  }

  @Override
  public void addCircle(Circle circle) {
    // Circles receive only the type matcher.
    if (circle instanceof DeclarativeCircle) {
      DeclarativeCircle dc = (DeclarativeCircle) circle;
      dc.setTypeMatcher(typeMatcher);
    }
    circles.updateAndGet(m -> m.plus(circle.getId(), circle));
  }

  @Override
  public Circle getCircle(String circleId) {
    return circles.get().get(circleId);
  }

  @Override
  public List<Circle> getAllCircles() {
    return new ArrayList<>(circles.get().values());
  }

  @Override
  public void removeCircle(String circleId) {
    circles.updateAndGet(m -> m.minus(circleId));
  }

}
