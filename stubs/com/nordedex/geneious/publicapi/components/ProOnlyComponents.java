/* Stand-in for the Geneious host: components that only Geneious Pro shows. */
package com.nordedex.geneious.publicapi.components;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProOnlyComponents {

    private ProOnlyComponents() {
    }

    /**
     * Without a Pro licence (always, here) shows a notice in place of the component.
     */
    public static class Panel extends JPanel {

        public Panel(JComponent component, String proOnlyName) {
            super(new BorderLayout());
            add(new JLabel(proOnlyName + " needs Geneious Pro", SwingConstants.CENTER), BorderLayout.CENTER);
        }
    }
}
