/*
 * Checks that ResourceAddress.parse splits an address at its first slash into a type and a local
 * id. The address renders back unchanged and compares by value, and an address with no slash is a
 * bare type rather than a specific resource.
 */
package com.cyteto.argus;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ResourceAddressTest {

    @Test
    void parsesRendersAndCompares() {
        ResourceAddress doc = ResourceAddress.parse( "doc/a/b" );
        assertEquals( "doc", doc.getType() );
        assertEquals( "a/b", doc.getLocalId() );
        assertTrue( doc.isSpecific() );
        assertEquals( "doc/a/b", doc.toString() );
        assertEquals( new ResourceAddress( "doc", "a/b" ), doc );
        assertEquals( doc.hashCode(), new ResourceAddress( "doc", "a/b" ).hashCode() );

        ResourceAddress type = ResourceAddress.parse( "doc" );
        assertFalse( type.isSpecific() );
        assertEquals( "doc", type.toString() );
        assertNotEquals( type, doc );
        // A trailing slash still makes a specific address, with an empty local id.
        assertEquals( "", ResourceAddress.parse( "doc/" ).getLocalId() );
    }

}
