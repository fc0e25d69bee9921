/*
 * Evaluates every assertion of a test rig in order. For each one it resolves the principal
 * employee and the resource from the rig, asks the manager for the access level, and stores the
 * result with the explanation lines. An unknown principal or resource stops the whole run with an
 * IllegalArgumentException, and results gathered up to that point are lost.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.ArgusManager;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.Resource;
import com.cyteto.argus.SimpleExplanation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs all assertions of a test rig against the given manager and context.
 */
public class TestRigRunner {

	public static List<AssertionResult> run( TestRig rig, ArgusManager manager, DomainContext context ) {

		List<AssertionResult> results = new ArrayList<>();

		for( Assertion assertion : rig.getAssertions() ) {

			Employee employee = rig.getEmployee( assertion.getPrincipalId() );
			if( employee == null ) {
				throw new IllegalArgumentException(
						"Assertion '" + assertion.getLabel() + "': unknown principal '"
						+ assertion.getPrincipalId() + "'" );
			}

			Resource resource = rig.getResource(
					assertion.getResourceType(), assertion.getResourceId() );
			if( resource == null ) {
				throw new IllegalArgumentException(
						"Assertion '" + assertion.getLabel() + "': unknown resource '"
						+ assertion.getResourceType() + ":" + assertion.getResourceId() + "'" );
			}

			// A fresh explanation per assertion keeps each result's lines separate from the
			// others.
			SimpleExplanation explanation = new SimpleExplanation();
			AccessLevel actual = manager.getAccessLevel(
					employee, resource, context, explanation, AccessLevel.NO_ACCESS );

			results.add( new AssertionResult( assertion, actual, explanation.getLines() ) );
		}

		return results;
	}

}
