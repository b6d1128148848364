/* Stand-in for the Geneious host: escaping one special character of a string. */
package com.nordedex.geneious.common;

/**
 * Replaces a special character by an escape character followed by a replacement character, and the escape
 * character by itself twice, so that the escaped string no longer holds the special character.
 */
public class StringEscaping {

    private final char escape;
    private final char special;
    private final char replacement;

    public StringEscaping(char escape, char special, char replacement) {
        this.escape = escape;
        this.special = special;
        this.replacement = replacement;
    }

    public String escape(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == escape) {
                result.append(escape).append(escape);
            } else if (c == special) {
                result.append(escape).append(replacement);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public String unescape(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == escape && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if (next == escape) {
                    result.append(escape);
                    i++;
                    continue;
                } else if (next == replacement) {
                    result.append(special);
                    i++;
                    continue;
                }
            }
            result.append(c);
        }
        return result.toString();
    }
}
