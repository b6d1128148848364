/* Stand-in for the Geneious host: makes a document viewer for a selection of documents. */
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;

public abstract class DocumentViewerFactory {

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getHelp();

    public abstract DocumentSelectionSignature[] getSelectionSignatures();

    /**
     * @return a viewer for the documents, or null if there is none
     */
    public abstract DocumentViewer createViewer(AnnotatedPluginDocument[] annotatedDocuments);

    /**
     * @return true if the host shows the viewer only under a Pro licence
     */
    public boolean isProOnly() {
        return false;
    }
}
