/*
 * Builds the annotation table's rows on a background thread and then wires up the table that shows
 * them. run walks the viewer's annotated documents and passes each sequence to
 * viewer.parseDocumentAnnotations, which appends AnnotationRow entries to a local list. Those
 * sequences are the members of sequence lists, the rows of alignments, a gap-only consensus
 * document carrying an alignment's consensus annotations, and single sequences. Per-type counters
 * give each sequence its selection index, while region summaries decide whether the trimmed-region
 * total would pass the viewer's limit. Afterwards it orders the column names, adds all rows to the
 * sorted list under its write lock, waits for any adding thread, and installs the model,
 * comparator chooser and columns. The trim link button then goes to TableInitThread through
 * ThreadUtilities.
 */
package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.publicapi.components.GButton;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListSummary;
import com.nordedex.geneious.publicapi.implementations.sequence.CombinedAlignmentAndSequenceDocument;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;
import com.nordedex.geneious.publicapi.plugin.DocumentType;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.DefaultEventTableModelDev;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.TableComparatorChooserDev;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jebl.evolution.sequences.SequenceType;

import unnamed.AnnotationCounter;
import unnamed.AnnotationRow;
import unnamed.PerformanceLogger;

class AnnotationLoadingThread extends Thread {
    /**
     * Reference point for both PerformanceLogger.logElapsed calls, so the logged times include
     * everything since loading began, not just this thread's run.
     */
    final long startTime;
    final AnnotationTableViewer viewer;

    AnnotationLoadingThread(AnnotationTableViewer viewer, String name, long startTime) {
        super(name);
        this.viewer = viewer;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // Preferences are rebuilt from the current document set before any parsing; the comparator
        // chooser receives this same instance once the table is installed.
        viewer.tablePreferences = new AnnotationTablePreferences(viewer.annotatedDocuments);

        List<AnnotationRow> annotationRows = new ArrayList<AnnotationRow>();
        viewer.annotationTablePanel.preparePanelForLoadingStart();
        // These counters run across all documents, so numbering continues between them: a list
        // with 3 amino acid sequences gets 0, 1, 2, and a later single amino acid document gets 3.
        // The alignment counters do the same for alignment rows, kept apart from plain sequences.
        int aminoIndex = 0;
        int nucleotideIndex = 0;

        int alignmentAminoIndex = 0;
        int alignmentNucleotideIndex = 0;

        for (AnnotatedPluginDocument annotatedDocument : viewer.annotatedDocuments) {
            // Checked before each document; a cancel stops parsing, but the rows gathered so far
            // are still added to the table below.
            if (viewer.sortedList.isNoLongerViewed()) {
                break;
            }
            final PluginDocument document = annotatedDocument.getDocumentOrCrash();

            boolean sequenceView = false;
            // Only combined documents can set this; it picks the " (Alignment View)" or "
            // (Sequence View)" suffix passed with each parsed sequence.
            if(document instanceof CombinedAlignmentAndSequenceDocument) {
                sequenceView = ((CombinedAlignmentAndSequenceDocument)document).showSequenceView();
            }
            // The sequence list, alignment and sequence checks are separate ifs, not else-ifs, so
            // a document that matches more than one kind is parsed under each.
            if (DocumentType.isSequenceList(document)) {
                SequenceListDocument list = (SequenceListDocument)document;
                List<? extends SequenceDocument> aminoSequences = list.getAminoAcidSequences();
                List<? extends SequenceDocument> nucleotideSequences = list.getNucleotideSequences();
                // Once the flag is set it stays set for the rest of the loop. Example:
                // trimAnnotationCount 900, limit 1000, summaries of 60 and 50 trimmed regions give
                // 110 + 900 = 1010 > 1000, so the flag is set.
                if (!viewer.maxTrimReached) {
                    long num = 0;
                    if (aminoSequences instanceof SequenceListSummary.Provider) {
                        SequenceListSummary.Provider provider = (SequenceListSummary.Provider)aminoSequences;
                        SequenceListSummary summary = provider.getSummary();
                        if(summary != null) {
                            num += AnnotationTableViewer.getTrimmedRegionCount(summary);
                        }
                    }
                    if (nucleotideSequences instanceof SequenceListSummary.Provider) {
                        SequenceListSummary.Provider provider = (SequenceListSummary.Provider)nucleotideSequences;
                        SequenceListSummary summary = provider.getSummary();
                        if(summary != null) {
                            num += AnnotationTableViewer.getTrimmedRegionCount(summary);
                        }
                    }
                    if (num + viewer.trimAnnotationCount > viewer.maxNumTrimAnnotations) {
                        viewer.maxTrimReached = true;
                    }
                }
                for (SequenceDocument amino : aminoSequences) {
                    if(viewer.sortedList.isNoLongerViewed()) {
                        break;
                    }
                    // Post-increment hands out the current count and advances it, even if parsing
                    // yields no rows.
                    SequenceSelection.SequenceIndex selectionIndex = new SequenceSelection.SequenceIndex(aminoIndex++, SequenceType.AMINO_ACID, SequenceSelection.SequenceDocumentType.Sequence);
                    viewer.parseDocumentAnnotations(amino, selectionIndex, "", annotatedDocument, annotationRows);
                }
                for (SequenceDocument nucleotide : nucleotideSequences) {
                    if(viewer.sortedList.isNoLongerViewed()) {
                        break;
                    }
                    SequenceSelection.SequenceIndex selectionIndex = new SequenceSelection.SequenceIndex(nucleotideIndex++, SequenceType.NUCLEOTIDE, SequenceSelection.SequenceDocumentType.Sequence);
                    viewer.parseDocumentAnnotations(nucleotide, selectionIndex, "", annotatedDocument, annotationRows);
                }
            }
            if (DocumentType.isAlignment(document)) {
                SequenceAlignmentDocument alignment = (SequenceAlignmentDocument)document;
                SequenceType type = alignment.getSequenceType();
                SequenceTrack.Manager manager = null;
                if (alignment instanceof SequenceTrack.Manager.Provider){
                    manager = ((SequenceTrack.Manager.Provider) alignment).getTrackManager(true);
                }
                List<SequenceAnnotation> consensusAnnotations = alignment.getAnnotationsOnConsensus();
                // A consensus row source is made only when the consensus has annotations or a
                // track manager exists. It is an all-gap sequence as long as row 0, with its
                // nucleotide or amino acid class following row 0's class.
                if ((consensusAnnotations != null && !consensusAnnotations.isEmpty()) || manager != null) {
                    SequenceDocument alignedSequence = alignment.getSequence(0);
                    SequenceCharSequence gaps = SequenceCharSequence.withOnlyGaps(alignedSequence.getSequenceLength());
                    AnnotationTableViewer.FakeConsensusSequenceDocument sequenceDocument;
                    if (alignedSequence instanceof NucleotideSequenceDocument) {
                        sequenceDocument = new AnnotationTableViewer.FakeNucleotideConsensusSequenceDocument(gaps, consensusAnnotations, manager);
                    } else {
                        assert alignedSequence instanceof AminoAcidSequenceDocument;
                        sequenceDocument = new AnnotationTableViewer.FakeAminoAcidConsensusSequenceDocument(gaps, consensusAnnotations, manager);
                    }
                    // Index -1 marks the consensus rather than any real row.
                    SequenceSelection.SequenceIndex index = new SequenceSelection.SequenceIndex(-1, type, SequenceSelection.SequenceDocumentType.Alignment);
                    viewer.parseDocumentAnnotations(sequenceDocument, index, sequenceView ? " (Alignment View)" : "", annotatedDocument, annotationRows);
                }

                SequenceListSummary summary = null;
                if (alignment instanceof SequenceListSummary.Provider) {
                    SequenceListSummary.Provider provider = (SequenceListSummary.Provider) alignment;
                    summary = provider.getSummary();
                    // Same limit test as for sequence lists, using this alignment's summary alone.
                    if(!viewer.maxTrimReached && summary != null &&
                            (AnnotationTableViewer.getTrimmedRegionCount(summary) + viewer.trimAnnotationCount) > viewer.maxNumTrimAnnotations) {
                        viewer.maxTrimReached = true;
                    }
                }

                // When a summary exists and AnnotationCounter counts zero for it, only the contig
                // reference row (if the index is not negative) is parsed. The counter still jumps
                // by the full row count, so later alignments keep consistent numbering. Example:
                // counter 5, reference at row 2 gives index 7, and the counter becomes 5 plus the
                // number of rows.
                if (summary != null && AnnotationCounter.countAnnotations(summary, true) == 0L) {
                    int rowIndex = alignment.getContigReferenceSequenceIndex();
                    if (rowIndex >= 0) {
                        SequenceDocument sequence = alignment.getSequence(rowIndex);
                        SequenceSelection.SequenceIndex index = new SequenceSelection.SequenceIndex(
                                type == SequenceType.NUCLEOTIDE ? alignmentNucleotideIndex + rowIndex : alignmentAminoIndex + rowIndex,
                                type,
                                SequenceSelection.SequenceDocumentType.Alignment);
                        viewer.parseDocumentAnnotations(sequence, index, sequenceView ? " (Alignment View)" : "", annotatedDocument, annotationRows);
                    }
                    if(type == SequenceType.NUCLEOTIDE) {
                        alignmentNucleotideIndex += alignment.getNumberOfSequences();
                    } else {
                        alignmentAminoIndex += alignment.getNumberOfSequences();
                    }
                } else {
                    // Otherwise every row is parsed with consecutive indices; a cancel leaves the
                    // counter at the rows reached.
                    for (SequenceDocument sequence : alignment.getSequences()) {
                        int index = -1;
                        if(viewer.sortedList.isNoLongerViewed()) {
                            break;
                        }
                        if (type == SequenceType.NUCLEOTIDE) {
                            index = alignmentNucleotideIndex++;
                        } else {
                            index = alignmentAminoIndex++;
                        }
                        SequenceSelection.SequenceIndex selectionIndex = new SequenceSelection.SequenceIndex(index, type, SequenceSelection.SequenceDocumentType.Alignment);
                        viewer.parseDocumentAnnotations(sequence, selectionIndex, sequenceView ? " (Alignment View)" : "", annotatedDocument, annotationRows);
                    }
                }
            }
            if (DocumentType.isSequence(document)) {
                SequenceDocument sequence = (SequenceDocument)document;
                // Any type other than nucleotide is numbered with the amino acid counter.
                SequenceType type = SequenceUtilities.getSequenceType(sequence);
                int index = -1;
                if (type == SequenceType.NUCLEOTIDE) {
                    index = nucleotideIndex++;
                } else {
                    index = aminoIndex++;
                }
                SequenceSelection.SequenceIndex selectionIndex = new SequenceSelection.SequenceIndex(index, type, SequenceSelection.SequenceDocumentType.Sequence);
                viewer.parseDocumentAnnotations(sequence, selectionIndex, sequenceView ? " (Sequence View)" : "", annotatedDocument, annotationRows);
            }
        }

        GButton button;
        // Past the limit, trimmed rows are dropped and a link-styled button wired to
        // TrimAnnotationsListener is made instead. Removal goes through the iterator so the list
        // can shrink while it is being walked.
        if (viewer.maxTrimReached) {
            button = new GButton("<html><u>Trim annotations not available</u></html>");
            button.setForeground(Color.blue);
            button.setSmall(true);
            button.setIcon(IconUtilities.getIcons("info16.png").getIcon16());
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            button.setBorder(null);
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.addActionListener(new TrimAnnotationsListener(this));
            Iterator<AnnotationRow> iter = annotationRows.iterator();
            while (iter.hasNext()) {
                AnnotationRow row = iter.next();
                if(row.getValue(AnnotationTableViewer.TYPE_COLUMN).equals("trimmed")) {
                    iter.remove();
                }
            }
        } else {
            // Without the limit being reached, TableInitThread receives a null button.
            button = null;
        }

        PerformanceLogger.logElapsed(startTime, 500, "to parse annotations");

        //order the columns

        TreeSet<String> allColumns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (Set<String> columns : viewer.columnsByType.values()) {
            allColumns.addAll(columns);
        }

        // Default columns come first in their fixed order, each followed by any companion columns
        // present: track name after sequence name, the gap and original-sequence variants after
        // start and stop, and length with gaps after length. Removing a companion from allColumns
        // keeps it from reappearing at the end. Example: defaults [sequence name, start] plus
        // present columns {track name, X} give sequence name, track name, start, X.
        LinkedHashSet<String> columnsInOrder = new LinkedHashSet<String>();
        for (String defaultColumn : AnnotationTableViewer.DEFAULT_VISIBLE_COLUMNS) {
            columnsInOrder.add(defaultColumn);
            if (AnnotationTableViewer.SEQUENCE_NAME_COLUMN.equals(defaultColumn) && allColumns.contains(AnnotationTableViewer.TRACK_NAME_COLUMN)) {
                columnsInOrder.add(AnnotationTableViewer.TRACK_NAME_COLUMN);
                allColumns.remove(AnnotationTableViewer.TRACK_NAME_COLUMN);
            }
            if (AnnotationTableViewer.START_COLUMN.equals(defaultColumn)) {
                if(allColumns.contains(AnnotationTableViewer.START_WITH_GAPS_COLUMN)) {
                    columnsInOrder.add(AnnotationTableViewer.START_WITH_GAPS_COLUMN);
                    allColumns.remove(AnnotationTableViewer.START_WITH_GAPS_COLUMN);
                }
                if(allColumns.contains(AnnotationTableViewer.START_ORIGINAL_SEQUENCE_COLUMN)) {
                    columnsInOrder.add(AnnotationTableViewer.START_ORIGINAL_SEQUENCE_COLUMN);
                    allColumns.remove(AnnotationTableViewer.START_ORIGINAL_SEQUENCE_COLUMN);
                }
            }
            if (AnnotationTableViewer.STOP_COLUMN.equals(defaultColumn)) {
                if(allColumns.contains(AnnotationTableViewer.STOP_WITH_GAPS_COLUMN)) {
                    columnsInOrder.add(AnnotationTableViewer.STOP_WITH_GAPS_COLUMN);
                    allColumns.remove(AnnotationTableViewer.STOP_WITH_GAPS_COLUMN);
                }
                if(allColumns.contains(AnnotationTableViewer.STOP_ORIGINAL_SEQUENCE_COLUMN)) {
                    columnsInOrder.add(AnnotationTableViewer.STOP_ORIGINAL_SEQUENCE_COLUMN);
                    allColumns.remove(AnnotationTableViewer.STOP_ORIGINAL_SEQUENCE_COLUMN);
                }
            }
            if (AnnotationTableViewer.LENGTH_COLUMN.equals(defaultColumn) && allColumns.contains(AnnotationTableViewer.LENGTH_WITH_GAPS_COLUMN)) {
                columnsInOrder.add(AnnotationTableViewer.LENGTH_WITH_GAPS_COLUMN);
                allColumns.remove(AnnotationTableViewer.LENGTH_WITH_GAPS_COLUMN);
            }
        }
        // Remaining columns follow alphabetically; the LinkedHashSet drops any name already
        // placed, by exact match.
        columnsInOrder.addAll(allColumns);

        //the work of parsing annotations is done, either the whole list has been populated or the task has been cancelled,
        //now we can add our nicely ordered set of annotation rows to the sorted list
        viewer.sortedList.getReadWriteLock().writeLock().lock();
        viewer.sortedList.addAll(annotationRows);
        viewer.sortedList.getReadWriteLock().writeLock().unlock();
        try {
            // Joining any adding thread ensures the list is complete before the model is built
            // over it; an interrupt is rethrown unchecked.
            if (viewer.sortedList.getAddingThread() != null) {
                viewer.sortedList.getAddingThread().join();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The model reads from the filtered list, and the comparator chooser is installed on the
        // sorted list in single-column mode and linked back to it.
        viewer.eventTableModel = new DefaultEventTableModelDev<AnnotationRow>(
                viewer.filteredList, viewer.tableFormat, viewer.annotationTablePanel
        );
        viewer.table.setSelectionModel(viewer.selectionModel);
        viewer.table.setModel(viewer.eventTableModel);
        viewer.comparatorChooser = TableComparatorChooserDev.install(viewer.table, viewer.sortedList, TableComparatorChooserDev.SINGLE_COLUMN);
        viewer.comparatorChooser.setAnnotationTablePreferences(viewer.tablePreferences);
        viewer.sortedList.setTableComparatorChooserDev(viewer.comparatorChooser);
        // Names are set before createDefaultColumnsFromModel, so the created columns follow
        // columnsInOrder; the structure change then makes the table rebuild.
        viewer.tableFormat.setColumnNames(columnsInOrder);
        viewer.table.setColumnModel(viewer.columnModel);
        viewer.table.createDefaultColumnsFromModel();
        viewer.eventTableModel.fireTableStructureChanged();

        // The message notes whether loading was cancelled, since the rows then cover only the
        // documents reached.
        PerformanceLogger.logElapsed(
                startTime,
                500,
                "to parse annotations and load rows into table" + (viewer.sortedList.isNoLongerViewed() ? ", until loading was cancelled" : "")
        );
        // The remaining table setup, with the trim button or null, is handed to TableInitThread
        // through ThreadUtilities.invokeNowOrLater.
        ThreadUtilities.invokeNowOrLater(new TableInitThread(this, "setAnnotationTableContentAfterLoad", button));
    }
}
