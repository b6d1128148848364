/* Stand-in for the Geneious host: general helpers. */
package com.nordedex.geneious.publicapi.utilities;

import java.util.Arrays;
import java.util.Comparator;

public class GeneralUtilities {

    private GeneralUtilities() {
    }

    /**
     * Sorts the array in place; equal elements keep their order.
     */
    public static <T> void sort(T[] array, Comparator<? super T> comparator) {
        Arrays.sort(array, comparator);
    }
}
