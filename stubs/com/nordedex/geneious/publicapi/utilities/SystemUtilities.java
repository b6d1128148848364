/* Stand-in for the Geneious host: facts about the platform. */
package com.nordedex.geneious.publicapi.utilities;

public class SystemUtilities {

    private SystemUtilities() {
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
