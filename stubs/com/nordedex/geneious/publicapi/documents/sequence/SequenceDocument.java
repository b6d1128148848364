/* Stand-in for the Geneious host: a sequence document. */
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

import java.util.List;

public interface SequenceDocument extends PluginDocument {

    enum Alphabet {
        NUCLEOTIDE, PROTEIN
    }

    /**
     * @return the residues, '-' for a gap
     */
    SequenceCharSequence getCharSequence();

    String getSequenceString();

    /**
     * @return the length including gaps
     */
    int getSequenceLength();

    List<SequenceAnnotation> getSequenceAnnotations();

    boolean isCircular();
}
