/* Stand-in for the Geneious host: paint monitoring, here nothing is recorded. */
package com.nordedex.utilities;

public class PaintMonitor {

    private PaintMonitor() {
    }

    public static void paintOccurred() {
    }
}
