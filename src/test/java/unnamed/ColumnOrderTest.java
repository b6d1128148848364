/*
 * Checks the string orderings behind column sorting and the settings text format.
 * StringComparison.compare compares digit runs by value and ignores case, as B2 after a10 shows.
 * The column comparator of AnnotationTableFormat puts numeric cells first by value, then the empty
 * cell, then text. An empty map written by SettingsEncoder.formatMap parses back as empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Functions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ColumnOrderTest {

    @Test
    public void naturalOrderComparesDigitRunsAsNumbers() {
        List<String> names = Arrays.asList("a10", "B2", "a2", "a02b", "a", "a1x");
        Collections.sort(names, new java.util.Comparator<String>() {
            public int compare(String a, String b) {
                return StringComparison.compare(a, b, false, null, false);
            }
        });
        // a1x comes before a2 because 1 < 2, and a02b comes after a2, so a leading zero changes
        // the order.
        assertEquals(Arrays.asList("a", "a1x", "a2", "a02b", "a10", "B2"), names);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void columnCellsSortNumbersByValueBeforeText() {
        List<String> cells = Arrays.asList("gene10", "100", "", "-3", "gene9", "2.5", "20");
        Collections.sort(cells, new AnnotationTableFormat().getColumnComparator(0));
        // -3 and 2.5 are read as numbers, so signs and decimals count, and gene9 comes before
        // gene10 because the digit runs compare by value.
        assertEquals(Arrays.asList("-3", "2.5", "20", "100", "", "gene9", "gene10"), cells);
    }

    @Test
    public void noColumnWidthsAreReadBackAsNone() {
        String saved = SettingsEncoder.formatMap(new HashMap<String, String>(), Functions.<String>identity(), Functions.<String>identity());
        assertTrue(SettingsEncoder.parseMap(saved, Functions.<String>identity(), Functions.<String>identity()).isEmpty());
    }
}
