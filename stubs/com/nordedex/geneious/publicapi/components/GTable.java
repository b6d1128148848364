/* Stand-in for the Geneious host: the host's JTable. */
package com.nordedex.geneious.publicapi.components;

import javax.swing.JTable;

public class GTable extends JTable {

    public GTable() {
    }
}
