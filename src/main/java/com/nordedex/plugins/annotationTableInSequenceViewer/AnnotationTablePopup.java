/*
 * Shows a right-click menu over the annotation table whose two items hand the table's current
 * selection to the editor to edit or delete. show settles the selection first, and createMenu then
 * builds a fresh menu to match it.
 */
package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * The right-click menu of the annotation table: edit or delete the selected annotations.
 */
public class AnnotationTablePopup {
    private final JTable table;
    private final SequenceViewerExtension.PropertyRetrieverAndEditor editor;

    public AnnotationTablePopup(JTable table, SequenceViewerExtension.PropertyRetrieverAndEditor editor) {
        this.table = table;
        this.editor = editor;
    }

    /**
     * Selects the row clicked on, unless it is already selected, and shows the menu there.
     */
    public void show(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        // A click on an unselected row replaces the selection with that row. A click on a row
        // already selected keeps a multi-row selection so the actions apply to all of it, and a
        // click below the rows (index -1) leaves the selection alone.
        if (row >= 0 && !table.isRowSelected(row)) {
            table.changeSelection(row, -1, false, false);
        }
        createMenu().show(table, e.getX(), e.getY());
    }

    JPopupMenu createMenu() {
        boolean hasSelection = table.getSelectedRowCount() > 0;
        Action edit = new AbstractAction("Edit Annotation...") {
            public void actionPerformed(ActionEvent e) {
                editor.editSelectedAnnotations();
            }
        };
        // The label is plural only when more than one row is selected, and both items are disabled
        // when nothing is selected.
        Action delete = new AbstractAction(table.getSelectedRowCount() > 1 ? "Delete Annotations" : "Delete Annotation") {
            public void actionPerformed(ActionEvent e) {
                editor.deleteSelectedAnnotations();
            }
        };
        edit.setEnabled(hasSelection);
        delete.setEnabled(hasSelection);
        JPopupMenu menu = new JPopupMenu();
        menu.add(edit);
        menu.add(delete);
        return menu;
    }
}
