/*
 * Lays out, sizes and persists the columns of a HideableColumnsTableColumnModel for annotation
 * tables, and works out which column keys a table should offer. Reordering briefly shows every
 * column, moves the matched ones to the front in key order, then restores the earlier visibility.
 * Width sizing and width tracking share the width map from AnnotationTableSettings: sizing reads
 * saved widths, and tracking writes each user resize back into that map and schedules a save. The
 * sort position is read back from the same settings, and the key sets come from an
 * AnnotationColumnProvider in TreeSets, so they are sorted and free of duplicates.
 */
package com.nordedex.plugins.annotationTableShared;

import com.nordedex.components.HideableColumnsTableColumnModel;
import com.nordedex.geneious.publicapi.utilities.CallSoon;
import com.nordedex.plugins.annotationTableInSequenceViewer.AnnotationColumnProvider;
import com.nordedex.utilities.TextSizeUtilities;

import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Static methods for dealing with Annotation Table columns for use in any annotation table such as the SequenceViewer and the AnnotationTable.
 */
public class AnnotationTableColumns {
    /**
     * Puts each column whose identifier matches a key at that key's place among the matched keys;
     * keys with no column are skipped, and unnamed columns end up after the ordered ones. Example:
     * columns [A, B, C] with keys [B, X, A] gives order [B, A], so B moves 1→0 and A stays at 1,
     * leaving [B, A, C].
     */
    public static void orderColumns(HideableColumnsTableColumnModel tcm, List<String> columnKeys) {
        // LinkedHashSet drops later duplicates while keeping first-seen order; with assertions
        // off, duplicates are removed silently instead of failing.
        List<String> distinctColumnKeys = new ArrayList<String>(new LinkedHashSet<String>(columnKeys));
        if(distinctColumnKeys.size() != columnKeys.size()) {
            assert false : "Somehow we got duplicate column keys: " + columnKeys;
            columnKeys = distinctColumnKeys;
        }
        // The visible set is captured before every column is shown, because the last loop uses it
        // to hide again the columns that were hidden.
        List<TableColumn> visibleColumns = Collections.list(tcm.getColumns(true));
        tcm.setAllColumnsVisible();

        // Only keys that have a column are kept, so index i in this list is exactly the target
        // position for that column.
        List<String> columnsOrder = new ArrayList<String>();
        for (String columnKey : columnKeys) {
            Enumeration<TableColumn> columnEnumeration = tcm.getColumns(false);
            while(columnEnumeration.hasMoreElements()) {
                TableColumn column = columnEnumeration.nextElement();
                assert column.getIdentifier().getClass().isAssignableFrom(columnKey.getClass());
                if(column.getIdentifier().equals(columnKey)) {
                    columnsOrder.add(columnKey);
                    break;
                }
            }
        }
        assert columnsOrder.size() <= tcm.getColumnCount(false);

        // Entries before i already sit at positions 0..i-1, so each search finds the column at or
        // after i and moves it into place.
        for (int i = 0; i < columnsOrder.size(); i++) {
            String identifier = columnsOrder.get(i);
            for (int j = 0; j < tcm.getColumnCount(false); j++) {
                if(tcm.getColumn(j, false).getIdentifier().toString().equals(identifier)) {
                    try{
                        tcm.moveColumn(j, i);
                    } catch (IllegalArgumentException e) {
                        // Rethrows with both loop indices and every column count so an
                        // out-of-range move can be diagnosed.
                        throw new IllegalArgumentException(e.getMessage() + " i=" + i + " j=" + j + " getColumnCount=" + tcm.getColumnCount() + " getColumnCount(false)="
                                + tcm.getColumnCount(false) + " getColumnCount(true)=" + tcm.getColumnCount(true)
                                + " columnsOrder="+columnsOrder.size()+" columnKeys=" + columnKeys.size() + ": " + columnKeys, e);
                    }
                    break;
                }
            }
        }

        //restore the visibility the columns had before reordering
        for(TableColumn column : Collections.list(tcm.getColumns(false))) {
            tcm.setColumnVisible(column, visibleColumns.contains(column));
        }
    }

    /**
     * Width precedence, lowest to highest: content estimate (10 + 8 per character of the longest
     * value, used when that length is at least the header's) or header text width + 12, floored at
     * sevenDigitWidth, replaced by a fixed per-name width, capped at wideColumnWidth, and finally
     * replaced by a saved width. Example: longest value 20 chars under header "Gene" gives 10 +
     * 160 = 170 before the floor and cap. Lookups use the header value, not the identifier.
     */
    public static void sizeColumns(final JTable table, final HideableColumnsTableColumnModel tcm, Map<String, Integer> columnKeyToMaxLength, final AnnotationTableSettings settings) {
        final Map<String, Integer> savedColumnWidths = settings.getColumnWidths();
        Enumeration<TableColumn> columnEnumeration = tcm.getColumns(false);
        while(columnEnumeration.hasMoreElements()) {
            TableColumn column = columnEnumeration.nextElement();
            String columnName = column.getHeaderValue().toString();
            Integer maxLength = columnKeyToMaxLength == null ? null : columnKeyToMaxLength.get(columnName);
            int preferredColumnSizeInChars = maxLength != null && maxLength >= (columnName.length()) ? 10 + (maxLength * 8) : 12 + (int) TextSizeUtilities.getTextSize(columnName, table.getTableHeader().getFont(), (Graphics2D)table.getTableHeader().getGraphics()).width;
            if(preferredColumnSizeInChars < AnnotationTableConstants.sevenDigitWidth) {
                preferredColumnSizeInChars = AnnotationTableConstants.sevenDigitWidth;
            }
            // The fixed per-name width is applied before the cap, so it is still limited by
            // wideColumnWidth.
            if(AnnotationTableConstants.columnWidths.containsKey(columnName)) {
                preferredColumnSizeInChars = AnnotationTableConstants.columnWidths.get(columnName);
            }
            if(preferredColumnSizeInChars > AnnotationTableConstants.wideColumnWidth) {
                preferredColumnSizeInChars = AnnotationTableConstants.wideColumnWidth;
            }
            // A saved width wins last and is not capped, so a width the user dragged wider than
            // wideColumnWidth is kept.
            if(savedColumnWidths.containsKey(columnName)) {
                preferredColumnSizeInChars = savedColumnWidths.get(columnName);
            }
            column.setPreferredWidth(preferredColumnSizeInChars);
        }
    }

    /**
     * Adds one listener to each column; every preferredWidth change updates the shared map under
     * the column's header value and schedules saveTask, which writes the whole map back to the
     * settings.
     */
    public static void trackColumnWidths(HideableColumnsTableColumnModel tcm, final AnnotationTableSettings settings) {
        final Map<String, Integer> savedColumnWidths = settings.getColumnWidths();
        Enumeration<TableColumn> columnEnumeration = tcm.getColumns(false);
        final Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                settings.setColumnWidths(savedColumnWidths);
            }
        };
        while(columnEnumeration.hasMoreElements()) {
            final TableColumn column = columnEnumeration.nextElement();
            column.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if("preferredWidth".equals(evt.getPropertyName())) {
                        // The header value is cast to String, so a column with a non-String header
                        // throws here on resize.
                        savedColumnWidths.put((String)column.getHeaderValue(), (Integer)evt.getNewValue());
                        CallSoon.add(saveTask, 0, true);
                    }
                }
            });
        }
    }

    /**
     * Pairs a column index in the model's full column list with whether the sort is descending.
     */
    public static class ColumnPosition {
        public final int index;
        public final boolean reversed;

        public ColumnPosition(int index, boolean reversed) {
            this.index = index;
            this.reversed = reversed;
        }
    }

    /**
     * Returns null when no sort column is saved or its name is empty. Otherwise it matches the
     * saved name against each column's identifier, or its header when the identifier is null, and
     * falls back to index 0 when nothing matches.
     */
    public static ColumnPosition findSortColumn(HideableColumnsTableColumnModel tcm, final AnnotationTableSettings settings) {
        String columnName = settings.getSetting(AnnotationTableSettings.SORT_COLUMN);
        if(columnName != null && columnName.length() > 0) {
            boolean reversed = settings.isSortReversed();
            int index = 0;
            for(int i = 0; i < tcm.getColumnCount(false); i++) {
                TableColumn column = tcm.getColumn(i, false);
                String nameOfColumn;
                if(column.getIdentifier() != null) {
                    nameOfColumn = (String)column.getIdentifier();
                }else {
                    nameOfColumn = column.getHeaderValue().toString();
                }
                if(nameOfColumn.equals(columnName)) {
                    index = i;
                    break;
                }
            }
            return new ColumnPosition(index, reversed);
        }
        return null;
    }

    /**
     * 1) Document name
     * 2) Type, if there is only one annotation type
     * 3) Sequence, if there is only one sequence
     * 4) Track, if there is only one track
     * 5) Number of intervals, if all annotation types are known ones or the provider asks for it.
     * 6) Direction, if the provider reports directed annotations.
     */
    public static Set<String> getSpecialColumnKeys(AnnotationColumnProvider provider) {

        // TreeSet returns the codes in sorted order, not in the order listed above.
        Set<String> columnKeys = new TreeSet<String>();
        columnKeys.add(AnnotationTableConstants.SpecialColumn.DOCUMENT_NAME.getCode());
        if(provider.getAnnotationTypes().size() == 1) {
            columnKeys.add(AnnotationTableConstants.SpecialColumn.TYPE.getCode());
        }
        if(provider.getSequenceNames().size() == 1) {
            columnKeys.add(AnnotationTableConstants.SpecialColumn.SEQUENCE_NAME.getCode());
        }
        if(provider.getTrackNames().size() == 1) {
            columnKeys.add(AnnotationTableConstants.SpecialColumn.TRACK_NAME.getCode());
        }

        // Starts true and stays true only if every type is known, so a provider with no annotation
        // types still gets the intervals column.
        boolean haveTypesWithNoDiscriminators = true;
        for(String annotationType : provider.getAnnotationTypes()) {
            haveTypesWithNoDiscriminators &= AnnotationTableConstants.knownAnnotationTypes.contains(annotationType);
        }

        if(haveTypesWithNoDiscriminators || provider.hasMultiIntervalAnnotations()) {
            columnKeys.add(AnnotationTableConstants.SpecialColumn.NUMBER_OF_INTERVALS.getCode());
        }

        if(provider.hasDirectedAnnotations()) {
            columnKeys.add(AnnotationTableConstants.SpecialColumn.DIRECTION.getCode());
        }
        return columnKeys;
    }

    /**
     * Adds the attribute columns for each recognised annotation type present. Keys shared between
     * types merge in the TreeSet, and other types add nothing, so the result is empty when none
     * match.
     */
    public static Set<String> getTypeColumnKeys(AnnotationColumnProvider provider) {
        Set<String> columnKeys = new TreeSet<String>();

        if(provider.getAnnotationTypes().contains("Polymorphism")) {
            columnKeys.addAll(Arrays.asList(
                    "Polymorphism Type",
                    "Change",
                    "CDS Position",
                    AnnotationTableConstants.SpecialColumn.LENGTH.getCode(),
                    "Variant Frequency",
                    "Coverage",
                    "Variant P-Value (approximate)",
                    "Codon Change",
                    "Amino Acid Change",
                    "Protein Effect",
                    "Gene",
                    "Product"
            ));
        }
        if(provider.getAnnotationTypes().contains("Expression Difference")) {
            columnKeys.addAll(Arrays.asList(
                    "Differential Expression Ratio",
                    "Differential Expression Absolute Confidence"
            ));
        }
        if(provider.getAnnotationTypes().contains("Expression Level")) {
            columnKeys.addAll(Arrays.asList(
                    "RPKM",
                    "TPM",
                    "Raw Read Count",
                    "Raw Transcript Count"
            ));
        }
        if(provider.getAnnotationTypes().contains("CRISPR")) {
            columnKeys.addAll(Arrays.asList(
                    "Off-target Score",
                    "# Off-target Sites",
                    "On-target Activity Score"
            ));
        }
        return columnKeys;
    }
}
