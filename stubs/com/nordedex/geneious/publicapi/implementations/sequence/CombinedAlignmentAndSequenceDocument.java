/* Stand-in for the Geneious host: an alignment that can also show as a sequence. */
package com.nordedex.geneious.publicapi.implementations.sequence;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;

public interface CombinedAlignmentAndSequenceDocument extends SequenceAlignmentDocument, SequenceDocument {

    /**
     * @return true when the document shows as a sequence (its sequence part), false when only as an alignment
     */
    boolean showSequenceView();
}
