/*
 * Checks the two ways the example Argus file is shown as HTML. ArgusHtmlReportMain writes a report
 * file from command-line arguments and exits with status 1 when they are bad. ArgusUiServlet runs
 * in an embedded Tomcat and renders the rig's assertion results and scope details on a GET. The
 * servlet test edits the rig file between two requests to show that it is read again each time.
 */
package com.cyteto.argus.ui;

import com.cyteto.argus.Examples;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ArgusUiTest {

	@TempDir
	Path dir;

	@Test
	void reportMainWritesTheReportOfAnArgusFile() throws Exception {
		// The file sits in a directory that does not exist yet, and the report is still expected
		// to appear there.
		File out = dir.resolve( "sub/report.html" ).toFile();
		ArgusHtmlReportMain.main( new String[] { Examples.ARGUS, out.getPath() } );
		String html = Files.readString( out.toPath() );
		assertTrue( html.contains( "<title>example</title>" ) );
		// The example file holds three circles and two scopes.
		assertTrue( html.contains( "3 circle(s) &middot; 2 scope(s)" ) );
		assertTrue( html.contains( "<pre class='rule-block'>principal-in: managers</pre>" ), html );
		assertTrue( html.contains( "<pre class='rule-block'>and:\n- kind: Project\n- field: description" ), html );
		assertTrue( html.contains( "<td><code>managers-write</code></td>" ) );
		assertTrue( html.contains( "font-size:.85em'>WRITE</span>" ) );
	}

	@Test
	void reportMainExitsWithStatusOneOnBadArguments() throws Exception {
		// Each case gives the text the output must contain, then the program arguments: a single
		// argument, or an input file that does not exist.
		String[][] cases = { { "Usage: ArgusHtmlReportMain", Examples.ARGUS }, { "Argus file not found", "missing.argus", "out.html" } };
		for( String[] c : cases ) {
			// Runs in a separate JVM on the test class path, because the exit status can only be
			// read from a process.
			ProcessBuilder pb = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp",
					System.getProperty( "java.class.path" ), ArgusHtmlReportMain.class.getName() );
			pb.command().addAll( List.of( c ).subList( 1, c.length ) );
			// Merging stderr into stdout lets a single read capture the usage or error text.
			Process p = pb.redirectErrorStream( true ).start();
			String output = new String( p.getInputStream().readAllBytes() );
			assertEquals( 1, p.waitFor(), output );
			assertTrue( output.contains( c[ 0 ] ), output );
		}
	}

	@Test
	void serverPageShowsTheAssertionsAndRulesReadAfreshOnEachRequest() throws Exception {
		Path rig = Files.copy( Path.of( Examples.TESTRIG ), dir.resolve( "rig.testrig" ) );
		Tomcat tomcat = new Tomcat();
		// Port 0 lets the system pick a free port, which the request below reads back from the
		// connector.
		tomcat.setPort( 0 );
		tomcat.setBaseDir( dir.resolve( "tomcat" ).toString() );
		// Creates the default connector, without which Tomcat accepts no requests.
		tomcat.getConnector();
		Context ctx = tomcat.addContext( "", dir.toString() );
		// The servlet gets the Argus file and the copied rig file, which is read again on later
		// requests.
		Tomcat.addServlet( ctx, "argus", new ArgusUiServlet( new File( Examples.ARGUS ), rig.toFile() ) );
		ctx.addServletMappingDecoded( "/*", "argus" );
		tomcat.start();
		try {
			HttpClient client = HttpClient.newHttpClient();
			HttpRequest get = HttpRequest.newBuilder( URI.create( "http://localhost:" + tomcat.getConnector().getLocalPort() + "/" ) ).build();
			String page = client.send( get, HttpResponse.BodyHandlers.ofString() ).body();
			assertTrue( page.contains( "6 passed &middot; 0 failed" ), page );
			assertTrue( page.contains( "PASS</strong> the secret classification caps a manager of the board" ), page );
			assertTrue( page.contains( "alice &rarr; Project:merger &middot; expected READ &middot; actual READ" ), page );
			assertTrue( page.contains( "=&gt; READ" ) );
			assertTrue( page.contains( "<h2>Scope Details</h2>" ) );

			// Raising the first WRITE expectation to DELETE makes that assertion fail on the next
			// request, with no server restart.
			Files.writeString( rig, Files.readString( rig ).replaceFirst( "access: WRITE", "access: DELETE" ) );
			page = client.send( get, HttpResponse.BodyHandlers.ofString() ).body();
			assertTrue( page.contains( "5 passed &middot; 1 failed" ), page );
			assertTrue( page.contains( "FAIL</strong> a manager writes her project" ), page );
		}
		finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}

}
