/*
 * Renders access-check callbacks as indented text lines and tracks which grant or classification
 * decided the result. A scope stays pending until the next scopeTested or result call, because its
 * header marker ([+], [ ] or [!]) depends on grants reported after it. flushPendingScope then
 * writes the header and its buffered content together. Membership steps arrive before the
 * scopeTested call they belong to, and circle steps arrive before their grantTested call, so both
 * are buffered and attached on those calls. getArgusDetail and getArgusGrantLevel summarize the
 * state gathered along the way.
 */
package com.cyteto.argus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleExplanation implements ExplanationContext {

  private final List<String> lines = new ArrayList<>();

  /**
   * Steps from circle evaluation wait here until grantTested attaches them below the grant line.
   */
  private final List<String> pendingCircleSteps = new ArrayList<>();
  /**
   * Membership steps are reported before their scope's scopeTested call, so they wait here and are
   * moved under that scope's header there.
   */
  private final List<String> pendingScopeMembershipSteps = new ArrayList<>();
  private String pendingScopeHeader = null;
  private String pendingScopeId = null;
  private boolean pendingScopeInScope = false;
  private boolean pendingScopeIsClassification = false;
  private boolean pendingScopeGrantMatched = false;
  private final List<String> pendingScopeContent = new ArrayList<>();

  private boolean openAccess = false;

  /**
   * These stay set after a flush, so grantTested can tell which kind of scope the current grant
   * belongs to.
   */
  private String currentScopeId = null;
  private boolean currentScopeIsClassification = false;
  private AccessLevel highestGrantLevel = AccessLevel.NO_ACCESS;
  private String highestGrantDetail = null;
  /**
   * Each flushed classification scope that holds the resource without a matching grant overwrites
   * this, and it outranks every grant detail below.
   */
  private String classificationVetoId = null;
  private String classificationGrantDetail = null;
  private AccessLevel classificationGrantLevel = null;
  private String classificationGrantScopeId = null;

  /**
   * Marker rules: a scope not in scope gives [ ]. A regular scope in scope gives [+] if a grant
   * matched, else [ ]. A classification scope in scope gives [+] or [!]. Nothing happens when no
   * scope is pending, so repeated calls add nothing.
   */
  private void flushPendingScope() {
    if (pendingScopeHeader == null) return;
    String marker;
    if (!pendingScopeInScope) {
      marker = "[ ]";
    } else if (!pendingScopeIsClassification) {
      marker = pendingScopeGrantMatched ? "[+]" : "[ ]";
    } else {
      marker = pendingScopeGrantMatched ? "[+]" : "[!]";
    }
    if (pendingScopeIsClassification && pendingScopeInScope && !pendingScopeGrantMatched) {
      classificationVetoId = pendingScopeId;
    }
    lines.add(marker + pendingScopeHeader);
    lines.addAll(pendingScopeContent);
    pendingScopeHeader = null;
    pendingScopeId = null;
    pendingScopeContent.clear();
    pendingScopeGrantMatched = false;
  }

  @Override
  public void scopeTested(Scope scope, Resource resource, boolean inScope) {
    // Flushing first writes the previous scope's header and grants before this scope replaces the
    // pending fields.
    flushPendingScope();
    String cls = scope.getClassification() != null ? scope.getClassification() : "scope";
    pendingScopeHeader = " " + cls + " '" + scope.getId()
      + "' — resource '" + resource.getDisplayName()
      + "' " + (inScope ? "in scope" : "not in scope");
    pendingScopeId = scope.getId();
    pendingScopeInScope = inScope;
    pendingScopeIsClassification = scope.isClassification();
    currentScopeId = scope.getId();
    currentScopeIsClassification = scope.isClassification();
    for (String step : pendingScopeMembershipSteps) {
      pendingScopeContent.add("  " + step);
    }
    pendingScopeMembershipSteps.clear();
  }

  @Override
  public void scopeMembershipStep(int depth, String label, String description, Boolean value) {
    // A null value marks a step with no boolean outcome, shown as (→).
    String marker = value == null ? "  (→)" : value ? "  [+]" : "  [ ]";
    String indent = "    " + "  ".repeat(Math.max(0, depth));
    pendingScopeMembershipSteps.add(indent + marker + " " + label + ": " + description);
  }

  @Override
  public void grantTested(Grant grant, Principal principal, Resource resource, boolean matched) {
    pendingScopeContent.add("    " + (matched ? "[+]" : "[ ]")
      + " grant '" + grant.getId() + "' (" + grant.getAccessLevel() + ")"
      + " — principal '" + principal.getDisplayName() + "'"
      + " " + (matched ? "matched" : "not matched")
      + " circle '" + grant.getCircle().getId() + "'");
    if (matched) {
      pendingScopeContent.addAll(pendingCircleSteps);
    } else {
      for (String step : pendingCircleSteps) {
        // Steps under a failed grant all show [ ]: the first [+] after leading spaces and any (→)
        // are rewritten, so '      [+] a: b' becomes '      [ ] a: b'.
        pendingScopeContent.add(step.replaceFirst("(\\s*)\\[\\+\\]", "$1[ ]").replace("(→)", "[ ]"));
      }
    }
    pendingCircleSteps.clear();
    if (matched) {
      pendingScopeGrantMatched = true;
      // A matching classification grant replaces any earlier one, while regular grants keep only
      // the highest level seen.
      if (currentScopeIsClassification) {
        classificationGrantDetail = grant.getId() + " (" + grant.getAccessLevel() + ")";
        classificationGrantLevel = grant.getAccessLevel();
        classificationGrantScopeId = currentScopeId;
      } else if (grant.getAccessLevel().getLevel() > highestGrantLevel.getLevel()) {
        highestGrantLevel = grant.getAccessLevel();
        highestGrantDetail = grant.getId() + " (" + grant.getAccessLevel() + ")";
      }
    }
  }

  @Override
  public void openAccess() {
    openAccess = true;
  }

  @Override
  public void result(AccessLevel level) {
    // Flushing here makes the last tested scope appear before the result line.
    flushPendingScope();
    lines.add("=> " + level);
  }

  @Override
  public void circleStep(int depth, String label, String description, Boolean value) {
    String marker = value == null ? "  (→)" : value ? "  [+]" : "  [ ]";
    // Six spaces plus two per depth place circle steps under their grant line. Depth 1 gives eight
    // spaces before the marker, and a negative depth counts as 0.
    String indent = "      " + "  ".repeat(Math.max(0, depth));
    pendingCircleSteps.add(indent + marker + " " + label + ": " + description);
  }

  /**
   * Precedence: open access first, then a classification veto, then a classification grant with
   * its scope id, then the highest regular grant. The result is empty when nothing matched.
   */
  public String getArgusDetail() {
    if (openAccess) return "(open access)";
    if (classificationVetoId != null) return "[!] " + classificationVetoId;
    if (classificationGrantDetail != null) return "[+] " + classificationGrantDetail + " [" + classificationGrantScopeId + "]";
    if (highestGrantDetail != null) return highestGrantDetail;
    return "";
  }

  public AccessLevel getArgusGrantLevel() {
    // A veto forces NO_ACCESS even if some grant matched. Otherwise a classification grant level
    // beats the highest regular level, which starts at NO_ACCESS.
    if (classificationVetoId != null) return AccessLevel.NO_ACCESS;
    if (classificationGrantLevel != null) return classificationGrantLevel;
    return highestGrantLevel;
  }

  public List<String> getLines() {
    return Collections.unmodifiableList(lines);
  }

  @Override
  public String toString() {
    return String.join("\n", lines);
  }

}
