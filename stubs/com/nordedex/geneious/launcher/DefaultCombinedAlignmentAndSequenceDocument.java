/* Stand-in for the Geneious host: a plain alignment that also shows as a sequence. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.sequence.CombinedAlignmentAndSequenceDocument;

import java.util.List;

/**
 * An alignment whose first row is its reference sequence; as a sequence it shows that row's residues
 * and annotations under the document's name. It is a NucleotideSequenceDocument or an
 * AminoAcidSequenceDocument as its rows are: make it with {@link #create}.
 */
public abstract class DefaultCombinedAlignmentAndSequenceDocument extends DefaultAlignmentDocument implements CombinedAlignmentAndSequenceDocument {

    public static DefaultCombinedAlignmentAndSequenceDocument create(String name, List<SequenceDocument> sequences, List<SequenceAnnotation> consensusAnnotations) {
        if (sequences.get(0) instanceof NucleotideSequenceDocument) {
            return new Nucleotide(name, sequences, consensusAnnotations);
        } else {
            return new AminoAcid(name, sequences, consensusAnnotations);
        }
    }

    private DefaultCombinedAlignmentAndSequenceDocument(String name, List<SequenceDocument> sequences, List<SequenceAnnotation> consensusAnnotations) {
        super(name, sequences, consensusAnnotations);
    }

    public boolean showSequenceView() {
        return true;
    }

    @Override
    public int getContigReferenceSequenceIndex() {
        return 0;
    }

    public SequenceCharSequence getCharSequence() {
        return getSequence(0).getCharSequence();
    }

    public String getSequenceString() {
        return getSequence(0).getSequenceString();
    }

    public int getSequenceLength() {
        return getSequence(0).getSequenceLength();
    }

    public List<SequenceAnnotation> getSequenceAnnotations() {
        return getSequence(0).getSequenceAnnotations();
    }

    public boolean isCircular() {
        return getSequence(0).isCircular();
    }

    private static class Nucleotide extends DefaultCombinedAlignmentAndSequenceDocument implements NucleotideSequenceDocument {
        Nucleotide(String name, List<SequenceDocument> sequences, List<SequenceAnnotation> consensusAnnotations) {
            super(name, sequences, consensusAnnotations);
        }
    }

    private static class AminoAcid extends DefaultCombinedAlignmentAndSequenceDocument implements AminoAcidSequenceDocument {
        AminoAcid(String name, List<SequenceDocument> sequences, List<SequenceAnnotation> consensusAnnotations) {
            super(name, sequences, consensusAnnotations);
        }
    }
}
