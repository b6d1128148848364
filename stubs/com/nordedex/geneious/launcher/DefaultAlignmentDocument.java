/* Stand-in for the Geneious host: a plain alignment of gapped sequences of one type. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListSummary;

import java.util.List;

import jebl.evolution.sequences.SequenceType;

/**
 * An alignment whose rows are the given sequences (nucleotide when the first one is) and whose
 * consensus has the given annotations. It has no reference sequence. Its summary counts the rows'
 * annotations, not the consensus ones.
 */
public class DefaultAlignmentDocument extends DefaultPluginDocument implements SequenceAlignmentDocument, SequenceListSummary.Provider {
    private final List<SequenceDocument> sequences;
    private final List<SequenceAnnotation> consensusAnnotations;

    public DefaultAlignmentDocument(String name, List<SequenceDocument> sequences, List<SequenceAnnotation> consensusAnnotations) {
        super(name);
        this.sequences = sequences;
        this.consensusAnnotations = consensusAnnotations;
    }

    public SequenceType getSequenceType() {
        return sequences.get(0) instanceof NucleotideSequenceDocument ? SequenceType.NUCLEOTIDE : SequenceType.AMINO_ACID;
    }

    public List<SequenceAnnotation> getAnnotationsOnConsensus() {
        return consensusAnnotations;
    }

    public int getNumberOfSequences() {
        return sequences.size();
    }

    public List<SequenceDocument> getSequences() {
        return sequences;
    }

    public SequenceDocument getSequence(int index) {
        return sequences.get(index);
    }

    public int getContigReferenceSequenceIndex() {
        return -1;
    }

    public SequenceListSummary getSummary() {
        return new SequenceListSummary(sequences);
    }
}
