package com.cyteto.argus;

/**
 * Receives the steps of one access decision as they happen, so they can be shown to a person.
 * A null value of a step marks a step without an outcome of its own.
 */
public interface ExplanationContext {

    void scopeTested( Scope scope, Resource resource, boolean inScope );

    void scopeMembershipStep( int depth, String label, String description, Boolean value );

    void grantTested( Grant grant, Principal principal, Resource resource, boolean matched );

    void circleStep( int depth, String label, String description, Boolean value );

    void openAccess();

    void result( AccessLevel level );

}
