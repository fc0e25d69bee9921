package com.cyteto.argus;

/**
 * A resource that asks for access. Enumerated peer groups match it by id; rules match it by
 * address.
 */
public interface Principal extends Resource {

    String getId();

}
