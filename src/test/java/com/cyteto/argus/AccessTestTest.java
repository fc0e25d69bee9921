/*
 * Runs the three modes of AccessTest, and an audit and a report, against one manager built from
 * inline rules. The context answers null for every named context, so the broken circle's $nowhere
 * reference throws whenever the grant of the jobs scope is tested. The expectations rest on three
 * items. Web expects WRITE with a classic floor of READ. Due diligence expects READ with a floor
 * of READ. Pages expects NO_ACCESS with no floor.
 */
package com.cyteto.argus;

import com.cyteto.argus.testrig.TestRig;
import com.cyteto.argus.testrig.TestRigContext;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.cyteto.argus.AccessLevel.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Access tests, audits and reports for alice: manager of web, not of due-diligence; the rule of
 * the jobs scope names an unknown context and throws.
 */
class AccessTestTest {

    private final TestRig rig = Examples.rig();
    private final TestRigContext ctx = new TestRigContext( rig ) {
        // Because this returns null for every name, "$nowhere" is unknown, and the broken circle
        // fails with "Unknown field ref context '$nowhere'".
        @Override public Resource getNamedContext( String name ) { return null; }
    };
    private final ArgusManager manager = Examples.build( "circles:\n"
        + "  - {circle: managers, when-resource: {principal-in: managers}}\n"
        + "  - {circle: broken, when-resource: {field: $nowhere.x, op: EQUALS, value: y}}\n"
        + "scopes:\n"
        + "  - {scope: projects, when-resource: {kind: Project}, grants: [{grant: w, circle: managers, level: WRITE}]}\n"
        + "  - {scope: jobs, when-resource: {kind: Job}, grants: [{grant: r, circle: broken, level: READ}]}\n" );

    /**
     * The arguments are the resource, the expected level, the classic floor, the floor's
     * explanation and whether the classic level is shown. The report line "(classic: READ — web
     * ACL)" bears this order out.
     */
    private final AccessTest.Item web = new AccessTest.Item( rig.getProject( "web" ), WRITE, READ, "web ACL", true );
    private final AccessTest.Item dd = new AccessTest.Item( rig.getProject( "due-diligence" ), READ, READ, null, false );
    private final AccessTest.Item pages = new AccessTest.Item( rig.getJob( "pages" ), NO_ACCESS, null, null, false );

    /**
     * The description is the mode followed by " test", so a null mode gives "null test".
     */
    private AccessTestResult run( ArgusMode mode, AccessTest.Item... items ) {
        return new AccessTest( mode + " test", rig.getEmployee( "alice" ), List.of( items ), mode ).evaluate( manager, ctx );
    }

    /**
     * Levels come from the report, which leaves out items that threw. That is why an ARGUS run of
     * three items gives only two levels.
     */
    private static List<AccessLevel> levels( AccessTestResult r ) {
        return r.getReport().getEntries().stream().map( AccessReport.Entry::getLevel ).collect( Collectors.toList() );
    }

    private static List<Boolean> passes( AccessTestResult r ) {
        return r.getEntries().stream().map( AccessTestResult.Entry::passed ).collect( Collectors.toList() );
    }

    @Test
    void modesDecideTheLevelsAndEachItemPassesOrFails() {
        // CLASSIC uses the floors alone. Web gets READ against an expected WRITE and fails, due
        // diligence passes, and pages, with no floor, gets NO_ACCESS and passes.
        AccessTestResult classic = run( ArgusMode.CLASSIC, web, dd, pages );
        assertEquals( List.of( READ, READ, NO_ACCESS ), levels( classic ) );
        assertEquals( List.of( false, true, true ), passes( classic ) );
        assertEquals( "1 failed", classic.getFailReason() );

        // ARGUS uses the rules alone. Web gets WRITE through the managers grant. Due diligence
        // gets NO_ACCESS because alice is not one of its managers. Pages throws.
        AccessTestResult argus = run( ArgusMode.ARGUS, web, dd, pages );
        assertEquals( List.of( WRITE, NO_ACCESS ), levels( argus ) );
        assertEquals( List.of( true, false, false ), passes( argus ) );
        assertEquals( "1 failed, 1 threw", argus.getFailReason() );

        // A null mode shows as COMBINE in the summary. The rules decide web's WRITE, and the READ
        // floor raises due diligence from NO_ACCESS to READ.
        AccessTestResult combine = run( null, web, dd, pages );
        assertEquals( List.of( WRITE, READ ), levels( combine ) );
        assertEquals( List.of( true, true, false ), passes( combine ) );
        assertFalse( combine.allPassed() );
        // Without pages nothing throws, and both items match their expected levels.
        assertTrue( run( null, web, dd ).allPassed() );

        String summary = combine.toSummaryHtml( false );
        assertTrue( summary.contains( "mode COMBINE" ), summary );
        // The resource column and the name column both show "Website", and the kind column shows
        // Project.
        assertTrue( summary.contains( "<td>Website</td><td>Project</td><td>Website</td><td>WRITE</td><td>WRITE</td>" ), summary );
        assertTrue( summary.contains( "Unknown field ref context '$nowhere'" ), summary );
    }

    @Test
    void itemThatThrowsIsShownWithItsMessageInTheDetail() {
        // Only pages throws, so it appears after the report as a heading that carries the
        // exception in red.
        String detail = run( ArgusMode.COMBINE, web, pages ).toDetailHtml( true );
        assertTrue( detail.startsWith( "<html>" ) );
        assertTrue( detail.contains( "<em>Build the pages</em> &rarr; <span style='color:#c62828'>java.lang.IllegalArgumentException: Unknown field ref context '$nowhere'" ), detail );
        assertTrue( detail.contains( "[+] grant 'w' (WRITE)" ), detail );
    }

    @Test
    void auditTotalsTheTestsAndGivesTheVerdict() {
        // "combined" passes both items, while "rules only" fails due diligence with NO_ACCESS
        // against READ. That gives 3 passed and 1 failed, so the audit fails.
        AccessAudit audit = new AccessAudit( "alice", List.of(
            new AccessTest( "combined", rig.getEmployee( "alice" ), List.of( web, dd ), ArgusMode.COMBINE ),
            new AccessTest( "rules only", rig.getEmployee( "alice" ), List.of( web, dd ), ArgusMode.ARGUS ) ) );
        AccessAuditResult result = audit.evaluate( manager, ctx );
        assertFalse( result.allPassed() );
        String summary = result.toSummaryHtml();
        assertTrue( summary.contains( "<td><strong>3</strong></td><td><strong>1</strong></td>" ), summary );
        assertTrue( summary.contains( ">Audit failed<" ), summary );
        assertTrue( summary.contains( ">1 failed<" ), summary );
        assertTrue( result.toDetailHtml().contains( "rules only" ) );
    }

    @Test
    void reportShowsEachEntryWithItsExplanationLines() {
        AccessReport report = run( ArgusMode.COMBINE, web, dd ).getReport();
        String text = report.toText();
        assertTrue( text.startsWith( "Access report for principal 'Alice'" ), text );
        assertTrue( text.contains( "Website  =>  WRITE  (classic: READ — web ACL)\n" ), text );
        assertTrue( text.contains( "  [+] grant 'w' (WRITE) — principal 'Alice' matched circle 'managers'\n" ), text );
        assertTrue( text.contains( "Due diligence  =>  READ\n" ), text );
        // The WRITE badge uses the text colour that AccessLevel gives it, "#fff".
        String html = AccessReport.toHtml( List.of( report ) );
        assertTrue( html.contains( "color:#fff;padding:2px 10px;border-radius:999px;font-weight:bold'>WRITE</span>" ), html );
    }

}
