package com.cyteto.argus;

/**
 * How an {@link AccessTest} reaches its levels: from the classic floor alone, from the rules
 * alone, or from the rules raised by the floor.
 */
public enum ArgusMode {
    CLASSIC,
    ARGUS,
    COMBINE
}
