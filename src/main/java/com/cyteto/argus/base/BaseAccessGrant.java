/*
 * Plain holder pairing a peer group with the access level its members receive; all four fields are
 * final and set once in the constructor.
 */
package com.cyteto.argus.base;

import com.cyteto.argus.AccessGrant;
import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.PeerGroup;

public class BaseAccessGrant implements AccessGrant {

    private final String id;
    private final String description;
    /**
     * Through AccessGrant's default getCircle, this peer group also serves as the grant's circle.
     */
    private final PeerGroup peerGroup;
    /**
     * Returned unchanged by getAccessLevel.
     */
    private final AccessLevel argusLevel;

    public BaseAccessGrant(String id,
                           String description,
                           PeerGroup peerGroup,
                           AccessLevel argusLevel) {

        this.id = id;
        this.description = description;
        this.peerGroup = peerGroup;
        this.argusLevel = argusLevel;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public PeerGroup getPeerGroup() {
        return peerGroup;
    }

    @Override
    public AccessLevel getAccessLevel() {
        return argusLevel;
    }
}
