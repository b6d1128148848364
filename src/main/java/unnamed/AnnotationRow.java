/*
 * Builds one annotation table row, computing each column value once in the constructor into a map
 * keyed by column name. Qualifier values go in first, then fixed columns such as name, type and
 * track. When the annotation has intervals, start, stop, length and direction are also derived by
 * walking them, with gapped positions converted to ungapped ones when gap information is given.
 * Positions on the original sequence come from computeLocation, which scans the given list of all
 * annotations. Residue text is gathered up front but joined only when getValue first asks for the
 * sequence column.
 */
package unnamed;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationQualifier;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.utilities.CharSequenceUtilities;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationRow implements Comparable {
    public final SequenceAnnotation annotation;
    public final SequenceDocument document;
    private final List<SequenceAnnotation> allAnnotations;
    public final SequenceSelection.SequenceIndex sequenceIndex;

    /**
     * Column name to display text. Qualifiers are written first, so a fixed column overwrites any
     * qualifier of the same name. The sequence column is the exception, because the constructor
     * never writes it.
     */
    private final Map<String, String> values = new HashMap<String, String>();
    private static final int MAX_RESIDUES = 500;
    /**
     * Residue pieces, one per interval visited, with at most MAX_RESIDUES characters requested in
     * total.
     */
    private final ArrayList<CharSequence> residues = new ArrayList<CharSequence>();
    /**
     * Set once the sequence column holds a value, either from a qualifier of that name or from the
     * lazy join. This makes the join happen at most once and keeps it from replacing a qualifier.
     */
    private boolean valuesLoaded = false;
    /**
     * Set by computeLocation when some annotation interval contains the looked-up index; reported
     * by hasExtractedLocation.
     */
    private boolean foundInterval = false;

    /**
     * @param track The track this annotation belongs to (if any)
     * @param document The document this row "represents".
     * @param suffix A suffix appended to the sequence name when displaying the row.
     * @param information Gap information. null if there are no gaps
     * @param annotatedDocument The document this row comes from; its name is shown in the document name column.
     */
    public AnnotationRow(SequenceAnnotation annotation, SequenceSelection.SequenceIndex sequenceIndex, SequenceTrack track, 
                         final SequenceDocument document, List<SequenceAnnotation> allAnnotationsInDocument,
                         String suffix, SequenceCharSequence sequence, SequenceGapInformation information, AnnotatedPluginDocument annotatedDocument) {
        this.annotation = annotation;
        this.document = document;
        allAnnotations = allAnnotationsInDocument;
        this.sequenceIndex = sequenceIndex;
        
        for(SequenceAnnotationQualifier qualifier : annotation.getQualifiers()) {
            values.put(qualifier.getName(), qualifier.getDisplayedValue(false));
        }
        values.put(AnnotationTableViewer.DOCUMENT_NAME_COLUMN, annotatedDocument.getName());
        values.put(AnnotationTableViewer.SEQUENCE_NAME_COLUMN, this.document.getName() + suffix);
        values.put(AnnotationTableViewer.NAME_COLUMN, annotation.getName());
        values.put(AnnotationTableViewer.TYPE_COLUMN, annotation.getType());

        values.put(AnnotationTableViewer.NUMBER_OF_INTERVALS_COLUMN, Integer.toString(annotation.getIntervals().size()));
        if (track != null) {
            values.put(AnnotationTableViewer.TRACK_NAME_COLUMN, track.getName());
        }
        if(values.containsKey(AnnotationTableViewer.SEQUENCE_COLUMN)) {
            valuesLoaded = true;
        }

        List<SequenceAnnotationInterval> intervals = annotation.getIntervals();
        if(intervals != null && intervals.size() > 0) {
            int actualLength = 0;
            int ungappedLength = 0;
            int minimum = Integer.MAX_VALUE;
            int maximum = 0;
            boolean isNucleotide = NucleotideSequenceDocument.class.isAssignableFrom(document.getClass());
            // Starts from the first interval's direction; any later interval with a different
            // direction turns it to null, shown as mixed.
            SequenceAnnotationInterval.Direction direction = annotation.getIntervals().get(0).getDirection();
            for(SequenceAnnotationInterval interval : intervals) {
                // Each interval asks only for the residues still left under the limit, while
                // actualLength keeps counting full lengths. Example: lengths 300, 400, 50 request
                // up to 500, then up to 200, and the third interval is skipped because
                // actualLength is already 700.
                if(actualLength < MAX_RESIDUES) {
                    CharSequence someResidues = interval.getResidues(sequence, MAX_RESIDUES-actualLength, isNucleotide);
                    residues.add(someResidues);
                }
                actualLength += interval.getLength();
                if(information != null) {
                    // Inclusive ungapped length of this interval, taken from the ungapped
                    // positions of its two ends.
                    ungappedLength += (information.getUngappedIndexOfThisOrNextResidue(interval.getMaximumIndex()) -
                                information.getUngappedIndexOfThisOrNextResidue(interval.getMinimumIndex())) + 1;
                }
                minimum = Math.min(minimum, interval.getMinimumIndex());
                maximum = Math.max(maximum, interval.getMaximumIndex());

                if (direction != null  && direction != interval.getDirection()) {
                    direction = null;
                }
            }

            String directionString;
            if (direction == null) {
                directionString = "mixed";
            } else if (direction == SequenceAnnotationInterval.Direction.leftToRight) {
                directionString = "forward";
            } else if (direction == SequenceAnnotationInterval.Direction.rightToLeft) {
                directionString = "reverse";
            } else if (direction == SequenceAnnotationInterval.Direction.none) {
                directionString = "none";
            } else if (direction == SequenceAnnotationInterval.Direction.bothWays) {
                directionString = "both";
            } else {
                throw new RuntimeException("Unknown SequenceAnnotationInterval Direction");
            }

            // On a circular sequence, positions past the end wrap back, and a remainder of 0
            // becomes the sequence length. Example: with length 100, maximum 150 becomes 50 and
            // 200 becomes 100. A zero-length sequence sets both to 0, which also avoids a modulo
            // by zero.
            if(document.isCircular()) {
                int sequenceLength = sequence.length();
                if(sequenceLength == 0) {
                    minimum = 0;
                    maximum = 0;
                }
                else {
                    minimum %= sequenceLength;
                    if(minimum == 0) {
                        minimum = sequenceLength;
                    }
                    maximum %= sequenceLength;
                    if(maximum == 0) {
                        maximum = sequenceLength;
                    }

                }
            }
            
            // computeLocation tests interval containment with these values from before the gap
            // conversion.
            int unchangedMinimum = minimum;
            int unchangedMaximum = maximum;

            // Gapped start, stop and length get their own columns first; then start and stop move
            // to ungapped positions. Each index is lowered by one for the lookup and raised by one
            // after, and length becomes the ungapped sum.
            if(information != null) {
                values.put(AnnotationTableViewer.START_WITH_GAPS_COLUMN, Integer.toString(minimum));
                values.put(AnnotationTableViewer.STOP_WITH_GAPS_COLUMN, Integer.toString(maximum));
                values.put(AnnotationTableViewer.LENGTH_WITH_GAPS_COLUMN, Integer.toString(actualLength));
                minimum = information.getUngappedIndexOfThisOrNextResidue(minimum-1)+1;
                maximum = information.getUngappedIndexOfThisOrNextResidue(maximum-1)+1;
                actualLength = ungappedLength;
            }


            values.put(AnnotationTableViewer.START_COLUMN, Integer.toString(minimum));
            values.put(AnnotationTableViewer.STOP_COLUMN, Integer.toString(maximum));

            values.put(AnnotationTableViewer.LENGTH_COLUMN, Integer.toString(actualLength));
            // Null when no interval contains the position; getValue then falls back to
            // START_COLUMN or STOP_COLUMN.
            values.put(AnnotationTableViewer.START_ORIGINAL_SEQUENCE_COLUMN, computeLocation(minimum, unchangedMinimum, information));

            values.put(AnnotationTableViewer.STOP_ORIGINAL_SEQUENCE_COLUMN, computeLocation(maximum, unchangedMaximum, information));
            values.put(AnnotationTableViewer.DIRECTION_COLUMN, directionString);
        }
    }

   /**
    * Takes the first interval in any listed annotation that contains rawIndex, reads that
    * annotation's "Extracted interval" qualifier and offsets from its from position. Example:
    * interval starting at 1, rawIndex 11 and original 1000 to 1200 gives 1010, while 1200 to 1000
    * gives 1190. With gap information, the offset is the first argument minus the interval start
    * converted as in the constructor.
    */
   private String computeLocation(int gappedExtractedIntervalIndex, int rawIndex, SequenceGapInformation information) {
        for (SequenceAnnotation annotation : allAnnotations) {
            for (SequenceAnnotationInterval interval : annotation.getIntervals()) {
                if (interval.contains(rawIndex)) {
                    foundInterval = true;
                    String locationOnOriginalSequence = annotation.getQualifierValue("Extracted interval");
                    SequenceAnnotationInterval originalLocationInterval = new SequenceAnnotationInterval(locationOnOriginalSequence);
                    int offset = rawIndex - interval.getMinimumIndex();

                    if (information != null) {
                        offset = gappedExtractedIntervalIndex - (information.getUngappedIndexOfThisOrNextResidue(interval.getMinimumIndex()-1)  + 1 );
                    }

                    // Equal from and to take the subtracting branch.
                    if (originalLocationInterval.getFrom() < originalLocationInterval.getTo()) {
                        return Integer.toString(originalLocationInterval.getFrom() + offset);
                    } else {
                        return Integer.toString(originalLocationInterval.getFrom() - offset);
                    }
                }
            }
        }

        return null;
    }

    public boolean hasExtractedLocation() {
        return foundInterval;
    }

    /**
     * The sequence column is built on first request, and a fake consensus document gets an empty
     * string. A missing track name shows NO_TRACK_LABEL, and missing original-sequence positions
     * show the row's own start or stop.
     */
    public String getValue(String key) {
        if(!valuesLoaded && key.equals(AnnotationTableViewer.SEQUENCE_COLUMN)) {
            String residuesString = "";
            // No residues are shown for the fake consensus sequence document.
            boolean fakeConsensus = document instanceof AnnotationTableViewer.FakeConsensusSequenceDocument;
            if(!fakeConsensus) {
                residuesString = CharSequenceUtilities.concatenate(residues).toString();
            }
            values.put(AnnotationTableViewer.SEQUENCE_COLUMN, residuesString);
            valuesLoaded = true;
        }
        if(key.equals(AnnotationTableViewer.TRACK_NAME_COLUMN) && values.get(key) == null) {
            return AnnotationTableViewer.NO_TRACK_LABEL;
        }
        if(key.equals(AnnotationTableViewer.START_ORIGINAL_SEQUENCE_COLUMN) && values.get(key) == null) {
            return values.get(AnnotationTableViewer.START_COLUMN);

        }
        if(key.equals(AnnotationTableViewer.STOP_ORIGINAL_SEQUENCE_COLUMN) && values.get(key) == null) {
            return values.get(AnnotationTableViewer.STOP_COLUMN); 
        }
        return values.get(key);
    }

    /**
     * Case-insensitive order by type, then by name when the types tie.
     */
    public int compareByTypeAndName(AnnotationRow o) {
        int result = getValue(AnnotationTableViewer.TYPE_COLUMN).compareToIgnoreCase(o.getValue(AnnotationTableViewer.TYPE_COLUMN));

        return (result != 0) ? result : getValue(AnnotationTableViewer.NAME_COLUMN).compareToIgnoreCase(o.getValue(AnnotationTableViewer.NAME_COLUMN));
    }

    @Override
    public int compareTo(Object o) {
        // The argument must be an AnnotationRow, or the cast throws ClassCastException.
        return compareByTypeAndName((AnnotationRow)o);
    }
}
