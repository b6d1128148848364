/* Stand-in for the Geneious host: a plain sequence list. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;

import java.util.List;

/**
 * A list of nucleotide and protein sequences; each kind keeps the order it was given in.
 */
public class DefaultSequenceListDocument extends DefaultPluginDocument implements SequenceListDocument {
    private final SummarizedSequenceList<AminoAcidSequenceDocument> aminoAcidSequences = new SummarizedSequenceList<AminoAcidSequenceDocument>();
    private final SummarizedSequenceList<NucleotideSequenceDocument> nucleotideSequences = new SummarizedSequenceList<NucleotideSequenceDocument>();

    public DefaultSequenceListDocument(String name, List<SequenceDocument> sequences) {
        super(name);
        for (SequenceDocument sequence : sequences) {
            if (sequence instanceof NucleotideSequenceDocument) {
                nucleotideSequences.add((NucleotideSequenceDocument) sequence);
            } else {
                aminoAcidSequences.add((AminoAcidSequenceDocument) sequence);
            }
        }
    }

    /**
     * @return the protein sequences, a SequenceListSummary.Provider
     */
    public List<AminoAcidSequenceDocument> getAminoAcidSequences() {
        return aminoAcidSequences;
    }

    /**
     * @return the nucleotide sequences, a SequenceListSummary.Provider
     */
    public List<NucleotideSequenceDocument> getNucleotideSequences() {
        return nucleotideSequences;
    }
}
