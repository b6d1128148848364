/*
 * Supplies default column widths measured from the table font, a default column order, a list of
 * common annotation types, and the SpecialColumn enum that works out each annotation's cell text.
 * Each SpecialColumn pairs a display name and a settings code with a ValueGetter. getValue runs
 * that getter against an annotation wrapper and the editor, then renders the result: empty for
 * null, "..." while the editor is still working, otherwise the value as text. Position columns
 * take span bounds from AnnotationIntervals and may map them through the editor, shifting each
 * index down by one for the call and back up after. When an annotation's sequence index is -1,
 * getters fall back to the wrapper's own intervals through the helpers at the end of the outer
 * class.
 */
package com.nordedex.plugins.annotationTableShared;

import com.nordedex.geneious.publicapi.components.GTable;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationQualifier;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.virion.jam.util.SimpleListener;

/**
 * A class containing constants used in the annotation table.
 */
public class AnnotationTableConstants {

    /**
     * Widths are pixel counts from the font metrics of a freshly built GTable, so they follow that
     * table's default font; the spaces around the sample digits add a margin on each side. They
     * are computed once, when the class loads.
     */
    public static final int sevenDigitWidth = measureTextWidth(" 1234567 ");
    /**
     * Three seven-digit widths; the track name column below gets half of this, so a 60-pixel
     * sevenDigitWidth gives it 90.
     */
    public static final int wideColumnWidth = sevenDigitWidth * 3;
    /**
     * Sized for a nine-digit number with grouping separators, and used for every start and stop
     * style column.
     */
    private static final int largeNumberWidth = measureTextWidth(" 250,000,000 ");
    /**
     * Default widths keyed by the viewer's column identifiers; the map is public and mutable, so
     * any edit changes the defaults seen by every caller.
     */
    public static final Map<String, Integer> columnWidths = new HashMap<String, Integer>();
    static {
        columnWidths.put(AnnotationTableViewer.TRACK_NAME_COLUMN, wideColumnWidth / 2);
        columnWidths.put(AnnotationTableViewer.NAME_COLUMN, sevenDigitWidth * 2);
        // Sized to fit the sample type word rather than a digit count.
        columnWidths.put(AnnotationTableViewer.TYPE_COLUMN, measureTextWidth("Polymorphism"));
        columnWidths.put(AnnotationTableViewer.SEQUENCE_COLUMN, sevenDigitWidth * 2);
        columnWidths.put(AnnotationTableViewer.START_COLUMN, largeNumberWidth);
        columnWidths.put(AnnotationTableViewer.STOP_COLUMN, largeNumberWidth);
        columnWidths.put(AnnotationTableViewer.LENGTH_COLUMN, sevenDigitWidth);
        columnWidths.put(AnnotationTableViewer.START_ORIGINAL_SEQUENCE_COLUMN, largeNumberWidth);
        columnWidths.put(AnnotationTableViewer.STOP_ORIGINAL_SEQUENCE_COLUMN, largeNumberWidth);
    }

    /**
     * Builds a throwaway GTable only to read its font, so each call creates a new component; every
     * call happens during static initialisation.
     */
    private static int measureTextWidth(String text) {
        GTable table = new GTable();
        return table.getFontMetrics(table.getFont()).stringWidth(text);
    }

    /**
     * The special columns, in order.
     */
    public static final Set<SpecialColumn> specialColumns = new LinkedHashSet<SpecialColumn>(Arrays.asList(
            SpecialColumn.DOCUMENT_NAME,
            SpecialColumn.SEQUENCE_NAME,
            SpecialColumn.TYPE,
            SpecialColumn.NAME,
            SpecialColumn.START,
            SpecialColumn.STOP,
            SpecialColumn.LENGTH,
            SpecialColumn.NUMBER_OF_INTERVALS,
            SpecialColumn.DIRECTION
    ));

    /**
     * A list of common annotation types.
     */
    public static final List<String> knownAnnotationTypes = Arrays.asList(
            "trimmed", "primer_bind", "primer_bind_reverse", "ORF", "motif"
    );

    /**
     * Abstractly represents special columns
     */
    public enum SpecialColumn {
        /**
         * Uses the name of the document the editor returns for the annotation's sequence index;
         * this getter makes no -1 check.
         */
        DOCUMENT_NAME("Document Name", "documentName", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                return new ConcreteValue<String>(editor.getAnnotatedPluginDocument(annotation.getSequenceIndex()).getName());
            }
        }),
        SEQUENCE_NAME("Sequence Name", "sequenceName", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                return new ConcreteValue<String>(editor.getSequenceName(annotation.getSequenceIndex()));
            }
        }),
        NAME("Name", "annotationName", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                return new ConcreteValue<String>(annotation.a_2().getName());
            }
        }),
        TYPE("Type", "type", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                return new ConcreteValue<String>(annotation.e());
            }
        }),
        SEQUENCE("Sequence", "sequence_1111111111111", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, final SimpleListener callbackTarget, boolean includeGaps) {
                // A qualifier named exactly "Sequence" wins: its value is returned as is, and
                // neither the interval residues nor includeGaps are used.
                for (SequenceAnnotationQualifier q : annotation.b()) {
                    if (q.getName().equals("Sequence")) {
                        return new ConcreteValue<String>(q.getValue());
                    }
                }
                int sequenceIndex = annotation.getSequenceIndex();
                // Without a sequence index there are no residues to read, so the cell is left
                // blank.
                if (sequenceIndex == -1) return null;

                SequenceCharSequence sequence = editor.getSequenceCharSequence(sequenceIndex);
                // The nucleotide flag comes from the editor's alphabet, and gaps are kept only
                // when includeGaps is set.
                List<CharSequence> intervalResidues = AnnotationIntervals.getIntervalResidues(annotation.a(), sequence, editor.getAlphabet() == SequenceDocument.Alphabet.NUCLEOTIDE, includeGaps);

                // The parts are joined with no separator, in the order returned, so parts ACG and
                // TT give ACGTT.
                String value = "";
                for (CharSequence residues : intervalResidues) {
                    value += residues.toString();
                }
                return new ConcreteValue<String>(value);
            }
        }),
        START("Minimum", "minimum", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                int sequenceIndex = annotation.getSequenceIndex();
                // With no sequence index, the smallest interval minimum is shown, with a "<"
                // prefix when an interval starting there is truncated.
                if(sequenceIndex == -1) {
                    return minimumIndexLabel(annotation);
                }
                // bounds[0] and bounds[1] are the gapped ends of the span, and bounds[2] and
                // bounds[3] equal 1 when that end is truncated; a null result blanks the cell.
                int[] bounds = AnnotationIntervals.getSpanBounds(annotation.a(), editor.isCircularSequence(sequenceIndex), editor.getSequenceCharSequence(sequenceIndex));
                if(bounds == null) {
                    return null;
                }

                // Searches forward past gaps, so a span that starts on a gap column reports the
                // first residue after it.
                Value<Integer> ungappedMin = getUngappedIndexOfThisOrNextResidue(sequenceIndex, bounds[0], editor, callbackTarget);
                boolean truncatedBefore = bounds[2] == 1;
                // Only the left flag is passed, so a truncated start of 12 reads "<12".
                return getValueWithTruncation(ungappedMin, truncatedBefore, false);
            }
        }),
        STOP("Maximum", "maximum", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                int sequenceIndex = annotation.getSequenceIndex();
                if(sequenceIndex == -1) {
                    return maximumIndexLabel(annotation);
                }
                int[] bounds = AnnotationIntervals.getSpanBounds(annotation.a(), editor.isCircularSequence(sequenceIndex), editor.getSequenceCharSequence(sequenceIndex));
                if(bounds == null) {
                    return null;
                }

                // Searches backward past gaps to the last residue at or before the span's end;
                // truncation at that end shows as ">".
                Value<Integer> ungappedMax = getUngappedIndexOfThisOrPreviousResidue(sequenceIndex, bounds[1], editor, callbackTarget);
                boolean truncatedAfter = bounds[3] == 1;
                return getValueWithTruncation(ungappedMax, false, truncatedAfter);
            }
        }),
        /**
         * Ungapped length as text, with a ">" prefix when any interval is truncated at either end.
         */
        LENGTH("Length", "length", getLengthCalculator(true)),
        /**
         * The same ungapped length as a plain Integer with truncation ignored; it is left out of
         * ALL_VISIBLE.
         */
        LENGTH_AS_INTEGER("Length As Integer", "length_as_integer", getLengthAsIntegerCalculator(true)),
        NUMBER_OF_INTERVALS("# Intervals", "numIntervals", new ValueGetter<Integer>() {
            @Override
            public Value<Integer> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                return new ConcreteValue<Integer>(annotation.getNumberOfIntervals());
            }
        }),
        DIRECTION("Direction", "direction", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                return new ConcreteValue<String>(AnnotationIntervals.getDirectionLabel(annotation.a()));
            }
        }),
        /**
         * Gapped column position taken straight from the span bounds, with no residue conversion.
         */
        START_WITH_GAPS("Min (with gaps)", "minWithGaps", new ValueGetter<Integer>() {
            @Override
            public Value<Integer> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                int sequenceIndex = annotation.getSequenceIndex();
                if(sequenceIndex == -1) {
                    // With no sequence index, falls back to the smallest interval minimum from the
                    // wrapper.
                    return minimumIndex(annotation);
                }
                SequenceCharSequence sequenceCharSequence = editor.getSequenceCharSequence(sequenceIndex);
                int[] bounds = AnnotationIntervals.getSpanBounds(annotation.a(), editor.isCircularSequence(sequenceIndex), sequenceCharSequence);
                return bounds == null ? null : new ConcreteValue<Integer>(bounds[0]);
            }
        }),
        STOP_WITH_GAPS("Max (with gaps)", "maxWithGaps", new ValueGetter<Integer>() {
            @Override
            public Value<Integer> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                int sequenceIndex = annotation.getSequenceIndex();
                if(sequenceIndex == -1) {
                    return maximumIndex(annotation);
                }
                SequenceCharSequence sequenceCharSequence = editor.getSequenceCharSequence(sequenceIndex);
                int[] bounds = AnnotationIntervals.getSpanBounds(annotation.a(), editor.isCircularSequence(sequenceIndex), sequenceCharSequence);
                return bounds == null ? null : new ConcreteValue<Integer>(bounds[1]);
            }
        }),
        START_WITH_GAPS_MINUS_LEADING_GAPS("Min (with gaps minus leading gaps)", "minWithGapsMinusLeadingGaps", new ValueGetter<Integer>() {
            @Override
            public Value<Integer> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                // Reuses the gapped start getter with includeGaps false; that getter returns only
                // a ConcreteValue or null, so the cast below always sees a number.
                Value start = START_WITH_GAPS.valuePossiblyInCalculationGetter.calculate(annotation, editor, callbackTarget, false);
                // The raw gapped value is kept for documents that are not alignments or contigs,
                // and for annotations without a sequence index.
                if(start == null || !editor.isAlignmentOrContig() || annotation.getSequenceIndex() < 0) return start;
                // Shifts the position to count from the sequence's first non-gap column; for
                // example, 15 with 4 leading gaps gives 11.
                return new ConcreteValue<Integer>((Integer)start.value - editor.getSequenceCharSequence(annotation.getSequenceIndex()).getLeadingGapsLength());
            }
        }),
        STOP_WITH_GAPS_MINUS_LEADING_GAPS("Max (with gaps minus leading gaps)", "maxWithGapsMinusLeadingGaps", new ValueGetter<Integer>() {
            @Override
            public Value<Integer> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                Value stop = STOP_WITH_GAPS.valuePossiblyInCalculationGetter.calculate(annotation, editor, callbackTarget, false);
                if(stop == null || !editor.isAlignmentOrContig() || annotation.getSequenceIndex() < 0) return stop;
                // Applies the same leading-gap shift as the minimum column, here to the gapped
                // maximum.
                return new ConcreteValue<Integer>((Integer)stop.value - editor.getSequenceCharSequence(annotation.getSequenceIndex()).getLeadingGapsLength());
            }
        }),
        /**
         * Length counted over gapped columns, as an Integer with no truncation marks.
         */
        LENGTH_WITH_GAPS("Length (with gaps)", "lengthWithGaps", getLengthAsIntegerCalculator(false)),
        TRACK_NAME("Track Name", "trackName", new ValueGetter<String>() {
            @Override
            public Value<String> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                String trackName = editor.getTrackName(annotation.getSequenceIndex(), annotation.getTrackIndex());
                // A null track name from the editor leaves the cell blank.
                return trackName == null ? null : new ConcreteValue<String>(trackName);
            }
        }),
        START_ORIGINAL_SEQUENCE("Min (original sequence)", "minOriginalSequence", new ValueGetter<Integer>() {
            @Override
            public Value<Integer> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                int sequenceIndex = annotation.getSequenceIndex();
                if(sequenceIndex == -1) {
                    return minimumIndex(annotation);
                }
                SequenceCharSequence sequenceCharSequence = editor.getSequenceCharSequence(sequenceIndex);
                int[] bounds = AnnotationIntervals.getSpanBounds(annotation.a(), editor.isCircularSequence(sequenceIndex), sequenceCharSequence);
                if(bounds == null) return null;
                // Maps the gapped start through the editor's extracted-region conversion; an
                // unfinished answer shows as "...".
                return getUngappedIndexFromExtractedRegion(sequenceIndex, bounds[0], editor, callbackTarget);
            }
        }),
        STOP_ORIGINAL_SEQUENCE("Max (original sequence)", "maxOriginalSequence", new ValueGetter<Integer>() {
            @Override
            public Value<Integer> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                int sequenceIndex = annotation.getSequenceIndex();
                if(sequenceIndex == -1) {
                    return maximumIndex(annotation);
                }
                SequenceCharSequence sequenceCharSequence = editor.getSequenceCharSequence(sequenceIndex);
                int[] bounds = AnnotationIntervals.getSpanBounds(annotation.a(), editor.isCircularSequence(sequenceIndex), sequenceCharSequence);
                if(bounds == null) return null;
                // Maps the gapped end through the same extracted-region conversion as the minimum
                // column.
                return getUngappedIndexFromExtractedRegion(sequenceIndex, bounds[1], editor, callbackTarget);
            }
        });

        /**
         * One shared marker for every unfinished result; its value is always null, so
         * valueInCalculation can return it under any type parameter.
         */
        private static final Value VALUE_IN_CALCULATION = new Value() {};

        private String name;
        private String code;
        /**
         * Raw type, so String and Integer getters fit in one field; getValue turns either kind
         * into text.
         */
        private ValueGetter valuePossiblyInCalculationGetter;

        /**
         * Holds the settings codes of every column except the two leading-gap columns and
         * LENGTH_AS_INTEGER, in enum declaration order: 16 of the 19 codes. This order differs
         * from specialColumns, where TYPE comes before NAME.
         */
        public static final List<String> ALL_VISIBLE;
        static {
            List<String> codes = new ArrayList<String>();
            // values() works here because an enum's static block runs only after all its constants
            // are built.
            for (SpecialColumn column : values()) {
                if (column == START_WITH_GAPS_MINUS_LEADING_GAPS) continue;
                if (column == STOP_WITH_GAPS_MINUS_LEADING_GAPS) continue;
                if (column == LENGTH_AS_INTEGER) continue;
                codes.add(column.getCode());
            }
            // Wrapped as unmodifiable, so callers cannot change the visible set.
            ALL_VISIBLE = Collections.unmodifiableList(codes);
        }

        /**
         * Both length factories share the per-interval summing in IntervalCalculator and differ
         * only in how a length becomes a Value.
         */
        private static IntervalCalculator getLengthCalculator(boolean ungapped) {
            return new IntervalCalculator<String>(ungapped) {
                @Override
                ConcreteValue<String> createValue(int length, boolean truncatedAtLeft) {
                    // Truncation at either end arrives through truncatedAtLeft and gives a ">"
                    // prefix, for example ">42".
                    return new ConcreteValue<String>((truncatedAtLeft ? ">" : "") + String.valueOf(length));
                }

                @Override
                Value<String> typedValueInCalculation() {
                    return valueInCalculation(String.class);
                }

                @Override
                Value<String> createFinalValue(int finalLength, boolean truncatedAtRight) {
                    // Sends the combined truncation flag through the right-hand branch, so a
                    // truncated length of 120 shows as ">120".
                    return getValueWithTruncation(new ConcreteValue<Integer>(finalLength), false, truncatedAtRight);
                }
            };
        }

        private static IntervalCalculator getLengthAsIntegerCalculator(boolean ungapped) {
            return new IntervalCalculator<Integer>(ungapped) {
                @Override
                ConcreteValue<Integer> createValue(int length, boolean truncatedAtLeft) {
                    // Truncation flags are dropped, so the result stays a bare number.
                    return new ConcreteValue<Integer>(length);
                }

                @Override
                Value<Integer> typedValueInCalculation() {
                    return valueInCalculation(Integer.class);
                }

                @Override
                Value<Integer> createFinalValue(int finalLength, boolean truncatedAtRight) {
                    return new ConcreteValue<Integer>(finalLength);
                }
            };
        }

        private static class ConcreteValue<F> extends Value<F> {
            ConcreteValue(F value) {
                super(value);
            }
        }

        /**
         * A getter's result: either a finished value, which may itself be null, or the shared
         * in-calculation marker. A getter returning null instead of a Value means the cell has
         * nothing to show.
         */
        private static abstract class Value<E> {
            /** True if this value is null because it is currently being calculated and false otherwise */
            public final boolean isInCalculation;

            /** The value (if isInCalculation is false) */
            public final E value;

            /**
             * Only the shared marker uses this constructor.
             */
            private Value() {
                isInCalculation = true;
                value = null;
            }

            private Value(E value) {
                this.isInCalculation = false;
                this.value = value;
            }
        }

        @SuppressWarnings("unchecked")
        private static <T> Value<T> valueInCalculation(Class<T> clazz) {
            return (Value<T>)VALUE_IN_CALCULATION;
        }

        /**
         * Every column supplies one of these; among the getters here, only the SEQUENCE getter
         * reads includeGaps.
         */
        private static interface ValueGetter<E> {
            public Value<E> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps);
        }

        /**
         * Sums lengths interval by interval, so any space between intervals is not counted.
         */
        private static abstract class IntervalCalculator<T> implements ValueGetter<T> {
            private boolean ungapped;

            protected IntervalCalculator(boolean ungapped) {
                this.ungapped = ungapped;
            }

            @Override
            public Value<T> calculate(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
                int sequenceIndex = annotation.getSequenceIndex();
                if(sequenceIndex == -1) {
                    // Without a sequence index, the length comes from the intervals' own lengths.
                    return valueWithoutEditor(annotation);
                }

                boolean circularSequence = editor.isCircularSequence(sequenceIndex);
                int totalLength = 0;
                boolean truncatedAtLeft = false;
                boolean truncatedAtRight = false;
                for(SequenceAnnotationInterval interval : annotation.a()) {
                    // Each interval is bounded on its own through a one-element list, and the
                    // whole result is blank if any interval has no bounds.
                    int[] bounds = AnnotationIntervals.getSpanBounds(Collections.singletonList(interval), circularSequence, editor.getSequenceCharSequence(sequenceIndex));
                    if(bounds == null) return null;
                    int left = bounds[0];
                    int right = bounds[1];
                    if(ungapped) {
                        // The ungapped ends use index minus one and are never shifted back, but
                        // both ends share that shift, so right - left + 1 still counts residues;
                        // for example, left 3 and right 7 give 5.
                        left = editor.getUngappedIndexOfThisOrNextResidue(sequenceIndex, bounds[0]-1, false, callbackTarget);
                        right = editor.getUngappedIndexOfThisOrPreviousResidue(sequenceIndex, bounds[1]-1, false, callbackTarget);
                    }

                    // Integer.MIN_VALUE from the editor at either end makes the whole length show
                    // as still in calculation.
                    if(left == Integer.MIN_VALUE || right == Integer.MIN_VALUE) return typedValueInCalculation();

                    int length = (right - left + 1);
                    // A negative length means the interval wraps past the end of a circular
                    // sequence, so the sequence length is added. On a sequence of length 100, left
                    // 90 and right 10 give 10 - 90 + 1 = -79, plus 100 = 21.
                    if(length < 0) {
                        assert !editor.isAlignmentOrContig();
                        assert circularSequence;
                        if(circularSequence) {
                            length += editor.getSequenceCharSequence(sequenceIndex).length();
                        }
                    }
                    totalLength += length;
                    // Flags accumulate over every interval and are merged into one flag for the
                    // final value.
                    truncatedAtLeft |= bounds[2] == 1;
                    truncatedAtRight |= bounds[3] == 1;
                }
                return createFinalValue(totalLength, truncatedAtLeft || truncatedAtRight);
            }

            /**
             * Sums getLength over the intervals and ORs both truncation flags together; an
             * annotation with no intervals gives null.
             */
            private Value<T> valueWithoutEditor(SequenceViewerExtension.SequenceAnnotationWrapper annotation) {
                int numberOfIntervals = annotation.getNumberOfIntervals();
                if(numberOfIntervals == 0) return null;
                boolean truncatedLeft = false;
                boolean truncatedRight = false;
                int length = 0;
                for(int i = 0; i < numberOfIntervals; i++) {
                    SequenceAnnotationInterval interval = annotation.getInterval(i);
                    length += interval.getLength();
                    truncatedRight |= interval.isTruncatedAtMaximumIndex();
                    truncatedLeft |= interval.isTruncatedAtMinimumIndex();
                }
                return createValue(length, truncatedLeft || truncatedRight);
            }

            /**
             * Called only on the path without a sequence index.
             */
            abstract ConcreteValue<T> createValue(int length, boolean truncated);

            abstract Value<T> typedValueInCalculation();

            /**
             * Called on the editor path; its flag combines truncation at both ends, despite the
             * parameter name.
             */
            abstract Value<T> createFinalValue(int finalLength, boolean truncatedAtRight);
        }

        private SpecialColumn(String name, String code, ValueGetter valuePossiblyInCalculationGetter) {
            this.name = name;
            this.code = code;
            this.valuePossiblyInCalculationGetter = valuePossiblyInCalculationGetter;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        /**
         * Null from the getter gives an empty cell, the marker gives "...", and any other value is
         * turned into text by string concatenation, whether String or Integer despite the declared
         * type.
         */
        public String getValue(SequenceViewerExtension.SequenceAnnotationWrapper annotation, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget, boolean includeGaps) {
            Value<Integer> value = valuePossiblyInCalculationGetter.calculate(annotation, editor, callbackTarget, includeGaps);
            if(value == null) {
                return "";
            } else if(value.isInCalculation) {
                return "...";
            } else {
                return value.value + "";
            }
        }

        /**
         * Linear search by settings code; an unknown code returns null.
         */
        public static SpecialColumn getColumnForCode(String columnCode) {
            for(SpecialColumn column : values()) {
                if(column.getCode().equals(columnCode)) return column;
            }
            return null;
        }

        /**
         * Subtracts one before asking the editor and adds one to its answer: position 8 queries
         * index 7, and an answer of 5 gives 6. The third argument is true only when no callback
         * target is given. An editor answer of Integer.MIN_VALUE becomes MIN_VALUE + 1 after the
         * add and is reported as in calculation.
         */
        private static Value<Integer> getUngappedIndexOfThisOrPreviousResidue(int sequenceIndex, int index, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget) {
            int ungappedIndex = editor.getUngappedIndexOfThisOrPreviousResidue(sequenceIndex, index - 1, callbackTarget == null, callbackTarget) + 1;
            if (ungappedIndex == Integer.MIN_VALUE + 1) {
                return valueInCalculation(Integer.class);
            }
            return new ConcreteValue<Integer>(ungappedIndex);

        }

        /**
         * Same round trip and unfinished check as the previous-residue helper, but the editor
         * searches forward from the index.
         */
        private static Value<Integer> getUngappedIndexOfThisOrNextResidue(int sequenceIndex, int index, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget) {
            int ungappedIndex = editor.getUngappedIndexOfThisOrNextResidue(sequenceIndex, index - 1, callbackTarget == null, callbackTarget) + 1;
            if (ungappedIndex == Integer.MIN_VALUE + 1) {
                return valueInCalculation(Integer.class);
            }
            return new ConcreteValue<Integer>(ungappedIndex);

        }

        /**
         * A null input stays null and an unfinished input stays unfinished; when both flags are
         * set, only "<" is shown.
         */
        private static Value<String> getValueWithTruncation(Value<Integer> ungappedIndex, boolean truncatedAtLeft, boolean truncatedAtRight) {
            if(ungappedIndex == null) return null;
            if(ungappedIndex.isInCalculation) return valueInCalculation(String.class);

            if(ungappedIndex.value == null) {
                return new ConcreteValue<String>(null);
            } else if (truncatedAtLeft) {
                return new ConcreteValue<String>("<" + ungappedIndex.value);
            } else if (truncatedAtRight) {
                return new ConcreteValue<String>(">" + ungappedIndex.value);
            } else {
                return new ConcreteValue<String>(ungappedIndex.value + "");
            }
        }

        /**
         * Same minus-one, plus-one round trip and unfinished check as the ungapped helpers, using
         * the editor's extracted-region mapping.
         */
        private static Value<Integer> getUngappedIndexFromExtractedRegion(int sequenceIndex, int extractedIndex, SequenceViewerExtension.PropertyRetrieverAndEditor editor, SimpleListener callbackTarget) {
            int documentIndex = editor.getUngappedIndexFromExtractedRegion(sequenceIndex, extractedIndex-1, callbackTarget == null, callbackTarget) + 1;
            if(documentIndex == Integer.MIN_VALUE + 1) {
                return valueInCalculation(Integer.class);
            }
            return new ConcreteValue<Integer>(documentIndex);
        }
    }

    /**
     * Smallest minimum index over the wrapper's intervals, or null when there are none.
     */
    private static SpecialColumn.ConcreteValue<Integer> minimumIndex(SequenceViewerExtension.SequenceAnnotationWrapper annotation) {
        int count = annotation.getNumberOfIntervals();
        if(count == 0) return null;
        int minimum = Integer.MAX_VALUE;
        for(int i = 0; i < count; i++) {
            minimum = Math.min(minimum, annotation.getInterval(i).getMinimumIndex());
        }
        return new SpecialColumn.ConcreteValue<Integer>(minimum);
    }

    /**
     * Works in two passes: first find the minimum, then OR the truncation flags of every interval
     * starting there. With intervals 5–9, truncated at its minimum, and 5–20, not truncated, the
     * label is "<5".
     */
    private static SpecialColumn.ConcreteValue<String> minimumIndexLabel(SequenceViewerExtension.SequenceAnnotationWrapper annotation) {
        int count = annotation.getNumberOfIntervals();
        if(count == 0) return null;
        int minimum = Integer.MAX_VALUE;
        for(int i = 0; i < count; i++) {
            minimum = Math.min(minimum, annotation.getInterval(i).getMinimumIndex());
        }

        boolean truncatedAtLeft = false;
        for(int i = 0; i < count; i++) {
            SequenceAnnotationInterval interval = annotation.getInterval(i);
            if(minimum == interval.getMinimumIndex()) truncatedAtLeft |= interval.isTruncatedAtMinimumIndex();
        }

        return new SpecialColumn.ConcreteValue<String>((truncatedAtLeft ? "<" : "") + minimum);
    }

    /**
     * Largest maximum index over the intervals, starting from Integer.MIN_VALUE; null when there
     * are none.
     */
    private static SpecialColumn.ConcreteValue<Integer> maximumIndex(SequenceViewerExtension.SequenceAnnotationWrapper annotation) {
        int count = annotation.getNumberOfIntervals();
        if(count == 0) return null;
        int maximum = Integer.MIN_VALUE;
        for(int i = 0; i < count; i++) {
            maximum = Math.max(maximum, annotation.getInterval(i).getMaximumIndex());
        }
        return new SpecialColumn.ConcreteValue<Integer>(maximum);
    }

    /**
     * Mirrors minimumIndexLabel: any interval that ends at the maximum and is truncated there adds
     * the ">" prefix, for example ">88".
     */
    private static SpecialColumn.ConcreteValue<String> maximumIndexLabel(SequenceViewerExtension.SequenceAnnotationWrapper annotation) {
        int count = annotation.getNumberOfIntervals();
        if(count == 0) return null;
        int maximum = Integer.MIN_VALUE;
        for(int i = 0; i < count; i++) {
            maximum = Math.max(maximum, annotation.getInterval(i).getMaximumIndex());
        }

        boolean truncatedAtRight = false;
        for(int i = 0; i < count; i++) {
            SequenceAnnotationInterval interval = annotation.getInterval(i);
            if(interval.getMaximumIndex() == maximum) truncatedAtRight |= interval.isTruncatedAtMaximumIndex();
        }

        return new SpecialColumn.ConcreteValue<String>((truncatedAtRight ? ">" : "") + maximum);
    }

    /**
     * Inclusive span from the smallest minimum to the largest maximum: 10 and 30 give 21.
     */
    private static SpecialColumn.ConcreteValue<Integer> intervalLength(SequenceViewerExtension.SequenceAnnotationWrapper annotation) {
        if(annotation.getNumberOfIntervals() == 0) return null;
        return new SpecialColumn.ConcreteValue<Integer>(maximumIndex(annotation).value - minimumIndex(annotation).value + 1);
    }
}
