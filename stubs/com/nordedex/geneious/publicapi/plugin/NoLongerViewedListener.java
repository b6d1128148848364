/* Stand-in for the Geneious host: told when a viewer is no longer shown. */
package com.nordedex.geneious.publicapi.plugin;

public interface NoLongerViewedListener {

    void noLongerViewed(boolean dragging);
}
