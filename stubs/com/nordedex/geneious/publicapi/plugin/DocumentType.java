/* Stand-in for the Geneious host: what kind of document a PluginDocument is. */
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.implementations.sequence.CombinedAlignmentAndSequenceDocument;

public class DocumentType {

    public static boolean isSequenceList(PluginDocument document) {
        return document instanceof SequenceListDocument;
    }

    public static boolean isAlignment(PluginDocument document) {
        return document instanceof SequenceAlignmentDocument;
    }

    /**
     * @return true for a sequence, and for a combined alignment and sequence that shows as a sequence
     */
    public static boolean isSequence(PluginDocument document) {
        if (document instanceof CombinedAlignmentAndSequenceDocument) {
            return ((CombinedAlignmentAndSequenceDocument) document).showSequenceView();
        }
        return document instanceof SequenceDocument;
    }
}
