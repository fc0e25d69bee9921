package com.cyteto.argus;

import com.cyteto.argus.io.ArgusConfig;
import com.cyteto.argus.testrig.TestRig;
import com.cyteto.argus.testrig.TestRigLoader;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The example files as test data, and the matchers that read the type from an address.
 */
public final class Examples {

    public static final String ARGUS = "examples/example.argus";
    public static final String TESTRIG = "examples/example.testrig";

    public static final KindMatcher KINDS = resource -> ResourceAddress.parse( resource.getAddress() ).getType();
    public static final TypeMatcher TYPES = ( type, resource ) -> type.equals( KINDS.getKind( resource ) );
    public static final NameMatcher NAMES = Resource::getDisplayName;

    private Examples() {
    }

    /** Employees alice, bob, carol; projects web, merger (secret), due-diligence under merger; job pages. */
    public static TestRig rig() {
        try( InputStream in = new FileInputStream( TESTRIG ) ) {
            return TestRigLoader.load( in );
        }
        catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    public static ArgusManager build( String yaml ) {
        return ArgusConfig.load( new ByteArrayInputStream( yaml.getBytes( StandardCharsets.UTF_8 ) ) )
            .build( TYPES, KINDS, NAMES );
    }

}
