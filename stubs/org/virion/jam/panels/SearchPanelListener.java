/* Stand-in for JAM (org.virion.jam), the user-interface library Geneious uses: a listener to a search panel. */
package org.virion.jam.panels;

public interface SearchPanelListener {
    /**
     * Called when the search text changes to a text that is not empty.
     */
    void searchStarted(String searchText);

    /**
     * Called when the search text is cleared.
     */
    void searchStopped();
}
