/* Stand-in for the Geneious host: counts over a list of sequences. */
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jebl.util.ProgressListener;

public class SequenceListSummary {

    /**
     * Implemented by lists and documents that can summarize their sequences.
     */
    public interface Provider {
        SequenceListSummary getSummary();
    }

    private int trimmedRegions = 0;
    private long annotations = 0;
    private final Map<String, Integer> annotationsByType = new HashMap<String, Integer>();

    public SequenceListSummary(List<? extends SequenceDocument> sequences) {
        for (SequenceDocument sequence : sequences) {
            if (sequence instanceof ImmutableSequence) {
                ImmutableSequence immutableSequence = (ImmutableSequence) sequence;
                if (immutableSequence.getLeadingTrimLength() > 0) {
                    trimmedRegions++;
                }
                if (immutableSequence.getTrailingTrimLength() > 0) {
                    trimmedRegions++;
                }
            }
            count(sequence.getSequenceAnnotations());
            if (sequence instanceof SequenceTrack.Manager.Provider) {
                SequenceTrack.Manager manager = ((SequenceTrack.Manager.Provider) sequence).getTrackManager(true);
                if (manager != null) {
                    for (SequenceTrack track : manager.getTracks()) {
                        count(track.getSequenceAnnotations(ProgressListener.EMPTY));
                    }
                }
            }
        }
    }

    private void count(List<SequenceAnnotation> sequenceAnnotations) {
        for (SequenceAnnotation annotation : sequenceAnnotations) {
            annotations++;
            Integer count = annotationsByType.get(annotation.getType());
            annotationsByType.put(annotation.getType(), count == null ? 1 : count + 1);
        }
    }

    /**
     * @return the number of trimmed ends (leading and trailing count apart) of the sequences
     */
    public int getNumberOfImmutableSequenceTrimmedRegions() {
        return trimmedRegions;
    }

    /**
     * @return the number of annotations of this type on the sequences and their tracks
     */
    public int getNumberOfAnnotationsOfType(String type) {
        Integer count = annotationsByType.get(type);
        return count == null ? 0 : count;
    }

    /**
     * @return the number of annotations on the sequences and their tracks
     */
    public long getNumberOfAnnotations() {
        return annotations;
    }
}
