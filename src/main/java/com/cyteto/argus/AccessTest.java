package com.cyteto.argus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines a set of test cases for validating argus behavior:
 * for each item, the given principal is evaluated against the resource
 * and compared to the expected access level.
 */
public class AccessTest {

    /**
     * A single test item: a resource, the expected result levels,
     * and optional classic access control information.
     */
    public static class Item {
        private final Resource resource;
        private final AccessLevel expected;
        private final AccessLevel floor;
        private final String floorExplanation;
        private final boolean showClassic;

        public Item( Resource resource, AccessLevel expected, AccessLevel floor, String floorExplanation, boolean showClassic ) {
            this.resource = resource;
            this.expected = expected;
            // A null floor becomes NO_ACCESS, so in CLASSIC mode an item with no floor evaluates
            // to NO_ACCESS.
            this.floor = floor != null ? floor : AccessLevel.NO_ACCESS;
            this.floorExplanation = floorExplanation;
            this.showClassic = showClassic;
        }

        public Resource getResource() { return resource; }
        public AccessLevel getExpected() { return expected; }
        public AccessLevel getFloor() { return floor; }
        public String getFloorExplanation() { return floorExplanation; }
        public boolean isShowClassic() { return showClassic; }
    }

    private final String description;
    private final Principal principal;
    private final List<Item> items;
    private final ArgusMode mode;

    public AccessTest( String description, Principal principal, List<Item> items,
                       ArgusMode mode ) {
        this.description = description;
        this.principal = principal;
        // This is a view, not a copy: the caller's later changes to the list show through.
        this.items = Collections.unmodifiableList( items );
        this.mode = mode;
    }

    public String getDescription() {
        return description;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public List<Item> getItems() {
        return items;
    }

    public ArgusMode getMode() {
        return mode;
    }

    /**
     * Evaluates all items against the given manager.
     *
     * <p>The level of each item depends on the mode (COMBINE if none is set):</p>
     * <ol>
     *   <li>CLASSIC: the item's floor is used as is</li>
     *   <li>ARGUS: policies are evaluated without floor</li>
     *   <li>COMBINE: policies are evaluated with the item's floor</li>
     * </ol>
     *
     * @param manager the argus manager used to evaluate access
     * @param context the domain context for policy evaluation
     * @return the test result
     */
    public AccessTestResult evaluate( ArgusManager manager, DomainContext context ) {

        // The result records this resolved mode, never null.
        ArgusMode effectiveMode = mode != null ? mode : ArgusMode.COMBINE;

        List<AccessTestResult.Entry> entries = new ArrayList<>();
        KindMatcher kindMatcher = manager.getKindMatcher();
        NameMatcher nameMatcher = manager.getNameMatcher();
        String defaultKind = manager.getDefaultKind();
        for( Item item : items ) {
            // Matcher calls sit outside the try, so an exception thrown here aborts the whole test
            // rather than being recorded. The kind falls back to the default both when there is no
            // matcher and when the matcher returns null.
            String kind = kindMatcher != null ? kindMatcher.getKind( item.resource ) : null;
            if( kind == null ) {
                kind = defaultKind;
            }
            String name = nameMatcher != null ? nameMatcher.getName( item.resource ) : null;
            // A fresh explanation per item keeps lines from different resources apart. On failure
            // it keeps whatever was written before the exception.
            SimpleExplanation simpleExplanation = new SimpleExplanation();
            try {
                AccessLevel level;
                // CLASSIC never calls the manager, so the explanation stays empty.
                if( effectiveMode == ArgusMode.CLASSIC ) {
                    level = item.floor;
                }
                else {
                    // ARGUS passes NO_ACCESS as the floor, which means no floor is applied.
                    AccessLevel effectiveFloor = effectiveMode == ArgusMode.COMBINE ? item.floor : AccessLevel.NO_ACCESS;
                    level = manager.getAccessLevel( principal, item.resource, context, simpleExplanation, effectiveFloor );
                }
                entries.add( new AccessTestResult.Entry(
                    item.resource, kind, name, item.expected, level, item.floor, item.floorExplanation,
                    item.showClassic, simpleExplanation, null ) );
            }
            catch( Exception e ) {
                // A failing item is recorded with a null level and its exception, so the remaining
                // items are still evaluated.
                entries.add( new AccessTestResult.Entry( item.resource, kind, name, item.expected,
                                                         null, item.floor, item.floorExplanation,
                                                         item.showClassic, simpleExplanation, e ) );
            }
        }

        return new AccessTestResult( description, principal, effectiveMode, entries );
    }

}
