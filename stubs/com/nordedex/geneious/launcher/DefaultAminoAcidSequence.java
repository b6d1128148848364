/* Stand-in for the Geneious host: a plain protein sequence. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;

import java.util.List;

public class DefaultAminoAcidSequence extends DefaultSequenceDocument implements AminoAcidSequenceDocument {

    public DefaultAminoAcidSequence(String name, String residues, boolean circular, int leadingTrimLength, int trailingTrimLength,
                                    List<SequenceAnnotation> annotations, List<SequenceTrack> tracks) {
        super(name, residues, circular, leadingTrimLength, trailingTrimLength, annotations, tracks);
    }
}
