/* Stand-in for the Geneious host: a list of sequences that can summarize itself. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListSummary;

import java.util.ArrayList;

public class SummarizedSequenceList<T extends SequenceDocument> extends ArrayList<T> implements SequenceListSummary.Provider {

    public SequenceListSummary getSummary() {
        return new SequenceListSummary(this);
    }
}
