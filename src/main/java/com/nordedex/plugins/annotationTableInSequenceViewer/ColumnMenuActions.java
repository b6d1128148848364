/*
 * Builds one toggle action per column returned by a ColumnMenuBuilder, labelled with that column's
 * header, and each toggle shows or hides its column through the builder.
 */
package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * The actions of the "Columns" menu: one toggle per column that shows or hides it.
 */
public class ColumnMenuActions {

    /**
     * The class is used only through its static method.
     */
    private ColumnMenuActions() {
    }

    public static List<GeneiousAction> createActions(final ColumnMenuBuilder builder) {
        List<GeneiousAction> actions = new ArrayList<GeneiousAction>();
        for (final TableColumn column : builder.getColumns()) {
            GeneiousAction.ToggleAction action = new GeneiousAction.ToggleAction(new GeneiousActionOptions(String.valueOf(column.getHeaderValue()))) {
                public void actionToggled(ActionEvent e, boolean isSelected) {
                    builder.setColumnVisible(column, isSelected);
                }
            };
            // Each toggle starts in its column's current state and is not linked to later changes
            // made elsewhere.
            action.setSelected(builder.isColumnVisible(column));
            actions.add(action);
        }
        return actions;
    }
}
