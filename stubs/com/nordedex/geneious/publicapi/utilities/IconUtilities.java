/* Stand-in for the Geneious host: looks up the host's icons; here all are blank. */
package com.nordedex.geneious.publicapi.utilities;

import com.nordedex.geneious.publicapi.plugin.Icons;

public class IconUtilities {

    private IconUtilities() {
    }

    public static Icons getIcons(String... names) {
        return new Icons();
    }
}
