/* Stand-in for the Geneious host: a named track of annotations on a sequence. */
package com.nordedex.geneious.publicapi.implementations.sequence;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;

import java.util.List;

import jebl.util.ProgressListener;

public class SequenceTrack {

    /**
     * The tracks of one sequence.
     */
    public interface Manager {
        List<SequenceTrack> getTracks();

        /**
         * Implemented by sequences that can have tracks.
         */
        interface Provider {
            /**
             * @return the track manager, or null when the sequence has no tracks
             */
            Manager getTrackManager(boolean loadUnloadedTracks);
        }
    }

    private final String name;
    private final List<SequenceAnnotation> annotations;

    public SequenceTrack(String name, List<SequenceAnnotation> annotations) {
        this.name = name;
        this.annotations = annotations;
    }

    public String getName() {
        return name;
    }

    public List<SequenceAnnotation> getSequenceAnnotations(ProgressListener progressListener) {
        return annotations;
    }

    @Override
    public String toString() {
        return name;
    }
}
