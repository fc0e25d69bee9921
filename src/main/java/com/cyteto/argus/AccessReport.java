/*
 * Collects, for one principal, the access level computed for each resource, along with the classic
 * floor level and an explanation, and renders the list as plain text or HTML. Entries are appended
 * through add and keep that order in both renderings. The HTML renderer colours explanation lines
 * by their leading markers and greys out indented lines under a heading that starts with "[ ]". A
 * floor of NO_ACCESS is never shown. The static toHtml builds one page from several reports by
 * rendering each without its own html/body tags.
 */
package com.cyteto.argus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccessReport {

    private final Principal principal;
    /**
     * Filled only through add; getEntries wraps this list in a read-only view, so the view also
     * shows entries added later.
     */
    private final List<Entry> entries = new ArrayList<>();

    AccessReport( Principal principal ) {
        this.principal = principal;
    }

    /**
     * Package-private, so reports are filled only from within this package; Entry turns a null
     * floor into NO_ACCESS.
     */
    void add( Resource resource, AccessLevel level, AccessLevel floor,
              String floorExplanation, ArgusMode mode, boolean showClassic,
              SimpleExplanation explanation ) {
        entries.add( new Entry( resource, level, floor, floorExplanation, mode, showClassic, explanation ) );
    }

    public Principal getPrincipal() {
        return principal;
    }

    public List<Entry> getEntries() {
        return Collections.unmodifiableList( entries );
    }

    public String toText() {

        StringBuilder sb = new StringBuilder();
        sb.append( "Access report for principal '" ).append( principal.getDisplayName() ).append( "'\n" );
        for( int i = 0; i < 60; i++ ) sb.append( '=' );
        sb.append( "\n" );

        for( Entry e : entries ) {
            sb.append( "\n" );
            sb.append( e.resource.getDisplayName() ).append( "  =>  " ).append( e.level );
            // The classic level appears only when showClassic is set and the floor is above
            // NO_ACCESS; in ARGUS mode it is labelled display only.
            if( e.showClassic && e.floor != AccessLevel.NO_ACCESS ) {
                sb.append( "  (classic" ).append( e.mode == ArgusMode.ARGUS ? " [display only]" : "" ).append( ": " ).append( e.floor );
                if( e.floorExplanation != null ) {
                    sb.append( " — " ).append( e.floorExplanation );
                }
                sb.append( ")" );
            }
            sb.append( "\n" );
            for( String line : e.explanation.getLines() ) {
                sb.append( "  " ).append( line ).append( "\n" );
            }
        }

        return sb.toString();
    }

    /**
     * singleReport decides whether the html/body wrapper is added; the static toHtml passes false
     * so it can wrap several reports itself.
     */
    public String toHtml( boolean singleReport ) {

        StringBuilder sb = new StringBuilder();
        if( singleReport ) {
            sb.append( "<html><body style='font-family:monospace'>\n" );
        }
        sb.append( "<h2>Access report for principal <em>" ).append( esc( principal.getDisplayName() ) ).append( "</em></h2>\n" );

        for( Entry e : entries ) {
            sb.append( "<h3>" );
            sb.append( "<em>" ).append( esc( e.resource.getDisplayName() ) ).append( "</em>" );
            sb.append( " &rarr; " ).append( levelSpan( e.level ) );
            if( e.showClassic && e.floor != AccessLevel.NO_ACCESS ) {
                String modeLabel = e.mode == ArgusMode.ARGUS ? "classic (display only)" : "classic";
                sb.append( " &nbsp; <span style='color:#666;font-size:0.85em'>" ).append( modeLabel ).append( ": " );
                if( e.mode == ArgusMode.ARGUS ) sb.append( "<em>" );
                sb.append( levelSpan( e.floor ) );
                if( e.mode == ArgusMode.ARGUS ) sb.append( "</em>" );
                if( e.floorExplanation != null ) {
                    sb.append( " (" ).append( esc( e.floorExplanation ) ).append( ")" );
                }
                sb.append( "</span>" );
            }
            sb.append( "</h3>\n" );

            sb.append( "<pre>\n" );
            // The grey state carries across lines. It is reset at each heading, meaning a
            // non-empty line that does not start with a space, and applies to the indented lines
            // that follow. For example, "[ ] Policy X" greys its indented lines, and a later "[+]
            // Policy Y" sets grayed back to false.
            boolean grayed = false;
            for( String line : e.explanation.getLines() ) {
                // Empty lines are not headings, so they leave the current grey state unchanged.
                // Headings themselves always go through htmlLine.
                boolean isHeading = !line.isEmpty() && line.charAt( 0 ) != ' ';
                if( isHeading ) {
                    grayed = line.startsWith( "[ ]" );
                }
                sb.append( ( grayed && !isHeading ) ? htmlLineGray( line ) : htmlLine( line ) ).append( "\n" );
            }
            sb.append( "</pre>\n" );
        }
        if( singleReport ) {
            sb.append( "</body></html>\n" );
        }

        return sb.toString();
    }

    // -------------------------------------------------------------------------
    // Static helper: build a complete HTML page from a list of reports.

    public static String toHtml( List<AccessReport> reports ) {

        StringBuilder sb = new StringBuilder();
        sb.append( "<html><body style='font-family:monospace'>\n" );
        for( AccessReport report : reports ) {
            // Passing false suppresses each report's own wrapper, so the page has a single
            // html/body pair.
            sb.append( report.toHtml( false ) );
        }
        sb.append( "</body></html>\n" );
        return sb.toString();
    }

    // -------------------------------------------------------------------------
    // HTML helpers

    private static String htmlLineGray( String line ) {
        return "<span style='color:#999'>" + esc( line ) + "</span>";
    }

    /**
     * The colour depends on the first marker after the leading whitespace: [+] green, [!] red, [ ]
     * grey and (→) blue. A line starting with => is shown in bold; any other line is only escaped.
     */
    private static String htmlLine( String line ) {
        String esc = esc( line );
        // The text after the first "=>" is interpreted as an access level
        // name, and rendered with the matching badge + step. Exact match.
        String trimmed = line.replaceAll( "^\\s+", "" );
        if( trimmed.startsWith( "[+]" ) ) {
            return "<span style='color:#1a7f1a'>" + esc + "</span>";
        }
        if( trimmed.startsWith( "[!]" ) ) {
            return "<span style='color:#cc2222'>" + esc + "</span>";
        }
        if( trimmed.startsWith( "[ ]" ) ) {
            return "<span style='color:#999'>" + esc + "</span>";
        }
        if( trimmed.startsWith( "(→)" ) ) {
            return "<span style='color:#5588cc'>" + esc + "</span>";
        }
        if( trimmed.startsWith( "=>" ) ) {
            // The index is taken on the untrimmed line so the prefix keeps its indentation. For
            // example, "  => NO_ACCESS" gives the prefix "  =>" and the tail "NO_ACCESS".
            int idx = line.indexOf( "=>" );
            String prefix = esc( line.substring( 0, idx + 2 ) );
            String tail = line.substring( idx + 2 ).trim();
            try {
                AccessLevel lvl = AccessLevel.valueOf( tail );
                return "<strong>" + prefix + " " + levelSpan( lvl ) + "</strong>";
            }
            catch( IllegalArgumentException ignore ) {
                return "<strong>" + esc + "</strong>";
            }
        }
        return esc;
    }

    /**
     * Draws the level name as a pill in the level's own background and text colours, followed by a
     * grey pill showing getLevel(); nowrap keeps both pills on one line.
     */
    private static String levelSpan( AccessLevel lvl ) {
        return "<span style='white-space:nowrap'>" +
               "<span style='background:" + lvl.getColor() + ";color:" + lvl.getTextColor() + ";padding:2px 10px;border-radius:999px;font-weight:bold'>" + esc( lvl.name() ) + "</span>" +
               "&nbsp;<span style='background:#6c757d;color:#fff;padding:1px 7px;border-radius:999px;font-size:.8em'>" + lvl.getLevel() + "</span>" +
               "</span>";
    }

    /**
     * Same escaping as in the audit result: & is replaced first to avoid double escaping, and
     * quotes are not escaped.
     */
    private static String esc( String s ) {
        return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }

    public static class Entry {
        private final Resource resource;
        private final AccessLevel level;
        private final AccessLevel floor;
        private final String floorExplanation;
        private final ArgusMode mode;
        private final boolean showClassic;
        private final SimpleExplanation explanation;

        Entry( Resource resource, AccessLevel level, AccessLevel floor,
               String floorExplanation, ArgusMode mode, boolean showClassic,
               SimpleExplanation explanation ) {
            this.resource = resource;
            this.level = level;
            // Turning null into NO_ACCESS lets the renderers compare floor with != without a null
            // check, and means a missing floor is never displayed.
            this.floor = floor != null ? floor : AccessLevel.NO_ACCESS;
            this.floorExplanation = floorExplanation;
            this.mode = mode;
            this.showClassic = showClassic;
            this.explanation = explanation;
        }

        public Resource getResource() { return resource; }
        public AccessLevel getLevel() { return level; }
        public AccessLevel getFloor() { return floor; }
        public String getFloorExplanation() { return floorExplanation; }
        public ArgusMode getMode() { return mode; }
        public boolean isShowClassic() { return showClassic; }
        public SimpleExplanation getExplanation() { return explanation; }
    }

}
