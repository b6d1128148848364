/*
 * Counts annotations across a selection of documents by walking each document's sequences,
 * alignment consensus and tracks, with an optional filter on annotation type.
 * countDocumentAnnotations sorts each document by kind and hands the work to countSequences,
 * countSequence and countTracks, which all filter through countOfType. When a list or alignment
 * gives a SequenceListSummary, its totals are used instead of visiting every sequence. Trimmed
 * sequence ends count as extra annotations of type "trimmed" only when the caller asks for them,
 * and no state is kept between calls.
 */
package unnamed;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.ImmutableSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListSummary;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;
import com.nordedex.geneious.publicapi.plugin.DocumentType;

import java.util.List;

import jebl.util.ProgressListener;

/**
 * Counts the annotations of documents the way the annotation table reads them.
 */
public class AnnotationCounter {

    /**
     * The class has only static methods, so it is never instantiated.
     */
    private AnnotationCounter() {
    }

    /**
     * Counts the annotations on the sequences, sequence lists, alignments (with their consensus annotations) and tracks of the documents.
     *
     * @param documents             the documents to count
     * @param includeTrimmedRegions whether the trimmed ends of sequences count as annotations
     * @param annotationType        only count annotations of this type, or null for all types
     * @param progressListener      stops the count when cancelled, may be null
     * @return the number of annotations
     */
    public static long countDocumentAnnotations(AnnotatedPluginDocument[] documents, boolean includeTrimmedRegions,
                                                String annotationType, ProgressListener progressListener) {
        long count = 0;
        for (AnnotatedPluginDocument annotatedDocument : documents) {
            // Cancellation is checked once per document, so a cancelled count returns the partial
            // total reached so far rather than failing.
            if (progressListener != null && progressListener.isCanceled()) {
                break;
            }
            PluginDocument document = annotatedDocument.getDocumentOrCrash();
            // The three kind checks are not chained with else, so each check that matches a
            // document adds its own count.
            if (DocumentType.isSequenceList(document)) {
                SequenceListDocument list = (SequenceListDocument) document;
                count += countSequences(list.getAminoAcidSequences(), includeTrimmedRegions, annotationType);
                count += countSequences(list.getNucleotideSequences(), includeTrimmedRegions, annotationType);
            }
            if (DocumentType.isAlignment(document)) {
                SequenceAlignmentDocument alignment = (SequenceAlignmentDocument) document;
                // Consensus annotations take the type filter but never add trimmed regions, which
                // come only from the sequences below.
                count += countOfType(alignment.getAnnotationsOnConsensus(), annotationType);
                if (alignment instanceof SequenceTrack.Manager.Provider) {
                    count += countTracks(((SequenceTrack.Manager.Provider) alignment).getTrackManager(true), annotationType);
                }
                SequenceListSummary summary = null;
                if (alignment instanceof SequenceListSummary.Provider) {
                    summary = ((SequenceListSummary.Provider) alignment).getSummary();
                }
                // A provider can still return a null summary, in which case each sequence of the
                // alignment is visited instead.
                if (summary != null) {
                    count += countAnnotations(summary, includeTrimmedRegions, annotationType);
                } else {
                    for (SequenceDocument sequence : alignment.getSequences()) {
                        count += countSequence(sequence, includeTrimmedRegions, annotationType);
                    }
                }
            }
            if (DocumentType.isSequence(document)) {
                count += countSequence((SequenceDocument) document, includeTrimmedRegions, annotationType);
            }
        }
        return count;
    }

    /**
     * @param summary               the summary of a list of sequences
     * @param includeTrimmedRegions whether the trimmed ends of the sequences count as annotations
     * @return the number of annotations the summary gives
     */
    public static long countAnnotations(SequenceListSummary summary, boolean includeTrimmedRegions) {
        return countAnnotations(summary, includeTrimmedRegions, null);
    }

    private static long countAnnotations(SequenceListSummary summary, boolean includeTrimmedRegions, String annotationType) {
        // With no filter the summary's total is used, otherwise its count for that one type, so a
        // filter of "CDS" reads getNumberOfAnnotationsOfType("CDS").
        long count = annotationType == null ? summary.getNumberOfAnnotations() : summary.getNumberOfAnnotationsOfType(annotationType);
        // Trimmed regions are added under no filter or under the filter "trimmed"; any other
        // filter leaves them out.
        if (includeTrimmedRegions && (annotationType == null || "trimmed".equals(annotationType))) {
            count += summary.getNumberOfImmutableSequenceTrimmedRegions();
        }
        return count;
    }

    private static long countSequences(List<? extends SequenceDocument> sequences, boolean includeTrimmedRegions, String annotationType) {
        // A list that carries a summary is counted from it without iterating; a null summary falls
        // through to the loop.
        if (sequences instanceof SequenceListSummary.Provider) {
            SequenceListSummary summary = ((SequenceListSummary.Provider) sequences).getSummary();
            if (summary != null) {
                return countAnnotations(summary, includeTrimmedRegions, annotationType);
            }
        }
        long count = 0;
        for (SequenceDocument sequence : sequences) {
            count += countSequence(sequence, includeTrimmedRegions, annotationType);
        }
        return count;
    }

    private static long countSequence(SequenceDocument sequence, boolean includeTrimmedRegions, String annotationType) {
        long count = countOfType(sequence.getSequenceAnnotations(), annotationType);
        if (sequence instanceof SequenceTrack.Manager.Provider) {
            count += countTracks(((SequenceTrack.Manager.Provider) sequence).getTrackManager(true), annotationType);
        }
        // Each trimmed end adds one, whatever its length: a sequence with 3 annotations, a leading
        // trim of 5 and no trailing trim gives 3 + 1 = 4 when trimmed regions are included and
        // there is no filter.
        if (includeTrimmedRegions && sequence instanceof ImmutableSequence && (annotationType == null || "trimmed".equals(annotationType))) {
            ImmutableSequence immutableSequence = (ImmutableSequence) sequence;
            if (immutableSequence.getLeadingTrimLength() > 0) {
                count++;
            }
            if (immutableSequence.getTrailingTrimLength() > 0) {
                count++;
            }
        }
        return count;
    }

    private static long countTracks(SequenceTrack.Manager manager, String annotationType) {
        long count = 0;
        // A null manager counts as zero tracks.
        if (manager != null) {
            for (SequenceTrack track : manager.getTracks()) {
                // ProgressListener.EMPTY is passed, so the caller's listener cannot cancel
                // fetching a track's annotations.
                count += countOfType(track.getSequenceAnnotations(ProgressListener.EMPTY), annotationType);
            }
        }
        return count;
    }

    private static long countOfType(List<SequenceAnnotation> annotations, String annotationType) {
        // A null list counts as zero rather than failing.
        if (annotations == null) {
            return 0;
        }
        if (annotationType == null) {
            // With no filter every annotation counts, so the size is returned without iterating.
            return annotations.size();
        }
        long count = 0;
        for (SequenceAnnotation annotation : annotations) {
            // Types match by exact, case-sensitive equality, so a filter of "cds" does not count
            // annotations of type "CDS".
            if (annotationType.equals(annotation.getType())) {
                count++;
            }
        }
        return count;
    }
}
