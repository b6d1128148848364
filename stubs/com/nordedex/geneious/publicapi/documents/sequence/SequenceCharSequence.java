/* Stand-in for the Geneious host: the residues of a sequence, '-' for a gap. */
package com.nordedex.geneious.publicapi.documents.sequence;

import java.util.Arrays;

public class SequenceCharSequence implements CharSequence {
    private final String residues;

    public SequenceCharSequence(String residues) {
        this.residues = residues;
    }

    /**
     * @return a sequence of only gaps
     */
    public static SequenceCharSequence withOnlyGaps(int length) {
        char[] gaps = new char[length];
        Arrays.fill(gaps, '-');
        return new SequenceCharSequence(new String(gaps));
    }

    public boolean contains(char c) {
        return residues.indexOf(c) >= 0;
    }

    /**
     * @return the number of gaps before the first residue (the length when there are only gaps)
     */
    public int getLeadingGapsLength() {
        int count = 0;
        while (count < residues.length() && residues.charAt(count) == '-') {
            count++;
        }
        return count;
    }

    /**
     * @return the 0-based index of the first trailing gap (the length when there is none)
     */
    public int getTrailingGapsStartIndex() {
        int index = residues.length();
        while (index > 0 && residues.charAt(index - 1) == '-') {
            index--;
        }
        return index;
    }

    public int length() {
        return residues.length();
    }

    public char charAt(int index) {
        return residues.charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        return residues.subSequence(start, end);
    }

    @Override
    public String toString() {
        return residues;
    }
}
