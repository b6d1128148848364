/* Stand-in for the Geneious host: a plain sequence with annotations, tracks and trimmed ends. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.sequence.ImmutableSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;

import java.util.List;

/**
 * A sequence whose residues may hold gaps ('-'). Its annotation and track lists are the live lists
 * it was made with. The leading trim is the first residues after the leading gaps, the trailing
 * trim the last residues before the trailing gaps.
 */
public abstract class DefaultSequenceDocument extends DefaultPluginDocument
        implements SequenceDocument, ImmutableSequence, SequenceTrack.Manager.Provider {
    private final SequenceCharSequence residues;
    private final boolean circular;
    private final int leadingTrimLength;
    private final int trailingTrimLength;
    private final List<SequenceAnnotation> annotations;
    private final List<SequenceTrack> tracks;
    private final SequenceTrack.Manager trackManager = new SequenceTrack.Manager() {
        public List<SequenceTrack> getTracks() {
            return tracks;
        }
    };

    protected DefaultSequenceDocument(String name, String residues, boolean circular, int leadingTrimLength, int trailingTrimLength,
                                      List<SequenceAnnotation> annotations, List<SequenceTrack> tracks) {
        super(name);
        this.residues = new SequenceCharSequence(residues);
        this.circular = circular;
        this.leadingTrimLength = leadingTrimLength;
        this.trailingTrimLength = trailingTrimLength;
        this.annotations = annotations;
        this.tracks = tracks;
    }

    public SequenceCharSequence getCharSequence() {
        return residues;
    }

    public String getSequenceString() {
        return residues.toString();
    }

    public int getSequenceLength() {
        return residues.length();
    }

    public List<SequenceAnnotation> getSequenceAnnotations() {
        return annotations;
    }

    public boolean isCircular() {
        return circular;
    }

    public int getLeadingTrimLength() {
        return leadingTrimLength;
    }

    public int getTrailingTrimLength() {
        return trailingTrimLength;
    }

    public int getLeadingGapsLength() {
        return residues.getLeadingGapsLength();
    }

    public int getTrailingGapsStartIndex() {
        return residues.getTrailingGapsStartIndex();
    }

    /**
     * @return the track manager, or null when the sequence has no tracks
     */
    public SequenceTrack.Manager getTrackManager(boolean loadUnloadedTracks) {
        return tracks.isEmpty() ? null : trackManager;
    }
}
