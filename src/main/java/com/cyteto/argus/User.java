/*
 * Declares a user as an id plus a name.
 */
package com.cyteto.argus;

public interface User {

    String getId();

    String getName();

}
