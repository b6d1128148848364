/* Stand-in for the Geneious host: string helpers. */
package com.nordedex.geneious.publicapi.utilities;

import java.util.Collection;

public class StringUtilities {

    private StringUtilities() {
    }

    /**
     * @return the items' strings with the separator between them
     */
    public static String join(String separator, Collection<?> items) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                builder.append(separator);
            }
            builder.append(item);
            first = false;
        }
        return builder.toString();
    }
}
