package com.cyteto.argus;

/**
 * Gives the members of a circle an access level on the resources of the scope that holds it.
 */
public interface Grant {

    String getId();

    String getDescription();

    Circle getCircle();

    AccessLevel getAccessLevel();

}
