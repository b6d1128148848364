/* Stand-in for the Geneious host: which selections of documents a viewer accepts. */
package com.nordedex.geneious.publicapi.plugin;

public class DocumentSelectionSignature {
    private final int minimumDocuments;
    private final int maximumDocuments;
    private final int minimumSequences;
    private final int maximumSequences;
    private final boolean allowAlignments;

    private DocumentSelectionSignature(int minimumDocuments, int maximumDocuments, int minimumSequences, int maximumSequences, boolean allowAlignments) {
        this.minimumDocuments = minimumDocuments;
        this.maximumDocuments = maximumDocuments;
        this.minimumSequences = minimumSequences;
        this.maximumSequences = maximumSequences;
        this.allowAlignments = allowAlignments;
    }

    public static DocumentSelectionSignature forNucleotideAndProteinSequences(int minimumDocuments, int maximumDocuments,
                                                                              int minimumSequences, int maximumSequences, boolean allowAlignments) {
        return new DocumentSelectionSignature(minimumDocuments, maximumDocuments, minimumSequences, maximumSequences, allowAlignments);
    }
}
