/*
 * Holds the per-test results of an audit and renders them as HTML. The summary view counts passed
 * and failed entries for each test, skipping entries with no expected level. It then adds a totals
 * row with an overall verdict badge and appends each test's own summary. The detail view
 * concatenates each test's detail HTML. Both renderers can omit the outer html/body tags so the
 * output can be embedded in a larger page.
 */
package com.cyteto.argus;

import java.util.Collections;
import java.util.List;

public class AccessAuditResult {

    private final String description;
    private final List<AccessTestResult> results;

    AccessAuditResult( String description, List<AccessTestResult> results ) {
        this.description = description;
        this.results = Collections.unmodifiableList( results );
    }

    public String getDescription() {
        return description;
    }

    public List<AccessTestResult> getResults() {
        return results;
    }

    /**
     * True for an empty result list; a single failing test result makes the whole audit fail.
     */
    public boolean allPassed() {
        for( AccessTestResult r : results ) {
            if( !r.allPassed() ) return false;
        }
        return true;
    }

    public String toDetailHtml() {
        return toDetailHtml( true );
    }

    /**
     * Each test result is rendered with false so that only this method adds an html/body wrapper,
     * and only when includeHtmlTags is set.
     */
    public String toDetailHtml( boolean includeHtmlTags ) {
        StringBuilder sb = new StringBuilder();
        if( includeHtmlTags ) {
            sb.append( "<html><body style='font-family:monospace'>\n" );
        }
        for( AccessTestResult r : results ) {
            sb.append( r.toDetailHtml( false ) );
        }
        if( includeHtmlTags ) {
            sb.append( "</body></html>\n" );
        }
        return sb.toString();
    }

    public String toSummaryHtml() {
        return toSummaryHtml( true );
    }

    public String toSummaryHtml( boolean includeHtmlTags ) {
        StringBuilder sb = new StringBuilder();
        if( includeHtmlTags ) {
            sb.append( "<html><body style='font-family:monospace'>\n" );
        }

        sb.append( "<h2>Access audit &ldquo;" ).append( esc( description ) ).append( "&rdquo; &mdash; Summary</h2>\n" );
        sb.append( "<table border='1' cellpadding='4' cellspacing='0' style='border-collapse:collapse'>\n" );
        sb.append( "<tr><th>Description</th><th>Principal</th><th>Passed</th><th>Failed</th><th>Result</th></tr>\n" );

        int totalPassed = 0, totalFailed = 0;
        for( AccessTestResult r : results ) {
            int passed = 0, failed = 0;
            for( AccessTestResult.Entry e : r.getEntries() ) {
                // Entries with a null expected level count as neither passed nor failed, so a
                // row's two counts can add up to less than its number of entries.
                if( e.getExpected() != null ) {
                    if( e.passed() ) passed++;
                    else failed++;
                }
            }
            totalPassed += passed;
            totalFailed += failed;
            sb.append( "<tr>" );
            sb.append( "<td>" ).append( esc( r.getDescription() ) ).append( "</td>" );
            sb.append( "<td>" ).append( esc( r.getPrincipal().getDisplayName() ) ).append( "</td>" );
            sb.append( "<td>" ).append( passed ).append( "</td>" );
            sb.append( "<td>" ).append( failed ).append( "</td>" );
            sb.append( "<td>" ).append( AccessTestResult.reasonSpan( r.getFailReason() ) ).append( "</td>" );
            sb.append( "</tr>\n" );
        }

        sb.append( "<tr><td><strong>Total</strong></td><td></td>" );
        sb.append( "<td><strong>" ).append( totalPassed ).append( "</strong></td>" );
        sb.append( "<td><strong>" ).append( totalFailed ).append( "</strong></td>" );
        // The overall badge comes from allPassed(), which uses each test's own verdict, rather
        // than from the totals computed in the loop above.
        sb.append( "<td>" ).append( verdictSpan( allPassed(), "Audit passed", "Audit failed" ) ).append( "</td>" );
        sb.append( "</tr>\n" );

        sb.append( "</table>\n" );

        for( AccessTestResult r : results ) {
            sb.append( r.toSummaryHtml( false ) );
        }

        if( includeHtmlTags ) {
            sb.append( "</body></html>\n" );
        }
        return sb.toString();
    }

    /**
     * Returns a green pill when ok and a red one otherwise; the label is inserted without
     * escaping, so callers must pass text that is already valid HTML.
     */
    static String verdictSpan( boolean ok, String okLabel, String failLabel ) {
        String label = ok ? okLabel : failLabel;
        String bg = ok ? "#2e7d32" : "#c62828";
        return "<span style='background:" + bg + ";color:white;padding:2px 8px;border-radius:999px;font-weight:bold'>" + label + "</span>";
    }

    /**
     * Replaces & first so the entities produced for < and > are not escaped again; quotes are left
     * as is, so the result suits element text but not attribute values.
     */
    private static String esc( String s ) {
        return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }

}
