package unnamed;

import java.text.Collator;

/**
 * Natural order comparison of strings: runs of digits compare as numbers, so "a2" comes before "a10".
 */
public class StringComparison {

    private StringComparison() {
    }

    /**
     * @param caseSensitive    whether text that differs only in case is different; ignored when a collator is given
     * @param collator         compares the text between the numbers, or null to compare it character by character
     * @param ignoreWhitespace whether whitespace is skipped
     * @return negative, zero or positive as a comes before, with or after b
     */
    public static int compare(String a, String b, boolean caseSensitive, Collator collator, boolean ignoreWhitespace) {
        if (ignoreWhitespace) {
            a = a.replaceAll("\\s", "");
            b = b.replaceAll("\\s", "");
        }
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            int endA = endOfRun(a, i);
            int endB = endOfRun(b, j);
            String runA = a.substring(i, endA);
            String runB = b.substring(j, endB);
            int result;
            if (Character.isDigit(a.charAt(i)) && Character.isDigit(b.charAt(j))) {
                result = compareNumbers(runA, runB);
            } else if (collator != null) {
                result = collator.compare(runA, runB);
            } else if (caseSensitive) {
                result = runA.compareTo(runB);
            } else {
                result = runA.compareToIgnoreCase(runB);
            }
            if (result != 0) {
                return result;
            }
            i = endA;
            j = endB;
        }
        return (a.length() - i) - (b.length() - j);
    }

    private static int endOfRun(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return end;
    }

    private static int compareNumbers(String a, String b) {
        a = stripLeadingZeros(a);
        b = stripLeadingZeros(b);
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    private static String stripLeadingZeros(String digits) {
        int start = 0;
        while (start < digits.length() - 1 && digits.charAt(start) == '0') {
            start++;
        }
        return digits.substring(start);
    }
}
