package com.cyteto.argus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines a comprehensive access audit: a collection of {@link AccessTest}s
 * that together validate the access configuration across multiple principals
 * and resources. Evaluated via {@link #evaluate(ArgusManager, DomainContext)}
 * to produce an {@link AccessAuditResult}.
 */
public class AccessAudit {

    private final String description;
    private final List<AccessTest> tests;

    public AccessAudit( String description, List<AccessTest> tests ) {
        this.description = description;
        // The list is wrapped, not copied, so later changes the caller makes to it still show
        // through this read-only view.
        this.tests = Collections.unmodifiableList( tests );
    }

    public String getDescription() {
        return description;
    }

    public List<AccessTest> getTests() {
        return tests;
    }

    /**
     * Evaluates all tests in this audit and returns the combined result.
     *
     * @param manager the argus manager used to evaluate access
     * @param context the domain context for policy evaluation
     * @return the audit result containing all evaluated test results
     */
    public AccessAuditResult evaluate( ArgusManager manager, DomainContext context ) {
        // One result per test, kept in test order. An empty test list gives an empty result, which
        // allPassed then reports as passed.
        List<AccessTestResult> results = new ArrayList<>();
        for( AccessTest accessTest : tests ) {
            results.add( accessTest.evaluate( manager, context ) );
        }
        return new AccessAuditResult( description, results );
    }

}
