/*
 * A Glazed Lists matcher editor that combines one free-text filter with per-key value filters.
 * After each change it tells listeners by firing a fresh CombinedMatcher. The text filter is a
 * TextMatcher, or null when there is no text. The property matcher is one instance kept for the
 * editor's lifetime, so value filters accumulate and are never cleared here.
 */
package unnamed;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.impl.filter.TextMatcher;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;

import java.util.Set;

public class TextFilterMatcherEditor<E> extends AbstractMatcherEditor<E> {
    private final TextFilterator<E> filterator;
    private final PropertyValueMatcher<E> propertyMatcher = new PropertyValueMatcher<E>();
    private TextMatcher<E> textMatcher = null;
    
    public TextFilterMatcherEditor(TextFilterator<E> filterator) {
        this.filterator = filterator;
    }

    public void setFilterText(String filterText) {
        // Don't want to update any listeners if neither the old nor the new filter have any text in them.
        if(textMatcher == null) {
           if(filterText == null || filterText.equals("")) {
               return;
           }
        } else if(textMatcher.getFilters()[0].equals(filterText)) {
            return;
        }

        // Null or empty text clears the text matcher, so CombinedMatcher skips the text check.
        if(filterText != null && !filterText.equals("")) {
            textMatcher = new TextMatcher<E>(new String[] {filterText}, filterator, 0);
        }
        else {
            textMatcher = null;
        }
        fireChanged(new CombinedMatcher<E>(textMatcher, propertyMatcher));
    }

    public void addValueFilter(String key, Set<String> values) {
        propertyMatcher.addAllowedValues(key, values);
        // Fires on every call, even when the key's values are unchanged.
        fireChanged(new CombinedMatcher<E>(textMatcher, propertyMatcher));
    }

    public void refresh() {
        // Re-fires the current combination unchanged, so listeners run matching again.
        fireChanged(new CombinedMatcher<E>(textMatcher, propertyMatcher));
    }
}
