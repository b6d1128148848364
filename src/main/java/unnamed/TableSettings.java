/*
 * Stores annotation table layout in a preference store scoped by the column provider and property
 * editor. Visible columns, column order, sort column and direction, types filter and column widths
 * each sit under a fixed key. Lists and the width map become single strings through
 * SettingsEncoder, and raw string accessors serve callers that already hold encoded values.
 */
package unnamed;

import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.plugins.annotationTableInSequenceViewer.AnnotationColumnProvider;
import com.nordedex.plugins.annotationTableShared.AnnotationTableSettings;
import com.google.common.base.Function;

import java.util.List;
import java.util.Map;

public class TableSettings implements AnnotationTableSettings {
    private PreferencesStore store;

    /*
     * @param annotationTypes Used as part of the key to look up settings.
     * @param propertyRetrieverAndEditor Used as part of the key to look up settings.
     */
    public TableSettings(AnnotationColumnProvider annotationTypes, SequenceViewerExtension.PropertyRetrieverAndEditor propertyRetrieverAndEditor, SequenceViewerExtension sequenceViewerExtension) {
        this.store = new PreferencesStore(annotationTypes, propertyRetrieverAndEditor);
    }

    @Override
    public String getSetting(String setting) {
        return store.getValue(setting);
    }

    @Override
    public void setSetting(String setting, String value) {
        store.putValue(setting, value);
    }

    @Override
    public String getVisibleColumns() {
        return store.getValue("VisibleColumns");       
    }

    /**
     * Returns null when nothing is stored, which callers can tell apart from a stored empty string
     * that parses to an empty list.
     */
    public List<String> getVisibleColumnList() {
        String value = getVisibleColumns();
        if(value == null) {
            return null;
        }
        return SettingsEncoder.parseList(value);
    }

    public void setVisibleColumns(String columns) {
        store.putValue("VisibleColumns", columns);
    }

    public void setVisibleColumns(List<String> columns) {
        setVisibleColumns(SettingsEncoder.formatList(columns));
    }

    @Override
    public String getColumnOrder() {
        return store.getValue("ColumnOrder");
    }

    public List<String> getColumnOrderList() {
        String value = getColumnOrder();
        return (value == null) ? null : SettingsEncoder.parseList(value);
    }

    @Override
    public void setColumnOrder(String columnOrder) {
        store.putValue("ColumnOrder", columnOrder);
    }

    public void setColumnOrder(List<String> columns) {
        setColumnOrder(SettingsEncoder.formatList(columns));
    }

    public String getSortColumn() {
        return store.getValue("SortColumn");
    }

    @Override
    public String getTypesFilter() {
        return store.getValue("TypesFilter");
    }

    @Override
    public void setSortColumn(String column) {
        store.putValue("SortColumn", column);
    }

    @Override
    public Boolean isSortReversed() {
        return Boolean.valueOf(store.getValue("SortColumn.Reversed"));
    }

    /**
     * Writes the column as well as the flag, so this method changes both keys together.
     */
    @Override
    public void setSortReversed(String column, boolean sortReversed) {
        store.putValue("SortColumn", column);
        store.putValue("SortColumn.Reversed", Boolean.toString(sortReversed));
    }

    @Override
    public Map<String, Integer> getColumnWidths() {
        String value = store.getValue("ColumnWidths");
        return SettingsEncoder.parseMap(value, IDENTITY, PARSE_INT);
    }

    @Override
    public void setColumnWidths(Map<String, Integer> columnWidths) {
        store.putValue("ColumnWidths", SettingsEncoder.formatMap(columnWidths, IDENTITY, FORMAT_INT));
    }


    /**
     * Shared parsers and formatters for the width map: names pass through unchanged, and widths
     * convert between Integer and decimal text. Static fields are initialized with the class, so
     * the methods above can use them.
     */
    private static final Function<String, String> IDENTITY = new Function<String, String>() {
        @Override
        public String apply(String from) {
            return from;
        }
    };
    private static final Function<String, Integer> PARSE_INT = new Function<String, Integer>() {
        @Override
        public Integer apply(String from) {
            return Integer.valueOf(from);
        }
    };
    private static final Function<Integer, String> FORMAT_INT = new Function<Integer, String>() {
        @Override
        public String apply(Integer from) {
            return from.toString();
        }
    };

}
