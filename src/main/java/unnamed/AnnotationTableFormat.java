/*
 * Maps annotation rows to Glazed Lists table columns. Column names are an array copy of the
 * insertion-ordered set passed to setColumnNames, and each cell looks up the row's value under its
 * column's name. Until setColumnNames is called, the table has zero columns.
 */
package unnamed;

import ca.odell.glazedlists.gui.AdvancedTableFormat;

import java.util.Comparator;
import java.util.LinkedHashSet;

public class AnnotationTableFormat implements AdvancedTableFormat<AnnotationRow> {

    private String[] columnNames = new String[0];

    public void setColumnNames(LinkedHashSet<String> columnNames) {
        // Copying into an array keeps the set's insertion order as the column order; later changes
        // to the set are not seen until this is called again.
        this.columnNames = columnNames.toArray(new String[columnNames.size()]);
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Object getCellValue(AnnotationRow row, int columnIndex) {
        String value = row.getValue(columnNames[columnIndex]);
        // A missing value becomes an empty string, so the cell shows blank instead of null.
        if(value == null) {
            value = "";
        }
        return value;
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    public Comparator getColumnComparator(int column) {
        // The column argument is ignored, so every column sorts with the same comparator.
        return ColumnComparators.getComparator();
    }

    @Override
    public Object getColumnValue(AnnotationRow baseObject, int column) {
        return getCellValue(baseObject, column);
    }
}
