package com.cyteto.argus;

/**
 * Decides whether a resource is a member of a named entity type.
 *
 * Entity types are opaque strings in declarative scope rules.
 * The TypeMatcher bridges the gap to the host domain:
 * it answers "does this resource belong to the '{type}' entity set?"
 *
 * Example implementations:
 * <ul>
 *   <li>for an RDBMS: schema lookup on an annotation
 *   <li>for a filesystem: path prefix check
 *   <li>for tests: explicit allow-list
 * </ul>
 */
public interface TypeMatcher {

  /**
   * Returns true when the resource belongs to the entity set named by type, exactly as written in
   * the rule.
   */
  boolean matches(String type, Resource resource);

}
