package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.plugins.NordedexGeneiousPlugin;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.plugins.annotationTableInSequenceViewer.AnnotationTableInSequenceViewer;

/**
 * The Annotation Table plugin displays the annotations of all selected sequences as a table.
 * <p/>
 * Selecting a row on the table selects the corresponding row on the sequence view, and vice versa.
 * <p/>
 * Columns can be shown/hidden and re-ordered, and rows can be filtered by type.
 * <p/>
 * Data in the table can be saved to a CSV file.
 */
public class AnnotationTableViewerPlugin extends NordedexGeneiousPlugin {
    public static boolean isViewerEnabled = false;
    
    public String getName() {
        return "Annotation Table Viewer";
    }

    public String getDescription() {
        return "Displays all annotations for sequence(s) in a table.";
    }

    public String getHelp() {
        return "The Annotation Table displays all annotations for the selected sequences. " +
                "Each row corresponds to one annotation.<br><br>" +
                "Selecting a row on the table selects the corresponding row on the sequence view, and vice versa." +
                "The rows can be filtered by type by clicking on the \"Types\" button.<br><br>" +
                "Columns correspond to properties of the annotation, and can be shown/hidden by clicking on the \"Columns\" button." +
                "They can re-ordered by dragging them to a new position on the table, " +
                "and resized by clicking and dragging their header edges.<br><br>The displayed rows and columns can be saved as a CSV file by clicking \"Export table\".<br><br>" +
                "The selected annotation can be extracted or translated using the extract and translate buttons.";
    }

    public DocumentViewerFactory[] getDocumentViewerFactories() {
        return new DocumentViewerFactory[] { new AnnotationTableViewerFactory() };
    }

    public String getVersion() {
        return "9.1.8";
    }

    @Override
    public String getMinimumApiVersion() {
        return "4.918";
    }

    @Override
    public int getMaximumApiVersion() {
        return 4;
    }

    @Override
    public SequenceViewerExtension.Factory[] getSequenceViewerExtensionFactories() {
        return new SequenceViewerExtension.Factory[] { new SequenceViewerExtension.Factory() {
            @Override
            public SequenceViewerExtension createSequenceViewerExtension(DocumentViewer viewer, AnnotatedPluginDocument[] documents, SequenceViewerExtension.PropertyRetrieverAndEditor propertyRetrieverAndEditor) {
                return new AnnotationTableInSequenceViewer(propertyRetrieverAndEditor);
            }
        } };
    }
}
