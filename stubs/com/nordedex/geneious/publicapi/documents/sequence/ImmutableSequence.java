/* Stand-in for the Geneious host: a sequence with trimmed ends and leading/trailing gaps. */
package com.nordedex.geneious.publicapi.documents.sequence;

public interface ImmutableSequence {

    /**
     * @return the number of trimmed residues just after the leading gaps
     */
    int getLeadingTrimLength();

    /**
     * @return the number of trimmed residues just before the trailing gaps
     */
    int getTrailingTrimLength();

    int getLeadingGapsLength();

    /**
     * @return the 0-based index of the first trailing gap (the length when there are none)
     */
    int getTrailingGapsStartIndex();
}
