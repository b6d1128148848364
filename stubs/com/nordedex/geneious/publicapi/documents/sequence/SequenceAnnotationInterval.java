/* Stand-in for the Geneious host: one interval of an annotation, 1-based and inclusive. */
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.utilities.Interval;

/**
 * From and to are 1-based inclusive residue positions; from > to is a reverse interval.
 * The String form is "from-to", e.g. "10-20" or "20-10".
 */
public class SequenceAnnotationInterval {

    public enum Direction {
        leftToRight, rightToLeft, none, bothWays
    }

    private final int from;
    private final int to;

    public SequenceAnnotationInterval(int from, int to) {
        this.from = from;
        this.to = to;
    }

    /**
     * @param fromDashTo the String form, e.g. "10-20" or "20-10"
     */
    public SequenceAnnotationInterval(String fromDashTo) {
        String text = fromDashTo.trim();
        int dash = text.indexOf('-', 1);
        from = Integer.parseInt(text.substring(0, dash).trim());
        to = Integer.parseInt(text.substring(dash + 1).trim());
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public int getMinimumIndex() {
        return Math.min(from, to);
    }

    public int getMaximumIndex() {
        return Math.max(from, to);
    }

    public int getLength() {
        return getMaximumIndex() - getMinimumIndex() + 1;
    }

    public Direction getDirection() {
        // This stub only ever gives leftToRight or rightToLeft, and from == to counts as
        // leftToRight; the host's intervals can also carry none or bothWays.
        return from <= to ? Direction.leftToRight : Direction.rightToLeft;
    }

    public boolean contains(int index) {
        return index >= getMinimumIndex() && index <= getMaximumIndex();
    }

    /**
     * No truncation is kept in this stub, so both ends always read as not truncated, unlike the
     * host, whose intervals can be truncated at either end.
     */
    public boolean isTruncatedAtMinimumIndex() {
        return false;
    }

    public boolean isTruncatedAtMaximumIndex() {
        return false;
    }

    public Interval asInterval() {
        return new Interval(getMinimumIndex(), getMaximumIndex());
    }

    /**
     * The residues of this interval in its reading direction, at most maxLength of them;
     * reverse-complemented for a reverse nucleotide interval. Positions past the end of the
     * sequence wrap around to its start (circular sequences).
     */
    public CharSequence getResidues(SequenceCharSequence sequence, int maxLength, boolean nucleotide) {
        int length = Math.min(getLength(), maxLength);
        int sequenceLength = sequence.length();
        boolean reverse = getDirection() == Direction.rightToLeft;
        StringBuilder residues = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            int position = reverse ? getMaximumIndex() - 1 - i : getMinimumIndex() - 1 + i;
            char residue = sequence.charAt(position % sequenceLength);
            residues.append(reverse && nucleotide ? complement(residue) : residue);
        }
        return residues;
    }

    private static char complement(char residue) {
        final String from = "ACGTUMRWSYKVHDBNacgtumrwsykvhdbn";
        final String to = "TGCAAKYWSRMBDHVNtgcaakywsrmbdhvn";
        int index = from.indexOf(residue);
        return index < 0 ? residue : to.charAt(index);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SequenceAnnotationInterval)) {
            return false;
        }
        SequenceAnnotationInterval other = (SequenceAnnotationInterval) o;
        return from == other.from && to == other.to;
    }

    @Override
    public int hashCode() {
        return from * 31 + to;
    }

    @Override
    public String toString() {
        return from + "-" + to;
    }
}
