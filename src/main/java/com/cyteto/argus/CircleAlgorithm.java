package com.cyteto.argus;

/**
 * Decides in code whether a principal is in a circle for a resource. It is the algorithm of a
 * peer group under the name that circles use.
 */
public interface CircleAlgorithm extends PeerGroupAlgorithm {
}
