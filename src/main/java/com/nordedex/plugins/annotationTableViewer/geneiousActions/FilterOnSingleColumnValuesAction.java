/*
 * Submenu that filters table rows by the values of one column. It stays disabled until init is
 * called, which restores the chosen values from the preferences under prefsKey (every value if
 * none were saved), applies them to the matcher editor and builds the menu. The menu holds "Show
 * All", a "Show One" submenu that keeps just one value and shows only the columns with data for
 * it, a divider, and one toggle per value in case-insensitive order. Every change hands a copy of
 * valuesFilter to the matcher editor and saves its toString under prefsKey.
 */
package com.nordedex.plugins.annotationTableViewer.geneiousActions;

import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Icons;
import com.nordedex.plugins.annotationTableViewer.AnnotationTablePreferences;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import unnamed.AnnotationRow;
import unnamed.TextFilterMatcherEditor;

public class FilterOnSingleColumnValuesAction extends GeneiousAction.SubMenu {
    /**
     * The values currently let through; the matcher editor always receives a fresh copy of it.
     */
    private final HashSet<String> valuesFilter = new HashSet<String>();
    private final ArrayList<GeneiousAction> filterOnSingleColumnValuesPopupMenuGeneiousActions = new ArrayList<GeneiousAction>();
    /**
     * Keys are the column's values; each maps to the columns that have data for rows with that
     * value.
     */
    private Map<String, Set<String>> columnValuesAndOtherColumnsThatHaveDataForThoseValues;
    private final String columnName;
    private final String prefsKey;
    private TextFilterMatcherEditor<AnnotationRow> matcherEditor;
    private AnnotationTablePreferences annotationTablePreferences;

    public FilterOnSingleColumnValuesAction(String columnName, String actionName, String actionDescription, Icons icons, String prefsKey) {
        super(new GeneiousActionOptions(actionName, actionDescription, icons), Collections.<GeneiousAction>emptyList());
        this.columnName = columnName;
        this.prefsKey = prefsKey;
        // Disabled until init has built the submenu actions.
        setEnabled(false);
    }

    public void init(final Map<String, Set<String>> columnValuesAndOtherColumnsThatHaveDataForThoseValues, final TextFilterMatcherEditor<AnnotationRow> matcherEditor,
                     final ShowHideColumnsGeneiousAction showHideColumnsGeneiousAction, final AnnotationTablePreferences annotationTablePreferences) {
        this.columnValuesAndOtherColumnsThatHaveDataForThoseValues = columnValuesAndOtherColumnsThatHaveDataForThoseValues;
        this.matcherEditor = matcherEditor;
        this.annotationTablePreferences = annotationTablePreferences;

        String savedSetting = annotationTablePreferences.getSetting(prefsKey);
        if (savedSetting == null) {
            // With nothing saved, every value is shown.
            valuesFilter.addAll(columnValuesAndOtherColumnsThatHaveDataForThoseValues.keySet());
        } else {
            //the saved values are the set's string form, "[a, b]"
            String savedValues = ", " + savedSetting.substring(1, savedSetting.length() - 1) + ", ";
            for (String value : columnValuesAndOtherColumnsThatHaveDataForThoseValues.keySet()) {
                if (savedValues.contains(", " + value + ", ")) {
                    valuesFilter.add(value);
                }
            }
        }
        matcherEditor.addValueFilter(columnName, new HashSet<String>(valuesFilter));

        final GeneiousAction showAllAction = new GeneiousAction("Show All") {
            public void actionPerformed(ActionEvent e) {
                // Selects every toggle and refills the set before it is applied and saved.
                setSelectedStateOfAllValuesTo(true);
                matcherEditor.addValueFilter(columnName, new HashSet<String>(valuesFilter));
                annotationTablePreferences.setSetting(prefsKey, valuesFilter.toString());
            }
        };
        filterOnSingleColumnValuesPopupMenuGeneiousActions.add(showAllAction);

        // Values that differ only in case share one menu entry in both the Show One submenu and
        // the toggle list.
        TreeSet<String> sortedValues = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        sortedValues.addAll(columnValuesAndOtherColumnsThatHaveDataForThoseValues.keySet());

        GeneiousActionOptions showOneOptions = new GeneiousActionOptions("Show One", "Automatically selects all columns that have data");
        List<GeneiousAction> actions = new ArrayList<GeneiousAction>();
        for (final String value : sortedValues) {
            actions.add(new GeneiousAction(value) {
                public void actionPerformed(ActionEvent e) {
                    Set<String> columnsForValue = FilterOnSingleColumnValuesAction.this.columnValuesAndOtherColumnsThatHaveDataForThoseValues.get(value);
                    // Shows only the columns that have data for this value, then narrows the
                    // filter to this single value.
                    showHideColumnsGeneiousAction.setVisibleColumns(columnsForValue);
                    setSelectedValue(value);
                }
            });
        }
        GeneiousAction.SubMenu showOneAndOthersHideAction = new GeneiousAction.SubMenu(showOneOptions, actions);
        filterOnSingleColumnValuesPopupMenuGeneiousActions.add(showOneAndOthersHideAction);


        filterOnSingleColumnValuesPopupMenuGeneiousActions.add(new GeneiousAction.Divider());
        for (final String value : sortedValues) {

            GeneiousActionOptions action = new GeneiousActionOptions(value);
            GeneiousAction.ToggleAction toggleAction = new GeneiousAction.ToggleAction(action) {
                public void actionToggled(ActionEvent e, boolean isSelected) {
                    if (isSelected) {
                        valuesFilter.add(value);
                    } else {
                        valuesFilter.remove(value);
                    }
                    matcherEditor.addValueFilter(columnName, new HashSet<String>(valuesFilter));
                    annotationTablePreferences.setSetting(prefsKey, valuesFilter.toString());
                }
            };
            // Each toggle starts out matching the restored filter.
            toggleAction.setSelected(valuesFilter.contains(value));
            filterOnSingleColumnValuesPopupMenuGeneiousActions.add(toggleAction);

        }
        setSubMenuActions(filterOnSingleColumnValuesPopupMenuGeneiousActions);
        setEnabled(true);
    }

    /**
     * Clears every value, then keeps only the given one, ticks its toggle, applies the filter and
     * saves it.
     */
    void setSelectedValue(String value) {
        setSelectedStateOfAllValuesTo(false);
        valuesFilter.add(value);
        for (GeneiousAction filterOnValuesInMainToggleMenuAction : filterOnSingleColumnValuesPopupMenuGeneiousActions) {
            if (filterOnValuesInMainToggleMenuAction.getName().equals(value)) {
                ((ToggleAction) filterOnValuesInMainToggleMenuAction).setSelected(true);
            }
        }
        matcherEditor.addValueFilter(columnName, new HashSet<String>(valuesFilter));
        annotationTablePreferences.setSetting(prefsKey, valuesFilter.toString());
    }

    /**
     * Ticks or unticks every toggle, then fills valuesFilter with every key of the map or empties
     * it to match.
     */
    private void setSelectedStateOfAllValuesTo(boolean select) {
        for (GeneiousAction genAction : filterOnSingleColumnValuesPopupMenuGeneiousActions) {
            if (genAction instanceof ToggleAction) {
                ((ToggleAction) genAction).setSelected(select);
            }
        }
        if (select) {
            valuesFilter.addAll(columnValuesAndOtherColumnsThatHaveDataForThoseValues.keySet());
        } else {
            valuesFilter.clear();
        }
    }
}
