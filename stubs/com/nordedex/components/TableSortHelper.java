/* Stand-in for the Geneious host: sorting by clicking a table's column headers. */
package com.nordedex.components;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Lets the user pick the sort column of a table by clicking its header. A click on a new column sorts it
 * ascending, a click on the sort column toggles descending. The sort itself is left to the given Runnable.
 */
public class TableSortHelper {

    private final JTable table;
    private final Runnable sorter;
    private final boolean clickToUnsort;
    private int sortColumn = -1;
    private boolean sortDescending = false;

    /**
     * @param table the table whose header is clicked
     * @param sorter run after each click that changes the sort
     * @param clickToUnsort whether a click on a column sorted descending removes the sort
     */
    public TableSortHelper(JTable table, Runnable sorter, boolean clickToUnsort) {
        this.table = table;
        this.sorter = sorter;
        this.clickToUnsort = clickToUnsort;
        final JTableHeader header = table.getTableHeader();
        final TableCellRenderer renderer = header.getDefaultRenderer();
        header.setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Object shown = value;
                if (table != null && sortColumn >= 0 && table.convertColumnIndexToModel(column) == sortColumn) {
                    shown = value + (sortDescending ? " \u25BC" : " \u25B2");
                }
                return renderer.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
            }
        });
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e) || header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
                    return;
                }
                int viewColumn = header.columnAtPoint(e.getPoint());
                if (viewColumn >= 0) {
                    headerClicked(TableSortHelper.this.table.convertColumnIndexToModel(viewColumn));
                }
            }
        });
    }

    /**
     * Does what a click on the header of the given model column does.
     */
    public void headerClicked(int column) {
        if (column == sortColumn) {
            if (sortDescending && clickToUnsort) {
                sortColumn = -1;
                sortDescending = false;
            } else {
                sortDescending = !sortDescending;
            }
        } else {
            sortColumn = column;
            sortDescending = false;
        }
        table.getTableHeader().repaint();
        sorter.run();
    }

    /**
     * @return the model index of the sort column, -1 for none
     */
    public int getSortColumn() {
        return sortColumn;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    /**
     * Sets the sort column and direction without running the sort.
     */
    public void setSortColumn(int column, boolean descending) {
        sortColumn = column;
        sortDescending = descending;
        table.getTableHeader().repaint();
    }

    /**
     * Shows a wait cursor over the table while a sort runs.
     */
    public void showSortingFeedback(boolean sorting) {
        table.setCursor(sorting ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }
}
