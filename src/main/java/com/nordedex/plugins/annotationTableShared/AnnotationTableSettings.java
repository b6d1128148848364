package com.nordedex.plugins.annotationTableShared;

import java.util.Map;

/**
 * Annotation table settings interface.
 */
public interface AnnotationTableSettings {
    String TYPES_FILTER = "TypesFilter";
    String TRACKS_FILTER = "TracksFilter";
    String VISIBLE_COLUMNS = "VisibleColumns";
    String COLUMN_ORDER = "ColumnOrder";
    String SORT_COLUMN = "SortColumn";
    String SORT_COLUMN_REVERSED = SORT_COLUMN + ".Reversed";
    String COLUMN_WIDTHS = "ColumnWidths";

    /**
     * Set a setting on the annotation table.
     *
     * @param setting Setting name.
     * @param value   Setting value
     */
    void setSetting(String setting, String value);

    /**
     * Get a setting from the annotation table.
     *
     * @param setting Setting name.
     * @return The value of the setting.
     */
    String getSetting(String setting);

    /**
     * @return the setting as a string representing the types filter
     */
    String getTypesFilter();

    /**
     * Set the column to sort on
     *
     * @param columnName       The name of the column to sort on
     */
    void setSortColumn(String columnName);

    /**
     * Get the column order.
     */
    String getColumnOrder();

    /**
     * Set the column order.
     */
    void setColumnOrder(String columnNames);

    /**
     * Gets the visible columns in the table.
     */
    String getVisibleColumns();

    /**
     * Set the column sort reversed
     * @param columnName Name of the column
     * @param reverse True for reverse otherwise False
     */
    void setSortReversed(String columnName, boolean reverse);

    /**
     * Is the column sort reversed
     * @return true for reverse, false for normal
     */
    Boolean isSortReversed();

    /**
     * Gets the width of the columns, this is recorded in a map of column name to width.
     */
    Map<String, Integer> getColumnWidths();

    /**
     * Sets the width of the columns.
     *
     * @param columnWidths A map of the columns to their widths
     */
    void setColumnWidths(Map<String, Integer> columnWidths);
}
