/*
 * Accepts an item only when both the optional text matcher and the property-value matcher accept
 * it. The text matcher runs first, so a text mismatch skips the property check.
 */
package unnamed;

import ca.odell.glazedlists.matchers.Matcher;

public class CombinedMatcher<E> implements Matcher<E> {
    private final Matcher<? super E> baseMatcher;
    private final PropertyValueMatcher<? super E> filterMatcher;


    public CombinedMatcher(Matcher<? super E> baseMatcher, PropertyValueMatcher<? super E> filterMatcher) {
        this.baseMatcher = baseMatcher;
        this.filterMatcher = filterMatcher;
    }

    @Override
    public boolean matches(E item) {
        if (baseMatcher != null) { // null when there is no text filter
            if (!baseMatcher.matches(item)) return false;
        }
        // The property matcher has no null check, so it must always be supplied.
        return filterMatcher.matches(item);
    }

    
}
