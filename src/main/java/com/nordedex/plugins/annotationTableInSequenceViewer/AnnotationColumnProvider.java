/*
 * Builds the annotation table's columns from a list of annotations in one constructor pass, and
 * keeps what that pass gathers for the rest of the table to read. Columns are two parallel lists
 * of codes and display names: the special columns come first, then the qualifier names found on
 * the annotations, sorted case-insensitively. The same pass collects the distinct sequence and
 * track names, and notes whether any annotation has more than one interval or a directed interval.
 * The default visible columns and the default order are worked out later, on request, from these
 * lists and from AnnotationTableColumns.
 */
package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationQualifier;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.plugins.annotationTableShared.AnnotationTableColumns;
import com.nordedex.plugins.annotationTableShared.AnnotationTableConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The columns of the annotation table: the special columns followed by the qualifiers found on the annotations.
 * Identifiers are the special columns' codes and the qualifiers' names.
 */
public class AnnotationColumnProvider {
    /**
     * This list runs parallel to columnNames, so index i of both lists describes the same model
     * column. The two are only ever appended to together.
     */
    private final List<String> columnCodes = new ArrayList<String>();
    private final List<String> columnNames = new ArrayList<String>();
    private final List<String> annotationTypes;
    private final List<String> sequenceNames;
    private final List<String> trackNames;
    private boolean multiIntervalAnnotations = false;
    private boolean directedAnnotations = false;

    public AnnotationColumnProvider(List<? extends SequenceViewerExtension.SequenceAnnotationWrapper> annotations, SequenceViewerExtension.PropertyRetrieverAndEditor editor) {
        for (String code : AnnotationTableConstants.SpecialColumn.ALL_VISIBLE) {
            columnCodes.add(code);
            columnNames.add(AnnotationTableConstants.SpecialColumn.getColumnForCode(code).getName());
        }

        Set<String> types = new LinkedHashSet<String>();
        Set<String> sequences = new LinkedHashSet<String>();
        Set<String> tracks = new LinkedHashSet<String>();
        Set<String> qualifierSet = new LinkedHashSet<String>();
        // The MIN_VALUE sentinels make sure the first annotation always looks up its sequence and
        // track names.
        int lastSequenceIndex = Integer.MIN_VALUE;
        int lastTrackIndex = Integer.MIN_VALUE;
        for (SequenceViewerExtension.SequenceAnnotationWrapper annotation : annotations) {
            types.add(annotation.e());
            int sequenceIndex = annotation.getSequenceIndex();
            int trackIndex = annotation.getTrackIndex();
            // Names are fetched from the editor only when the sequence or track differs from the
            // previous annotation's, so a run of annotations on one track costs a single lookup.
            // Repeats that are not next to each other are still removed by the sets.
            if (sequenceIndex != lastSequenceIndex || trackIndex != lastTrackIndex) {
                String sequenceName = editor.getSequenceName(sequenceIndex);
                // A null name is left out of the list rather than added.
                if (sequenceName != null) {
                    sequences.add(sequenceName);
                }
                String trackName = editor.getTrackName(sequenceIndex, trackIndex);
                if (trackName != null) {
                    tracks.add(trackName);
                }
            }
            lastSequenceIndex = sequenceIndex;
            lastTrackIndex = trackIndex;

            // Each flag starts false and stays true once any annotation sets it.
            if (annotation.getNumberOfIntervals() > 1) {
                multiIntervalAnnotations = true;
            }
            for (SequenceAnnotationInterval interval : annotation.a()) {
                SequenceAnnotationInterval.Direction direction = interval.getDirection();
                // Only the two directed values count, and any other Direction leaves the flag as
                // it was.
                if (direction == SequenceAnnotationInterval.Direction.leftToRight || direction == SequenceAnnotationInterval.Direction.rightToLeft) {
                    directedAnnotations = true;
                }
            }
            for (SequenceAnnotationQualifier qualifier : annotation.b()) {
                qualifierSet.add(qualifier.getName());
            }
        }
        List<String> qualifiers = new ArrayList<String>(qualifierSet);
        // For example, qualifiers seen as "note", "Gene" and "allele" become the columns "allele",
        // "Gene" and "note", placed after the special columns.
        Collections.sort(qualifiers, String.CASE_INSENSITIVE_ORDER);
        for (String qualifier : qualifiers) {
            // A qualifier whose name equals a special column's code gets no column of its own.
            // Codes therefore stay unique, and getColumnIndex finds the special column.
            if (!columnCodes.contains(qualifier)) {
                columnCodes.add(qualifier);
                columnNames.add(qualifier);
            }
        }
        // The sets are copied into lists in first-seen order. With no annotations, these lists are
        // empty, both flags stay false, and only the special columns exist.
        annotationTypes = new ArrayList<String>(types);
        sequenceNames = new ArrayList<String>(sequences);
        trackNames = new ArrayList<String>(tracks);
    }

    public int getColumnCount() {
        return columnCodes.size();
    }

    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    /**
     * @return the code of a special column or the name of a qualifier
     */
    public String getColumnCode(int column) {
        return columnCodes.get(column);
    }

    /**
     * @return the model index of the column with the given code, -1 if there is none
     */
    public int getColumnIndex(String code) {
        // A single index is enough here because the constructor never adds the same code twice.
        return columnCodes.indexOf(code);
    }

    /**
     * Returns the provider's own list rather than a copy.
     */
    public List<String> getColumnIdentifiers() {
        return columnCodes;
    }

    public List<String> getAnnotationTypes() {
        return annotationTypes;
    }

    public List<String> getSequenceNames() {
        return sequenceNames;
    }

    public List<String> getTrackNames() {
        return trackNames;
    }

    public boolean hasMultiIntervalAnnotations() {
        return multiIntervalAnnotations;
    }

    public boolean hasDirectedAnnotations() {
        return directedAnnotations;
    }

    /**
     * The columns shown until the user chooses others: the special columns of
     * {@link AnnotationTableConstants#specialColumns} (those that {@link AnnotationTableColumns#getSpecialColumnKeys}
     * decides on only when it names them), the track column when it names it, and the type columns that exist.
     */
    public List<String> getDefaultVisibleColumns() {
        Set<String> specialKeys = AnnotationTableColumns.getSpecialColumnKeys(this);
        List<String> decidedBySpecialKeys = new ArrayList<String>();
        for (AnnotationTableConstants.SpecialColumn column : new AnnotationTableConstants.SpecialColumn[] {
                AnnotationTableConstants.SpecialColumn.DOCUMENT_NAME,
                AnnotationTableConstants.SpecialColumn.TYPE,
                AnnotationTableConstants.SpecialColumn.SEQUENCE_NAME,
                AnnotationTableConstants.SpecialColumn.TRACK_NAME,
                AnnotationTableConstants.SpecialColumn.NUMBER_OF_INTERVALS,
                AnnotationTableConstants.SpecialColumn.DIRECTION}) {
            decidedBySpecialKeys.add(column.getCode());
        }
        List<String> visible = new ArrayList<String>();
        for (AnnotationTableConstants.SpecialColumn column : AnnotationTableConstants.specialColumns) {
            String code = column.getCode();
            // Special columns outside the six listed above are always shown. The six are shown
            // only when specialKeys contains their code.
            if (!decidedBySpecialKeys.contains(code) || specialKeys.contains(code)) {
                visible.add(code);
            }
        }
        if (specialKeys.contains(AnnotationTableConstants.SpecialColumn.TRACK_NAME.getCode())) {
            visible.add(AnnotationTableConstants.SpecialColumn.TRACK_NAME.getCode());
        }
        // Type column keys are added only for columns that exist in this provider, and never
        // twice.
        for (String key : AnnotationTableColumns.getTypeColumnKeys(this)) {
            if (columnCodes.contains(key) && !visible.contains(key)) {
                visible.add(key);
            }
        }
        return visible;
    }

    /**
     * The order of the columns until the user moves them: the special columns of
     * {@link AnnotationTableConstants#specialColumns} first, then the others in the table's order.
     */
    public List<String> getDefaultColumnOrder() {
        // The LinkedHashSet keeps only the first position of each code, so columnCodes adds just
        // the codes not already listed, in table order. For example, special columns A and B with
        // columns A, B and "note" give A, B, "note".
        Set<String> order = new LinkedHashSet<String>();
        for (AnnotationTableConstants.SpecialColumn column : AnnotationTableConstants.specialColumns) {
            order.add(column.getCode());
        }
        order.addAll(columnCodes);
        return new ArrayList<String>(order);
    }
}
