/* Stand-in for JAM (org.virion.jam), the user-interface library Geneious uses: a listener told that an object changed. */
package org.virion.jam.util;

public interface SimpleListener {
    void objectChanged();
}
