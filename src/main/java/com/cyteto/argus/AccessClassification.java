/*
 * Decides which resources a classification covers and who is cleared.
 */
package com.cyteto.argus;

public interface AccessClassification {

    String getId();

    String getDescription();

    boolean coversResource( Resource resource, DomainContext context );

    boolean isCleared( Principal principal, Resource resource, DomainContext context );

}
