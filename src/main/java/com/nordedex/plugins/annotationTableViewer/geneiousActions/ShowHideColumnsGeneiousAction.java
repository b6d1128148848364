/*
 * Backs the "Columns" submenu of the annotation table viewer. init must run first: it restores the
 * saved column order and visibility, sizes the columns, restores the sort, and then builds one
 * toggle per column. Toggles and setVisibleColumns change visibility in the column model, and
 * visibleColumnsChanged saves the result and refreshes the text filter's matcher editor. A column
 * model listener saves the order when the user moves a column. Lists of names are stored as
 * comma-joined Base64 strings in the preferences.
 */
package com.nordedex.plugins.annotationTableViewer.geneiousActions;

import com.nordedex.components.HideableColumnsTableColumnModel;
import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.utilities.Base64Coder;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;
import com.nordedex.geneious.publicapi.utilities.StringUtilities;
import com.nordedex.plugins.annotationTableShared.AnnotationTableColumns;
import com.nordedex.plugins.annotationTableShared.AnnotationTableSettings;
import com.nordedex.plugins.annotationTableViewer.AnnotationTablePreferences;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableViewer;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.TableComparatorChooserDev;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import unnamed.AnnotationRow;
import unnamed.TextFilterMatcherEditor;

/**
 * The "Columns" menu: a toggle per column to show or hide it. Remembers the visible columns and their order.
 */
public class ShowHideColumnsGeneiousAction extends GeneiousAction.SubMenu {
    /**
     * Holds one toggle per column in model order. Each call to init rebuilds this list, and
     * setVisibleColumns matches its entries by name.
     */
    private final List<GeneiousAction.ToggleAction> columnActions = new ArrayList<GeneiousAction.ToggleAction>();
    private HideableColumnsTableColumnModel columnModel;
    private TextFilterMatcherEditor<AnnotationRow> matcherEditor;
    private AnnotationTablePreferences preferences;

    /**
     * The action stays disabled, with an empty submenu, until init gives it a table's columns.
     */
    public ShowHideColumnsGeneiousAction() {
        super(new GeneiousActionOptions("Columns", "Show or hide columns", IconUtilities.getIcons("columns16.png")), Collections.<GeneiousAction>emptyList());
        setEnabled(false);
    }

    public void init(JTable table, final HideableColumnsTableColumnModel columnModel, TableComparatorChooserDev<AnnotationRow> comparatorChooser,
                     TextFilterMatcherEditor<AnnotationRow> matcherEditor, final AnnotationTablePreferences preferences,
                     Map<String, Integer> maxValueLengths) {
        this.columnModel = columnModel;
        this.matcherEditor = matcherEditor;
        this.preferences = preferences;

        // The saved order is applied before visibility so that hidden columns also keep their
        // saved place. When no order is saved, the model's order stands.
        String columnOrder = preferences.getColumnOrder();
        if (columnOrder != null) {
            AnnotationTableColumns.orderColumns(columnModel, parseList(columnOrder));
        }
        String visibleColumns = preferences.getSetting(AnnotationTableSettings.VISIBLE_COLUMNS);
        showColumns(visibleColumns == null ? AnnotationTableViewer.DEFAULT_VISIBLE_COLUMNS : parseList(visibleColumns));
        // Columns are sized once visibility is set, and then tracked so later resizes are saved to
        // the preferences. The saved sort is restored last, once the columns are in place.
        AnnotationTableColumns.sizeColumns(table, columnModel, maxValueLengths, preferences);
        AnnotationTableColumns.trackColumnWidths(columnModel, preferences);
        comparatorChooser.restoreSort();

        columnActions.clear();
        for (final TableColumn column : Collections.list(columnModel.getColumns(false))) {
            GeneiousAction.ToggleAction toggleAction = new GeneiousAction.ToggleAction(new GeneiousActionOptions(column.getIdentifier().toString())) {
                public void actionToggled(ActionEvent e, boolean isSelected) {
                    columnModel.setColumnVisible(column, isSelected);
                    visibleColumnsChanged();
                }
            };
            toggleAction.setSelected(columnModel.isColumnVisible(column));
            columnActions.add(toggleAction);
        }
        columnModel.addColumnModelListener(new TableColumnModelListener() {
            // Move events whose from and to indexes are equal change nothing, so only a real move
            // saves the order. That order covers hidden columns as well as visible ones.
            public void columnMoved(TableColumnModelEvent e) {
                if (e.getFromIndex() != e.getToIndex()) {
                    preferences.setColumnOrder(formatList(getColumnNames(false)));
                }
            }

            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
        setSubMenuActions(columnActions);
        setEnabled(true);
    }

    /**
     * Shows exactly the given columns and hides the others.
     */
    public void setVisibleColumns(Set<String> columns) {
        showColumns(columns);
        // Toggles are matched by action name against the given set, so the menu ticks follow the
        // columns just shown.
        for (GeneiousAction.ToggleAction columnAction : columnActions) {
            columnAction.setSelected(columns.contains(columnAction.getName()));
        }
        // Unlike a bare call to showColumns, this path also saves the setting and refreshes the
        // filter.
        visibleColumnsChanged();
    }

    private void showColumns(Collection<String> columns) {
        for (TableColumn column : Collections.list(columnModel.getColumns(false))) {
            columnModel.setColumnVisible(column, columns.contains(column.getIdentifier().toString()));
        }
    }

    private void visibleColumnsChanged() {
        // Saves only the names of the visible columns, and then refreshes the matcher editor.
        preferences.setSetting(AnnotationTableSettings.VISIBLE_COLUMNS, formatList(getColumnNames(true)));
        matcherEditor.refresh();
    }

    private List<String> getColumnNames(boolean onlyVisible) {
        List<String> names = new ArrayList<String>();
        for (TableColumn column : Collections.list(columnModel.getColumns(onlyVisible))) {
            names.add(column.getIdentifier().toString());
        }
        return names;
    }

    /**
     * Each name is Base64-encoded before the names are joined with commas. Base64 output contains
     * no comma, so parseList can split on commas and decode each part to get back a name that
     * itself contains a comma.
     */
    private static String formatList(List<String> names) {
        List<String> encodedNames = new ArrayList<String>();
        for (String name : names) {
            encodedNames.add(new String(Base64Coder.encode(name.getBytes())));
        }
        return StringUtilities.join(",", encodedNames);
    }

    private static List<String> parseList(String value) {
        List<String> names = new ArrayList<String>();
        for (String encodedName : value.split(",")) {
            names.add(new String(Base64Coder.decode(encodedName.toCharArray())));
        }
        return names;
    }
}
