package com.cyteto.argus;

/**
 * Tells the name of a resource, which the {@code name} node of scope rules compares.
 */
public interface NameMatcher {

    String getName( Resource resource );

}
