package com.cyteto.argus;

/**
 * Pairs a peer group with the access level its members receive. The older form of
 * {@link Grant}, whose circle is the peer group.
 */
public interface AccessGrant extends Grant {

    String getId();

    String getDescription();

    PeerGroup getPeerGroup();

    @Override
    default Circle getCircle() {
        return getPeerGroup();
    }

    AccessLevel getAccessLevel();
}
