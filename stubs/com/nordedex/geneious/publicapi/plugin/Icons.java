/* Stand-in for the Geneious host: an icon in several sizes, here blank ones. */
package com.nordedex.geneious.publicapi.plugin;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class Icons {

    public Icons() {
    }

    public Icon getIcon(final int size) {
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            public int getIconWidth() {
                return size;
            }

            public int getIconHeight() {
                return size;
            }
        };
    }

    public Icon getIcon16() {
        return getIcon(16);
    }
}
