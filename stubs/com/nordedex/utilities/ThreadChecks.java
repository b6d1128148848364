/* Stand-in for the Geneious host: thread checks, here none. */
package com.nordedex.utilities;

public class ThreadChecks {

    private ThreadChecks() {
    }

    public static void checkThread() {
    }
}
