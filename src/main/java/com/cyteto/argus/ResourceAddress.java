/*
 * Holds a type plus an optional local id; parse splits "type/id" text, toString rebuilds that
 * text, and equals and hashCode compare the rebuilt text.
 */
package com.cyteto.argus;

public final class ResourceAddress {

    private final String type;
    private final String localId;


    public ResourceAddress( String type ) {
        this( type, null );
    }


    public ResourceAddress( String type, String localId ) {
        this.type = type;
        this.localId = localId;
    }


    public static ResourceAddress parse( String address ) {
        // Only the first slash splits, so "a/b/c" gives type "a" and id "b/c"; "a/" gives an empty
        // but non-null id, so isSpecific is true.
        int slashIndex = address.indexOf( '/' );
        if ( slashIndex >= 0 ) {
            return new ResourceAddress( address.substring( 0, slashIndex ),
                                        address.substring( slashIndex + 1 ) );
        } else {
            return new ResourceAddress( address );
        }
    }


    public String getType() {
        return type;
    }


    public String getLocalId() {
        return localId;
    }


    public boolean isSpecific() {
        return localId != null;
    }


    @Override
    public String toString() {
        return localId != null ? type + "/" + localId : type;
    }


    @Override
    public boolean equals( Object o ) {
        // Type "a/b" with no id equals type "a" with id "b", since both print "a/b".
        return o instanceof ResourceAddress && toString().equals( o.toString() );
    }


    @Override
    public int hashCode() {
        return toString().hashCode();
    }

}
