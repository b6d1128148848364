/* Stand-in for the Geneious host: helpers on sequence documents. */
package com.nordedex.geneious.publicapi.utilities;

import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;

import java.util.ArrayList;
import java.util.List;

import jebl.evolution.sequences.SequenceType;
import jebl.util.ProgressListener;

public class SequenceUtilities {

    /**
     * @param includeTrackAnnotations whether annotations on the sequence's tracks count too
     * @return the annotations of this type on the sequence
     */
    public static List<SequenceAnnotation> getAnnotationsOfType(SequenceDocument sequence, String type, boolean includeTrackAnnotations) {
        List<SequenceAnnotation> annotations = new ArrayList<SequenceAnnotation>();
        addAnnotationsOfType(sequence.getSequenceAnnotations(), type, annotations);
        if (includeTrackAnnotations && sequence instanceof SequenceTrack.Manager.Provider) {
            SequenceTrack.Manager manager = ((SequenceTrack.Manager.Provider) sequence).getTrackManager(true);
            if (manager != null) {
                for (SequenceTrack track : manager.getTracks()) {
                    addAnnotationsOfType(track.getSequenceAnnotations(ProgressListener.EMPTY), type, annotations);
                }
            }
        }
        return annotations;
    }

    private static void addAnnotationsOfType(List<SequenceAnnotation> from, String type, List<SequenceAnnotation> to) {
        for (SequenceAnnotation annotation : from) {
            if (type.equals(annotation.getType())) {
                to.add(annotation);
            }
        }
    }

    /**
     * @return NUCLEOTIDE or AMINO_ACID
     */
    public static SequenceType getSequenceType(SequenceDocument sequence) {
        if (sequence instanceof NucleotideSequenceDocument) {
            return SequenceType.NUCLEOTIDE;
        }
        if (sequence instanceof AminoAcidSequenceDocument) {
            return SequenceType.AMINO_ACID;
        }
        if (sequence instanceof SequenceAlignmentDocument) {
            return ((SequenceAlignmentDocument) sequence).getSequenceType();
        }
        return null;
    }
}
