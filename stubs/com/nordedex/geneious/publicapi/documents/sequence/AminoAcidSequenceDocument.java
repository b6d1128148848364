/* Stand-in for the Geneious host: a protein sequence document. */
package com.nordedex.geneious.publicapi.documents.sequence;

public interface AminoAcidSequenceDocument extends SequenceDocument {
}
