package com.cyteto.argus;

import java.util.List;

/**
 * The host domain as the rules see it: fields and links of resources, the parent that the access
 * walk moves on to, and the named contexts that field references start from.
 */
public interface DomainContext {

    /**
     * Returns the value of the field, or null when the resource has no such field.
     */
    Object getField( Resource resource, String fieldName );

    /**
     * Returns the resource whose scopes decide when none of this resource's do, or null at the top.
     */
    Resource getScopeParent( Resource resource );

    /**
     * Returns the resources the link leads to; never null.
     */
    List<Resource> resolveLinks( Resource resource, String linkName );

    /**
     * Returns the resource a {@code $name} field reference starts from, or null for an unknown name.
     */
    Resource getNamedContext( String contextName );

}
