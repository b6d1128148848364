package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.components.TableSortHelper;

import unnamed.TableSettings;

/**
 * Restores the saved sort of the table.
 */
public class SortSettings {

    private SortSettings() {
    }

    /**
     * Sets the sort helper's column and direction from the sort column saved in the settings; no sort when
     * none is saved or the columns have no column of that code.
     */
    public static void apply(TableSortHelper sortHelper, TableSettings settings, AnnotationColumnProvider provider) {
        String sortColumnCode = settings.getSortColumn();
        int column = sortColumnCode == null ? -1 : provider.getColumnIndex(sortColumnCode);
        sortHelper.setSortColumn(column, column >= 0 && settings.isSortReversed());
    }
}
