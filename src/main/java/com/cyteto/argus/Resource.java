package com.cyteto.argus;

/**
 * Anything access is decided on. Resources are told apart by their address, "Type/id", which the
 * domain contexts split to find the type.
 */
public interface Resource {

    String getDisplayName();

    String getAddress();

}
