package com.cyteto.argus;

/**
 * Tells the kind of a resource, which the {@code kind} node of scope rules and the
 * {@code default-kind} compare by name. May return null for a resource of no known kind.
 */
public interface KindMatcher {

    String getKind( Resource resource );

}
