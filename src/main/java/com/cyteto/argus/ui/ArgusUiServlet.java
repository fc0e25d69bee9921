/*
 * Answers each GET by building a new manager and loading the .argus rules into it. It then loads
 * the test rig from its file, adds the rig's classification scopes and runs every assertion. The
 * page it writes has one pass or fail card per assertion, with that assertion's explanation lines,
 * followed by the rendered rules. Apart from the two file paths, nothing is kept between requests.
 */
package com.cyteto.argus.ui;

import com.cyteto.argus.ResourceAddress;
import com.cyteto.argus.base.BaseArgusManager;
import com.cyteto.argus.io.ArgusIO;
import com.cyteto.argus.testrig.AssertionResult;
import com.cyteto.argus.testrig.TestRig;
import com.cyteto.argus.testrig.TestRigContext;
import com.cyteto.argus.testrig.TestRigLoader;
import com.cyteto.argus.testrig.TestRigRunner;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * Serves one page: the results of the test rig's assertions, then the rules as
 * {@link ArgusHtmlReport} renders them. Both files are read afresh on each request, so an edit
 * shows on reload.
 */
public class ArgusUiServlet extends HttpServlet {

	private final File argusFile;
	private final File testFile;

	public ArgusUiServlet( File argusFile, File testFile ) {
		this.argusFile = argusFile;
		this.testFile  = testFile;
	}

	@Override
	protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws IOException {

		// Types and kinds are read from the address, as the rig's resources are "Type/id".
		BaseArgusManager manager = new BaseArgusManager() {};
		// Types match by exact, case-sensitive equality. The kind matcher returns that same type
		// string, so here a kind node and a type node with the same name match the same resources.
		manager.setTypeMatcher( ( type, resource ) -> type.equals( ResourceAddress.parse( resource.getAddress() ).getType() ) );
		manager.setKindMatcher( resource -> ResourceAddress.parse( resource.getAddress() ).getType() );
		// If the file cannot be read, the IOException goes out of doGet to the servlet container,
		// and no page is written.
		ArgusIO.importFrom( argusFile, manager );

		TestRig rig;
		// The try-with-resources block closes the rig stream even when the loader throws.
		try( InputStream in = new FileInputStream( testFile ) ) {
			rig = TestRigLoader.load( in );
		}
		TestRigContext context = new TestRigContext( rig );
		// This runs after the import, and addScope replaces a scope with the same id. So a rig
		// classification scope overrides a file scope that has its id.
		context.getClassificationScopes().forEach( manager::addScope );
		// The run comes after all scopes are added, so the assertions see the file's rules and the
		// rig's classifications together.
		List<AssertionResult> results = TestRigRunner.run( rig, manager, context );

		// The content type and encoding are set before getWriter, so the writer encodes the page
		// as UTF-8.
		resp.setContentType( "text/html" );
		resp.setCharacterEncoding( "UTF-8" );
		PrintWriter out = resp.getWriter();
		ArgusHtmlReport.render( manager, argusFile.getName(), assertionsHtml( results ), out );
		out.flush();
	}

	private static String assertionsHtml( List<AssertionResult> results ) {

		// The failed count is the total minus the passed count. For example, 5 results with 3
		// passing read "3 passed · 2 failed".
		long passed = results.stream().filter( AssertionResult::passed ).count();
		StringBuilder sb = new StringBuilder();
		sb.append( "<h1>Test rig</h1>\n" );
		sb.append( "<p class='subtitle'>" ).append( passed ).append( " passed &middot; " )
				.append( results.size() - passed ).append( " failed</p>\n" );

		for( AssertionResult r : results ) {
			boolean ok = r.passed();
			sb.append( "<div class='detail-card'>\n" );
			sb.append( "  <div class='card-header'><div><strong style='color:" ).append( ok ? "#2e7d32" : "#c62828" )
					.append( "'>" ).append( ok ? "PASS" : "FAIL" ).append( "</strong> " )
					.append( ArgusHtmlReport.h( r.getAssertion().getLabel() ) ).append( "</div></div>\n" );
			sb.append( "  <div class='card-body'>\n" );
			// The principal id, the resource and the label are escaped with ArgusHtmlReport.h,
			// while the expected and actual levels are appended as they are.
			sb.append( "    <p class='desc'>" ).append( ArgusHtmlReport.h( r.getAssertion().getPrincipalId() ) ).append( " &rarr; " )
					.append( ArgusHtmlReport.h( r.getAssertion().getResourceType() + ":" + r.getAssertion().getResourceId() ) )
					.append( " &middot; expected " ).append( r.getAssertion().getExpectedAccess() )
					.append( " &middot; actual " ).append( r.getActual() ).append( "</p>\n" );
			// The lines are joined with newlines inside a pre block, so each explanation step
			// keeps its own line and its indentation.
			sb.append( "    <pre class='rule-block'>" ).append( ArgusHtmlReport.h( String.join( "\n", r.getExplanationLines() ) ) ).append( "</pre>\n" );
			sb.append( "  </div>\n" );
			sb.append( "</div>\n" );
		}
		// The rule separates the assertion cards from the rules that render appends after them.
		sb.append( "<hr>\n" );
		return sb.toString();
	}

}
