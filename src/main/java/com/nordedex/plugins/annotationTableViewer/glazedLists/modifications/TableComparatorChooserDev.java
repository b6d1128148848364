package com.nordedex.plugins.annotationTableViewer.glazedLists.modifications;

import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.nordedex.components.HideableColumnsTableColumnModel;
import com.nordedex.plugins.annotationTableShared.AnnotationTableColumns;
import com.nordedex.plugins.annotationTableViewer.AnnotationTablePreferences;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JTable;

/**
 * Sorts the table by the column whose header is clicked, in the background; a second click on the same
 * header reverses the order. The sort is saved in the table's preferences and restored from them.
 */
public class TableComparatorChooserDev<E> {
    public static final Object SINGLE_COLUMN = AbstractTableComparatorChooser.SINGLE_COLUMN;

    private final JTable table;
    private final SortedList1_6OnThread<E> sortedList;
    private AnnotationTablePreferences preferences;
    //the model index of the sort column, -1 while the rows are in natural order
    private volatile int sortColumn = -1;
    private volatile boolean sortReversed = false;

    private TableComparatorChooserDev(final JTable table, SortedList1_6OnThread<E> sortedList) {
        this.table = table;
        this.sortedList = sortedList;
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // columnAtPoint gives -1 when the click is not over a column.
                int viewColumn = table.getTableHeader().columnAtPoint(e.getPoint());
                if (viewColumn == -1) {
                    return;
                }
                int column = table.convertColumnIndexToModel(viewColumn);
                // Only a click on the sort column while it is ascending reverses it; any other
                // click sorts ascending. sortColumn changes only once a sort is applied, so clicks
                // during a sort compare with the last applied one.
                sortBy(column, column == sortColumn && !sortReversed);
            }
        });
    }

    public static <E> TableComparatorChooserDev<E> install(JTable table, SortedList1_6OnThread<E> sortedList, Object sortingStrategy) {
        return new TableComparatorChooserDev<E>(table, sortedList);
    }

    public void setAnnotationTablePreferences(AnnotationTablePreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Runs the sort saved in the preferences, once the table's columns exist.
     */
    public void restoreSort() {
        HideableColumnsTableColumnModel columnModel = (HideableColumnsTableColumnModel) table.getColumnModel();
        AnnotationTableColumns.ColumnPosition position = AnnotationTableColumns.findSortColumn(columnModel, preferences);
        if (position == null) {
            return;
        }
        sortBy(columnModel.getColumn(position.index, false).getModelIndex(), position.reversed);
    }

    @SuppressWarnings("unchecked")
    private void sortBy(final int column, boolean reversed) {
        final AdvancedTableFormat<E> tableFormat = (AdvancedTableFormat<E>) ((DefaultEventTableModelDev<E>) table.getModel()).getTableFormat();
        final Comparator<Object> columnComparator = tableFormat.getColumnComparator(column);
        Comparator<E> comparator = new Comparator<E>() {
            public int compare(E a, E b) {
                // Compares the column's cell values, not the rows themselves.
                return columnComparator.compare(tableFormat.getColumnValue(a, column), tableFormat.getColumnValue(b, column));
            }
        };
        if (reversed) {
            // Reversing the comparator keeps rows with equal values in their relative order,
            // because the sort is stable.
            comparator = Collections.reverseOrder(comparator);
        }
        sortedList.sortOnThread(comparator, tableFormat.getColumnName(column), column, reversed);
    }

    /**
     * Called by the sorted list once the rows are in the new order.
     */
    void sortApplied(int column, String columnName, boolean reversed, boolean save) {
        // Set on the sorting thread. The fields are volatile so the header's click handler on the
        // Swing thread sees them.
        sortColumn = column;
        sortReversed = reversed;
        if (save) {
            // save is false while restoring, so the restored sort is not written back.
            preferences.setSortReversed(columnName, reversed);
        }
    }
}
