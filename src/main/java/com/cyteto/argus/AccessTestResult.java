package com.cyteto.argus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of {@link AccessTest#evaluate}: one entry per item, in item order, and the
 * {@link AccessReport} of their explanations.
 */
public class AccessTestResult {

    /**
     * The outcome of one item. An item that threw has a null level and keeps its exception.
     */
    public static class Entry {
        private final Resource resource;
        private final String kind;
        private final String name;
        private final AccessLevel expected;
        private final AccessLevel level;
        private final AccessLevel floor;
        private final String floorExplanation;
        private final boolean showClassic;
        private final SimpleExplanation explanation;
        private final Exception exception;

        Entry( Resource resource, String kind, String name, AccessLevel expected, AccessLevel level,
               AccessLevel floor, String floorExplanation, boolean showClassic,
               SimpleExplanation explanation, Exception exception ) {
            this.resource = resource;
            this.kind = kind;
            this.name = name;
            this.expected = expected;
            this.level = level;
            this.floor = floor;
            this.floorExplanation = floorExplanation;
            this.showClassic = showClassic;
            this.explanation = explanation;
            this.exception = exception;
        }

        public AccessLevel getExpected() { return expected; }

        /**
         * True when the item did not throw and its level is the expected one.
         */
        public boolean passed() {
            return exception == null && level == expected;
        }
    }

    private final String description;
    private final Principal principal;
    private final ArgusMode mode;
    private final List<Entry> entries;
    private final AccessReport report;

    /**
     * Package-private: instances come from AccessTest.evaluate.
     */
    AccessTestResult( String description, Principal principal, ArgusMode mode, List<Entry> entries ) {
        this.description = description;
        this.principal = principal;
        this.mode = mode;
        this.entries = Collections.unmodifiableList( entries );
        // Entries that threw have no level to report, so toDetailHtml shows them on their own.
        this.report = new AccessReport( principal );
        for( Entry e : entries ) {
            if( e.exception == null ) {
                report.add( e.resource, e.level, e.floor, e.floorExplanation, mode, e.showClassic, e.explanation );
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * The report of the entries that did not throw, with their explanation lines.
     */
    public AccessReport getReport() {
        return report;
    }

    /**
     * True when no entry threw and every entry with an expected level passed.
     */
    public boolean allPassed() {
        return getFailReason() == null;
    }

    /**
     * Returns null when all passed, else how many entries failed and how many threw.
     */
    public String getFailReason() {
        int failed = 0, threw = 0;
        for( Entry e : entries ) {
            if( e.exception != null ) threw++;
            else if( e.expected != null && !e.passed() ) failed++;
        }
        List<String> reasons = new ArrayList<>();
        if( failed > 0 ) reasons.add( failed + " failed" );
        if( threw > 0 ) reasons.add( threw + " threw" );
        return reasons.isEmpty() ? null : String.join( ", ", reasons );
    }

    /**
     * A green "passed" badge for a null reason, else the reason in red.
     */
    static String reasonSpan( String reason ) {
        return AccessAuditResult.verdictSpan( reason == null, "passed", esc( reason ) );
    }

    /**
     * The flag only controls the html/body wrapper, as in AccessAuditResult.
     */
    public String toSummaryHtml( boolean includeHtmlTags ) {
        StringBuilder sb = new StringBuilder();
        if( includeHtmlTags ) {
            sb.append( "<html><body style='font-family:monospace'>\n" );
        }
        sb.append( "<h3>Access test &ldquo;" ).append( esc( description ) ).append( "&rdquo; &mdash; principal <em>" )
          .append( esc( principal.getDisplayName() ) ).append( "</em>, mode " ).append( mode ).append( "</h3>\n" );
        sb.append( "<table border='1' cellpadding='4' cellspacing='0' style='border-collapse:collapse'>\n" );
        sb.append( "<tr><th>Resource</th><th>Kind</th><th>Name</th><th>Expected</th><th>Actual</th><th>Result</th></tr>\n" );
        for( Entry e : entries ) {
            sb.append( "<tr>" );
            sb.append( "<td>" ).append( esc( e.resource.getDisplayName() ) ).append( "</td>" );
            sb.append( "<td>" ).append( esc( e.kind ) ).append( "</td>" );
            sb.append( "<td>" ).append( esc( e.name ) ).append( "</td>" );
            sb.append( "<td>" ).append( e.expected != null ? e.expected : "" ).append( "</td>" );
            sb.append( "<td>" ).append( e.exception != null ? esc( e.exception.toString() ) : e.level ).append( "</td>" );
            // An entry with no expected level and no exception is shown but not judged.
            boolean judged = e.expected != null || e.exception != null;
            sb.append( "<td>" ).append( judged ? reasonSpan( e.passed() ? null : e.exception != null ? "threw" : "failed" ) : "" ).append( "</td>" );
            sb.append( "</tr>\n" );
        }
        sb.append( "</table>\n" );
        if( includeHtmlTags ) {
            sb.append( "</body></html>\n" );
        }
        return sb.toString();
    }

    /**
     * The report of the entries, then each entry that threw with its exception in place of a level.
     */
    public String toDetailHtml( boolean includeHtmlTags ) {
        StringBuilder sb = new StringBuilder();
        if( includeHtmlTags ) {
            sb.append( "<html><body style='font-family:monospace'>\n" );
        }
        sb.append( "<h2>Access test &ldquo;" ).append( esc( description ) ).append( "&rdquo; &mdash; Detail</h2>\n" );
        sb.append( report.toHtml( false ) );
        for( Entry e : entries ) {
            if( e.exception != null ) {
                sb.append( "<h3><em>" ).append( esc( e.resource.getDisplayName() ) ).append( "</em> &rarr; " )
                  .append( "<span style='color:#c62828'>" ).append( esc( e.exception.toString() ) ).append( "</span></h3>\n" );
            }
        }
        if( includeHtmlTags ) {
            sb.append( "</body></html>\n" );
        }
        return sb.toString();
    }

    /**
     * Like AccessAuditResult.esc, but null becomes "".
     */
    private static String esc( String s ) {
        return s == null ? "" : s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }

}
