/* Stand-in for the Geneious host: the licence check, which never grants Geneious Pro. */
package com.nordedex.geneious.publicapi.plugin;

public final class License {

    private License() {
    }

    /**
     * @return always false: this host has no Pro licence.
     */
    public static boolean isProLicensed() {
        return false;
    }

    /**
     * @return the name a Pro-only feature is shown under.
     */
    public static String proOnlyName(String name) {
        return name;
    }
}
