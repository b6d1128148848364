/* Stand-in for the Geneious host: a table column model whose columns can be hidden and shown again. */
package com.nordedex.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A column model that keeps hidden columns in their place in the full column order. The methods of
 * {@link javax.swing.table.TableColumnModel} see only the visible columns, so a JTable shows only those.
 */
public class HideableColumnsTableColumnModel extends DefaultTableColumnModel {

    private final List<TableColumn> allColumns = new ArrayList<TableColumn>();

    public void addColumn(TableColumn column) {
        allColumns.add(column);
        super.addColumn(column);
    }

    public void removeColumn(TableColumn column) {
        allColumns.remove(column);
        super.removeColumn(column);
    }

    /**
     * Moves a visible column as JTable's header drag does; the column keeps the same neighbour in the full order.
     */
    public void moveColumn(int columnIndex, int newIndex) {
        if (columnIndex < 0 || columnIndex >= getColumnCount() || newIndex < 0 || newIndex >= getColumnCount()) {
            throw new IllegalArgumentException("moveColumn() - Index out of range");
        }
        if (columnIndex != newIndex) {
            TableColumn column = tableColumns.get(columnIndex);
            int target = allColumns.indexOf(tableColumns.get(newIndex));
            allColumns.remove(column);
            allColumns.add(target, column);
        }
        super.moveColumn(columnIndex, newIndex);
    }

    public void setColumnVisible(TableColumn column, boolean visible) {
        if (visible == isColumnVisible(column)) {
            return;
        }
        if (!visible) {
            super.removeColumn(column);
            return;
        }
        int index = 0;
        for (TableColumn c : allColumns) {
            if (c == column) {
                break;
            }
            if (tableColumns.contains(c)) {
                index++;
            }
        }
        tableColumns.insertElementAt(column, index);
        column.addPropertyChangeListener(this);
        totalColumnWidth = -1;
        fireColumnAdded(new TableColumnModelEvent(this, 0, index));
    }

    public void setAllColumnsVisible() {
        for (TableColumn column : new ArrayList<TableColumn>(allColumns)) {
            setColumnVisible(column, true);
        }
    }

    public boolean isColumnVisible(TableColumn column) {
        return tableColumns.contains(column);
    }

    public Enumeration<TableColumn> getColumns(boolean onlyVisible) {
        if (onlyVisible) {
            return getColumns();
        }
        return Collections.enumeration(new ArrayList<TableColumn>(allColumns));
    }

    public int getColumnCount(boolean onlyVisible) {
        return onlyVisible ? getColumnCount() : allColumns.size();
    }

    public TableColumn getColumn(int columnIndex, boolean onlyVisible) {
        return onlyVisible ? getColumn(columnIndex) : allColumns.get(columnIndex);
    }
}
