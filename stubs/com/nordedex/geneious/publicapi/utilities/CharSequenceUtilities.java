/* Stand-in for the Geneious host: helpers on CharSequences. */
package com.nordedex.geneious.publicapi.utilities;

import java.util.List;

public class CharSequenceUtilities {

    public static CharSequence concatenate(List<CharSequence> sequences) {
        StringBuilder result = new StringBuilder();
        for (CharSequence sequence : sequences) {
            result.append(sequence);
        }
        return result;
    }
}
