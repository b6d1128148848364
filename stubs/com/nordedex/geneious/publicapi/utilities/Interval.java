/* Stand-in for the Geneious host: a range of 1-based residue positions, inclusive. */
package com.nordedex.geneious.publicapi.utilities;

public class Interval {
    private final int minimumIndex;
    private final int maximumIndex;

    public Interval(int minimumIndex, int maximumIndex) {
        this.minimumIndex = minimumIndex;
        this.maximumIndex = maximumIndex;
    }

    public int getMinimumIndex() {
        return minimumIndex;
    }

    public int getMaximumIndex() {
        return maximumIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Interval && ((Interval) o).minimumIndex == minimumIndex && ((Interval) o).maximumIndex == maximumIndex;
    }

    @Override
    public int hashCode() {
        return minimumIndex * 31 + maximumIndex;
    }

    @Override
    public String toString() {
        return minimumIndex + "-" + maximumIndex;
    }
}
