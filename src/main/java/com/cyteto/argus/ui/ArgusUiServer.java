/*
 * Starts an embedded Tomcat on the given port, 8080 by default, with a single ArgusUiServlet built
 * from the rules file and the test rig file and mapped to every path. It then blocks the main
 * thread until the server shuts down.
 */
package com.cyteto.argus.ui;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts a Tomcat instance that serves the Argus UI.
 */
public class ArgusUiServer {

	public static void main( String[] args ) throws Exception {

		if( args.length < 2 ) {
			System.err.println( "Usage: ArgusUiServer <file.argus> <file.testrig> [port]" );
			System.exit( 1 );
		}

		File argusFile = new File( args[ 0 ] );
		File testFile  = new File( args[ 1 ] );
		// A non-numeric third argument throws NumberFormatException before anything starts.
		int  port      = args.length > 2 ? Integer.parseInt( args[ 2 ] ) : 8080;

		ArgusUiServlet servlet = new ArgusUiServlet( argusFile, testFile );

		Tomcat tomcat = new Tomcat();
		tomcat.setPort( port );
		tomcat.setBaseDir( "target/tomcat" );
		// Calling getConnector creates the default connector, so the port set above is actually
		// opened.
		tomcat.getConnector();

		// The root context uses the system temp directory as its document base.
		Context ctx = tomcat.addContext( "", new File( System.getProperty( "java.io.tmpdir" ) ).getAbsolutePath() );
		Tomcat.addServlet( ctx, "argus", servlet );
		ctx.addServletMappingDecoded( "/*", "argus" );

		tomcat.start();
		System.out.println( "Argus UI   →  http://localhost:" + port + "/" );
		System.out.println( "Rules      →  " + argusFile.getAbsolutePath() );
		System.out.println( "Test rig   →  " + testFile.getAbsolutePath() );

		tomcat.getServer().await();
	}

}
