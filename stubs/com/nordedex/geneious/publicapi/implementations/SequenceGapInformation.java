/* Stand-in for the Geneious host: converts gapped positions of a sequence to ungapped ones. */
package com.nordedex.geneious.publicapi.implementations;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;

public class SequenceGapInformation {
    /** residuesBefore[i] is the number of residues (non-gaps) before gapped index i. */
    private final int[] residuesBefore;

    public SequenceGapInformation(SequenceCharSequence sequence) {
        residuesBefore = new int[sequence.length() + 1];
        for (int i = 0; i < sequence.length(); i++) {
            residuesBefore[i + 1] = residuesBefore[i] + (sequence.charAt(i) == '-' ? 0 : 1);
        }
    }

    /**
     * @param gappedIndex a 0-based index on the gapped sequence
     * @return the 0-based ungapped index of the residue there, or of the next residue when it is a gap
     *         (the number of residues when no residue follows)
     */
    public int getUngappedIndexOfThisOrNextResidue(int gappedIndex) {
        int index = Math.max(0, Math.min(gappedIndex, residuesBefore.length - 1));
        return residuesBefore[index];
    }
}
