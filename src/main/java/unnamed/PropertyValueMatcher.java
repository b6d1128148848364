/*
 * Accepts a row only if, for every registered key, the row's value is non-empty and equals one of
 * that key's allowed values. With no keys registered it accepts everything. Items are cast to
 * AnnotationRow, so E must be that type at runtime.
 */
package unnamed;

import ca.odell.glazedlists.matchers.Matcher;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PropertyValueMatcher<E> implements Matcher<E> {
    Map<String, Set<String>> valuesByKey = new HashMap<String, Set<String>>();

    public void addAllowedValues(String key, Set<String> values) {
        // Adding the same key again replaces its set rather than merging; the map holds the
        // caller's set itself.
        valuesByKey.put(key, values);
    }

    @Override
    public boolean matches(E item) {
        for (Map.Entry<String, Set<String>> entry : valuesByKey.entrySet()) {
            String key = entry.getKey();
            String value = ((AnnotationRow)item).getValue(key);
            // A missing or empty value fails even if "" is among the allowed values.
            if(value == null || value.equals("")) {
                return false;
            }
            boolean foundValue = false;
            // Example: allowed {"gene","CDS"} and value "CDS" sets foundValue, so this key passes.
            for(String test : entry.getValue()) {
                if(value.equals(test)) {
                    foundValue = true;
                }
            }
            if(!foundValue) {
                return false;
            }
        }
        return true;
    }
}
