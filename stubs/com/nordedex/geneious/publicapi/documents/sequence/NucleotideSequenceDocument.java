/* Stand-in for the Geneious host: a nucleotide sequence document. */
package com.nordedex.geneious.publicapi.documents.sequence;

public interface NucleotideSequenceDocument extends SequenceDocument {
}
