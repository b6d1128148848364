/* Stand-in for the Geneious host: a list of sequences. */
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

import java.util.List;

public interface SequenceListDocument extends PluginDocument {

    List<AminoAcidSequenceDocument> getAminoAcidSequences();

    List<NucleotideSequenceDocument> getNucleotideSequences();
}
