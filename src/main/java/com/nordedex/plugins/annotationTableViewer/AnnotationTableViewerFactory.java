/*
 * Decides when the annotation table viewer is offered for a selection and supplies its name,
 * description and help text. The selection signature admits nucleotide and protein sequence
 * documents. createViewer returns null, meaning no viewer, for a lone FolderViewDocument. It also
 * returns null for a lone alignment or a sequences-only selection while
 * AnnotationTableViewerPlugin.isViewerEnabled is false, and for any selection where
 * AnnotationCounter finds no annotations.
 */
package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.publicapi.databaseservice.FolderViewDocument;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;

import unnamed.AnnotationCounter;

public class AnnotationTableViewerFactory extends DocumentViewerFactory {

    public AnnotationTableViewerFactory() {}

    public DocumentSelectionSignature[] getSelectionSignatures() {
        return new DocumentSelectionSignature[] {
                DocumentSelectionSignature.forNucleotideAndProteinSequences(0, Integer.MAX_VALUE, 0,
                                                                   Integer.MAX_VALUE, true)
        };
    }

    /**
     * @param documents the list of documents
     * @return true if there is a single Alignment document alone, or multiple Sequence documents alone
     */
    private boolean isSingleAlignmentOrSequences(AnnotatedPluginDocument[] documents) {
        // Counts by document class, so no document is loaded. Examples: 3 sequences give true; 1
        // alignment alone gives true; 2 alignments, or 1 alignment with 1 sequence, give false; an
        // empty array gives true.
        int numAlignments = 0;
        int numNotAlignments = 0;
        for (AnnotatedPluginDocument annotatedDocument : documents) {
            if(SequenceAlignmentDocument.class.isAssignableFrom(annotatedDocument.getDocumentClass())) {
                numAlignments++;
            } else {
                numNotAlignments++;
            }
        }
        return (numAlignments < 2 && numNotAlignments == 0) || numAlignments == 0;
    }


    public DocumentViewer createViewer(final AnnotatedPluginDocument[] annotatedDocuments) {
        // Only a single-document selection is loaded here, to rule out folder views.
        if(annotatedDocuments.length == 1) {
            Object document = annotatedDocuments[0].getDocumentOrCrash();
            if(document instanceof FolderViewDocument) {
                return null;
            }
        }
        // With the flag false by default, these selections get no viewer from this factory, while
        // mixed selections and multiple alignments still go on to the count.
        if(isSingleAlignmentOrSequences(annotatedDocuments) && !AnnotationTableViewerPlugin.isViewerEnabled) {
            //Sequence Viewer will show annotation table.
            return null;
        }
        long num = AnnotationCounter.countDocumentAnnotations(annotatedDocuments, true, null, null);
        //if there are no annotations return null
        if(num > 0L) {
            return new AnnotationTableViewer(annotatedDocuments);
        }else{
            return null;
        }
    }

    @Override
    public boolean isProOnly() {
        return true;
    }

    public String getName() {
        return "Annotations";
    }

    public String getDescription() {
        return "Displays all annotations for sequence(s) in a table.";
    }

    public String getHelp() {
        return "The Annotation Table displays all annotations for the selected sequences. " +
                "Each row corresponds to one annotation.<br><br>" +
                "Selecting a row on the table selects the corresponding row on the sequence view, and vice versa. " +
                "The rows can be filtered by type by clicking on the \"Types\" button.<br><br>" +
                "Columns correspond to properties of the annotation, and can be shown/hidden by clicking on the \"Columns\" button. " +
                "They can be re-ordered by dragging them to a new position on the table, " +
                "and resized by clicking and dragging their header edges.<br><br>The displayed rows and columns can be saved as a CSV file by clicking \"Export table\".<br><br>" +
                "The selected annotation can be extracted or translated using the extract and translate buttons.";
    }
}
