package com.cyteto.argus;

/**
 * Pairs a peer group with the access level its members receive.
 */
public interface AccessGrant {

    String getId();

    String getDescription();

    PeerGroup getPeerGroup();

    AccessLevel getAccessLevel();
}
