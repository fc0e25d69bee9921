package com.cyteto.argus;

import java.util.List;

/**
 * Holds the scopes and circles and decides the access level of a principal on a resource.
 */
public interface ArgusManager {

    TypeMatcher getTypeMatcher();

    void setTypeMatcher( TypeMatcher typeMatcher );

    KindMatcher getKindMatcher();

    void setKindMatcher( KindMatcher kindMatcher );

    NameMatcher getNameMatcher();

    void setNameMatcher( NameMatcher nameMatcher );

    String getDefaultKind();

    void setDefaultKind( String kind );

    /**
     * Decides the level of the principal on the resource. The floor raises the result unless a
     * classification decided it; the explanation, when not null, receives the steps.
     */
    AccessLevel getAccessLevel( Principal principal, Resource resource, DomainContext context,
                                ExplanationContext explanation, AccessLevel floor );

    /**
     * Adds the scope, replacing one with the same id.
     */
    void addScope( Scope scope );

    Scope getScope( String scopeId );

    List<Scope> getAllScopes();

    void removeScope( String scopeId );

    /**
     * Adds the circle, replacing one with the same id.
     */
    void addCircle( Circle circle );

    Circle getCircle( String circleId );

    List<Circle> getAllCircles();

    void removeCircle( String circleId );

}
