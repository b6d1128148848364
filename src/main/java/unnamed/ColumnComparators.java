/*
 * Orders the text of table cells so that cells that read as decimal numbers sort by value ahead of
 * all other text, and the rest fall back to StringComparison's case-insensitive natural order.
 * parseNumber decides which group a cell is in and the single shared COMPARATOR applies the rule.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Compares the cells of a column: numbers by value and before any text, text in natural order.
 */
public class ColumnComparators {

    private static final Comparator<String> COMPARATOR = new Comparator<String>() {
        public int compare(String a, String b) {
            BigDecimal numberA = parseNumber(a);
            BigDecimal numberB = parseNumber(b);
            if (numberA != null && numberB != null) {
                // BigDecimal.compareTo ignores scale, so "2.50" and "2.5" compare equal and "-3"
                // comes before "1".
                return numberA.compareTo(numberB);
            }
            if (numberA != null) {
                return -1;
            }
            if (numberB != null) {
                return 1;
            }
            return StringComparison.compare(a, b, false, null, false);
        }
    };

    private ColumnComparators() {
    }

    public static Comparator<String> getComparator() {
        return COMPARATOR;
    }

    private static BigDecimal parseNumber(String value) {
        String trimmed = value.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        char first = trimmed.charAt(0);
        // Text that cannot start a number, such as "gene", is turned away here without throwing
        // and catching an exception.
        if (!Character.isDigit(first) && first != '-' && first != '+' && first != '.') {
            return null;
        }
        try {
            return new BigDecimal(trimmed);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
