/*
 * Encodes string lists and maps into single comma-separated preference strings and decodes them
 * back, using one escaper per separator character. Also escapes slashes in paths used as
 * preference keys.
 */
package unnamed;

import com.nordedex.geneious.common.StringEscaping;
import com.nordedex.geneious.publicapi.utilities.StringUtilities;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Helper class for encoding / decoding strings stored in preferences.
 */
public class SettingsEncoder {

    /**
     * Static helpers only; never instantiated.
     */
    private SettingsEncoder() {
    }

    private static final StringEscaping commaEscaper = new StringEscaping('_', ',', 'c');
    private static final StringEscaping greaterThanEscaper = new StringEscaping('_', '>', 'b');
    private static final StringEscaping slashEscaper = new StringEscaping('_', '/', '1');

    /**
     * An empty line gives an empty list rather than the single empty item that splitting would
     * produce. Each piece is unescaped only after the split on commas.
     */
    static List<String> parseList(String line) {
        List<String> result = new ArrayList<String>();
        if(line.length() == 0) {
            return result;
        }
        for(String item : line.split(",")) {
            result.add(commaEscaper.unescape(item));
        }
        return result;
    }

    static String formatList(List<String> columnOrder) {
        List<String> escapedItems = new ArrayList<String>();
        for(String item : columnOrder) {
            escapedItems.add(commaEscaper.escape(item));
        }
        return StringUtilities.join(",", escapedItems);
    }

    /**
     * Splits pairs on commas, comma-unescapes each pair, then splits it on '>'. The key and value
     * are '>'-unescaped and passed to the parsers, reversing formatMap. Null or empty input gives
     * an empty map, and the LinkedHashMap keeps the stored order.
     */
    static <E,F> Map<E, F> parseMap(String value, Function<String,E> keyParser, Function<String, F> valueParser) {
        Map<E,F> result = new LinkedHashMap<E, F>();
        if(value == null || value.length() == 0) {
            return result;
        }

        for(String column : value.split(",")) {
            String[] keyAndValue = commaEscaper.unescape(column).split(">");
            String key = greaterThanEscaper.unescape(keyAndValue[0]);
            String unescapedValue = greaterThanEscaper.unescape(keyAndValue[1]);
            result.put(keyParser.apply(key), valueParser.apply(unescapedValue));
        }
        return result;
    }

    /**
     * Each key and value is '>'-escaped and joined with '>', then the pair is comma-escaped before
     * the pairs are joined with commas. Entries follow the map's iteration order.
     */
    static <E,F> String formatMap(Map<E,F> columnWidths, Function<E, String> keyFormatter, Function<F,String> valueFormatter) {
        List<String> columnsWidthParts = new ArrayList<String>();
        for(Map.Entry<E, F> entry : columnWidths.entrySet()) {
            String pair = greaterThanEscaper.escape(keyFormatter.apply(entry.getKey())) + ">" + greaterThanEscaper.escape(valueFormatter.apply(entry.getValue()));
            columnsWidthParts.add(commaEscaper.escape(pair));
        }
        return StringUtilities.join(",", columnsWidthParts);
    }

    /**
     * Escape a path so that it is suitable for use as a key in a {@link java.util.prefs.Preferences} object
     */
    static String escapePath(String path) {
        return slashEscaper.escape(path);
    }
   
}
