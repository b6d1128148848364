/* Stand-in for the Geneious host: a selection of residues or of one annotation, sent between viewers. */
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.utilities.Interval;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jebl.evolution.sequences.SequenceType;

public class SequenceSelection {

    public enum SequenceDocumentType {
        Sequence, Alignment
    }

    /**
     * Names a sequence among the selected documents: its number among the sequences of its type,
     * counted apart for sequences (in sequence lists and alone) and for alignment rows, in document order.
     * Index -1 of an alignment is its consensus.
     */
    public static class SequenceIndex {
        private final int index;
        private final SequenceType sequenceType;
        private final SequenceDocumentType documentType;

        public SequenceIndex(int index, SequenceType sequenceType, SequenceDocumentType documentType) {
            this.index = index;
            this.sequenceType = sequenceType;
            this.documentType = documentType;
        }

        /**
         * @return the sequence this index names among the documents, or null for a consensus
         * @throws DocumentOperationException if the documents have no such sequence
         */
        public SequenceDocument getSequence(List<AnnotatedPluginDocument> documents) throws DocumentOperationException {
            if (index == -1) {
                return null;
            }
            boolean nucleotide = sequenceType == SequenceType.NUCLEOTIDE;
            int count = 0;
            for (AnnotatedPluginDocument annotatedDocument : documents) {
                PluginDocument document = annotatedDocument.getDocumentOrCrash();
                if (documentType == SequenceDocumentType.Sequence) {
                    if (DocumentType.isSequenceList(document)) {
                        SequenceListDocument list = (SequenceListDocument) document;
                        List<? extends SequenceDocument> sequences = nucleotide ? list.getNucleotideSequences() : list.getAminoAcidSequences();
                        if (index < count + sequences.size()) {
                            return sequences.get(index - count);
                        }
                        count += sequences.size();
                    }
                    if (DocumentType.isSequence(document)) {
                        SequenceDocument sequence = (SequenceDocument) document;
                        if ((SequenceUtilities.getSequenceType(sequence) == SequenceType.NUCLEOTIDE) == nucleotide) {
                            if (index == count) {
                                return sequence;
                            }
                            count++;
                        }
                    }
                } else if (DocumentType.isAlignment(document)) {
                    SequenceAlignmentDocument alignment = (SequenceAlignmentDocument) document;
                    if ((alignment.getSequenceType() == SequenceType.NUCLEOTIDE) == nucleotide) {
                        if (index < count + alignment.getNumberOfSequences()) {
                            return alignment.getSequence(index - count);
                        }
                        count += alignment.getNumberOfSequences();
                    }
                }
            }
            throw new DocumentOperationException("The documents have no sequence " + this);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SequenceIndex)) {
                return false;
            }
            SequenceIndex other = (SequenceIndex) o;
            return index == other.index && sequenceType == other.sequenceType && documentType == other.documentType;
        }

        @Override
        public int hashCode() {
            return (index * 31 + sequenceType.hashCode()) * 31 + documentType.hashCode();
        }

        @Override
        public String toString() {
            return documentType + " " + sequenceType.getName() + " " + index;
        }
    }

    /**
     * Residues selected on one sequence.
     */
    public static class SelectionInterval {
        private final SequenceIndex sequenceIndex;
        private final Interval interval;

        public SelectionInterval(SequenceIndex sequenceIndex, Interval interval) {
            this.sequenceIndex = sequenceIndex;
            this.interval = interval;
        }

        public SequenceIndex getSequenceIndex() {
            return sequenceIndex;
        }

        public Interval getInterval() {
            return interval;
        }

        @Override
        public String toString() {
            return sequenceIndex + ": " + interval;
        }
    }

    private final List<SelectionInterval> intervals;
    private final SequenceAnnotation annotation;
    private final SequenceIndex annotationSequenceIndex;

    public SequenceSelection(List<SelectionInterval> intervals) {
        this.intervals = intervals;
        annotation = null;
        annotationSequenceIndex = null;
    }

    /**
     * Selects one annotation (and its intervals).
     */
    public SequenceSelection(SequenceIndex annotationSequenceIndex, SequenceAnnotation annotation) {
        this.annotation = annotation;
        this.annotationSequenceIndex = annotationSequenceIndex;
        intervals = new ArrayList<SelectionInterval>();
        for (SequenceAnnotationInterval interval : annotation.getIntervals()) {
            intervals.add(new SelectionInterval(annotationSequenceIndex, interval.asInterval()));
        }
    }

    /**
     * @return the selected annotation, or null when the selection is not of one annotation
     */
    public SequenceAnnotation getAnnotation() {
        return annotation;
    }

    public SequenceIndex getAnnotationSequenceIndex() {
        return annotationSequenceIndex;
    }

    public List<SelectionInterval> getIntervals() {
        return Collections.unmodifiableList(intervals);
    }

    @Override
    public String toString() {
        return annotation == null ? intervals.toString() : annotationSequenceIndex + ": " + annotation;
    }
}
