/*
 * Summarizes a list of annotation intervals for display: their residues, their overall span and
 * their shared direction. Each static method walks the given list on its own, and the methods
 * share no state. Residues are fetched under a running length budget. The span is folded into a
 * four-element array. Direction is reduced to a text label.
 */
package com.nordedex.plugins.annotationTableShared;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;

import java.util.ArrayList;
import java.util.List;

public class AnnotationIntervals {


    /**
     * Returns residues for a set of annotation intervals taking care not to exceed certain maximum length
     * @param intervals the intervals to get residues for
     * @param fullSeq the sequence to get data from
     * @param includeIntrons passed through to {@link SequenceAnnotationInterval#getResidues}
     * @param extended if true then annotation will not be truncated to 500 residues
     * @return residues for the intervals
     */
    public static List<CharSequence> getIntervalResidues(List<SequenceAnnotationInterval> intervals, SequenceCharSequence fullSeq, boolean includeIntrons, boolean extended) {
        //maximum length in characters when truncated
        final int MAX_RESIDUES = 500;
        // Adds each interval's full length, not the residues returned, so with lengths 300 and 400
        // the first gets a limit of 500, the second 200, and a third none.
        int totalLengthSoFar = 0;
        List<CharSequence> residues = new ArrayList<CharSequence>();
        for (SequenceAnnotationInterval interval : intervals) {
            if(extended) {
                residues.add(interval.getResidues(fullSeq, Integer.MAX_VALUE, includeIntrons));
            }else if(totalLengthSoFar < MAX_RESIDUES) {
                residues.add(interval.getResidues(fullSeq, MAX_RESIDUES - totalLengthSoFar, includeIntrons));
            }
            totalLengthSoFar += interval.getLength();

        }
        // In truncated mode the list can hold fewer entries than there are intervals, because
        // intervals past the budget add nothing.
        return residues;
    }

    public static int[] getSpanBounds(List<SequenceAnnotationInterval> intervals, boolean circular, SequenceCharSequence seq) {
        // Callers must handle null for an empty list; otherwise the array holds min, max, then 1
        // or 0 for truncation at min and at max.
        if(intervals.isEmpty()) {
            return null;
        }
        boolean truncateMin = false;
        boolean truncateMax = false;
        int min = Integer.MAX_VALUE;
        int max = 0;
        for(SequenceAnnotationInterval interval : intervals) {
            min = Math.min(min, interval.getMinimumIndex());
            max = Math.max(max, interval.getMaximumIndex());
        }

        // A second pass is needed because the extremes are known only after the first; any
        // interval ending exactly at an extreme and truncated there sets that flag.
        for(SequenceAnnotationInterval interval : intervals) {
            if(min == interval.getMinimumIndex() && interval.isTruncatedAtMinimumIndex()) {
                truncateMin = true;
            }
            if(max == interval.getMaximumIndex() && interval.isTruncatedAtMaximumIndex()) {
                truncateMax = true;
            }
        }
        int length = seq.length();

        // Wraps indices onto a circular sequence while keeping them in 1..length: with length
        // 1000, 1200 becomes 200, and 1000 becomes 0 and then 1000 again.
        if(circular && length > 0) {
            min = min % length;
            min = min == 0 ? length : min;
            max = max % length;
            max = max == 0 ? length : max;
        }

        return new int[] {min, max, truncateMin ? 1 : 0, truncateMax ? 1 : 0};
    }

    public static String getDirectionLabel(List<SequenceAnnotationInterval> intervals) {
        SequenceAnnotationInterval.Direction firstDirection = null;
        boolean foundInterval = false;
        for (SequenceAnnotationInterval interval : intervals) {
            foundInterval = true;
            if(firstDirection == null) {
                firstDirection = interval.getDirection();
            }else if(firstDirection != interval.getDirection()) {
                // Null now marks a mismatch, the same value as before any interval was seen;
                // foundInterval tells the two cases apart below.
                firstDirection = null;
                break;
            }
        }

        String direction;
        if(firstDirection == null ) {
            direction = foundInterval ? "mixed" : "no intervals";
        }else if(firstDirection == SequenceAnnotationInterval.Direction.leftToRight) {
            direction = "forward";
        } else if(firstDirection == SequenceAnnotationInterval.Direction.rightToLeft) {
            direction = "reverse";
        } else if(firstDirection == SequenceAnnotationInterval.Direction.none) {
            direction = "none";
        } else if(firstDirection == SequenceAnnotationInterval.Direction.bothWays) {
            direction = "both";
        } else {
            throw new RuntimeException("Unknown SequenceAnnotationInterval Direction");
        }

        return direction;
    }

}
