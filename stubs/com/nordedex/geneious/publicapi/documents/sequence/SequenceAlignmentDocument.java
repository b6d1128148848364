/* Stand-in for the Geneious host: an alignment of gapped sequences of one type. */
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

import java.util.List;

import jebl.evolution.sequences.SequenceType;

public interface SequenceAlignmentDocument extends PluginDocument {

    SequenceType getSequenceType();

    List<SequenceAnnotation> getAnnotationsOnConsensus();

    int getNumberOfSequences();

    List<SequenceDocument> getSequences();

    SequenceDocument getSequence(int index);

    /**
     * @return the row of the reference sequence, or -1 when there is none
     */
    int getContigReferenceSequenceIndex();
}
