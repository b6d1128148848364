/* Stand-in for the Geneious host: a plain nucleotide sequence. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;

import java.util.List;

public class DefaultNucleotideSequence extends DefaultSequenceDocument implements NucleotideSequenceDocument {

    public DefaultNucleotideSequence(String name, String residues, boolean circular, int leadingTrimLength, int trailingTrimLength,
                                     List<SequenceAnnotation> annotations, List<SequenceTrack> tracks) {
        super(name, residues, circular, leadingTrimLength, trailingTrimLength, annotations, tracks);
    }
}
