/* Stand-in for the Geneious host: which selections of documents a viewer accepts. This host asks the factory only. */
package com.nordedex.geneious.publicapi.plugin;

public class DocumentSelectionSignature {

    private DocumentSelectionSignature() {
    }

    public static DocumentSelectionSignature forNucleotideAndProteinSequences(int minimumDocuments, int maximumDocuments,
                                                                              int minimumSequences, int maximumSequences, boolean allowAlignments) {
        return new DocumentSelectionSignature();
    }
}
