/* Stand-in for the Geneious host: the table export action, as TableActions gives it. */
package com.nordedex.geneious.common;

import com.nordedex.geneious.publicapi.plugin.GeneiousAction;

import javax.swing.JTable;

public class TableExportActions {

    private TableExportActions() {
    }

    /**
     * @see TableActions#createExportAction(JTable, String)
     */
    public static GeneiousAction createExportAction(JTable table, String suggestedFileName) {
        return TableActions.createExportAction(table, suggestedFileName);
    }
}
