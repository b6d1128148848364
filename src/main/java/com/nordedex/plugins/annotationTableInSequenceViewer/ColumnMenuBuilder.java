package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.components.HideableColumnsTableColumnModel;
import com.nordedex.plugins.annotationTableShared.AnnotationTableColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import unnamed.TableSettings;

/**
 * Applies the saved visible columns, column order and widths to the viewer's columns, and saves them again
 * when the user shows, hides, moves or resizes a column.
 */
public class ColumnMenuBuilder {
    private final AnnotationTableInSequenceViewer viewer;
    private final HideableColumnsTableColumnModel columnModel;
    private final TableSettings settings;
    private final AnnotationColumnProvider columnProvider;

    /**
     * True while we change the columns ourselves, so that doing so is not saved.
     */
    private boolean applying = false;
    private boolean widthsApplied = false;

    public ColumnMenuBuilder(AnnotationTableInSequenceViewer viewer) {
        this.viewer = viewer;
        this.columnModel = viewer.getColumnModel();
        this.settings = viewer.getSortHandler();
        this.columnProvider = viewer.getColumnProvider();
        columnModel.addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                saveColumns();
            }

            public void columnRemoved(TableColumnModelEvent e) {
                saveColumns();
            }

            public void columnMoved(TableColumnModelEvent e) {
                if (e.getFromIndex() != e.getToIndex()) {
                    saveColumns();
                }
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
    }

    /**
     * Applies the saved column order and visible columns (the defaults of the column provider where none are
     * saved), and the saved widths the first time.
     */
    public void refresh() {
        applying = true;
        try {
            List<String> order = settings.getColumnOrderList();
            if (order == null) {
                order = columnProvider.getDefaultColumnOrder();
            }
            AnnotationTableColumns.orderColumns(columnModel, order);

            List<String> visibleColumns = settings.getVisibleColumnList();
            if (visibleColumns == null) {
                visibleColumns = columnProvider.getDefaultVisibleColumns();
            }
            for (TableColumn column : getColumns()) {
                columnModel.setColumnVisible(column, visibleColumns.contains(column.getIdentifier()));
            }

            if (!widthsApplied) {
                widthsApplied = true;
                AnnotationTableColumns.sizeColumns(viewer.getAnnotationTable(), columnModel, null, settings);
                AnnotationTableColumns.trackColumnWidths(columnModel, settings);
            }
        } finally {
            applying = false;
        }
    }

    /**
     * @return every column, hidden or not, in the order the table shows them
     */
    public List<TableColumn> getColumns() {
        return Collections.list(columnModel.getColumns(false));
    }

    public boolean isColumnVisible(TableColumn column) {
        return columnModel.isColumnVisible(column);
    }

    public void setColumnVisible(TableColumn column, boolean visible) {
        columnModel.setColumnVisible(column, visible);
    }

    private void saveColumns() {
        if (applying) {
            return;
        }
        settings.setColumnOrder(getIdentifiers(getColumns()));
        settings.setVisibleColumns(getIdentifiers(Collections.list(columnModel.getColumns(true))));
    }

    private static List<String> getIdentifiers(List<TableColumn> columns) {
        List<String> identifiers = new ArrayList<String>();
        for (TableColumn column : columns) {
            identifiers.add((String)column.getIdentifier());
        }
        return identifiers;
    }
}
