/* Stand-in for the Geneious host: a document as the host hands it to plug-ins. */
package com.nordedex.geneious.publicapi.documents;

public class AnnotatedPluginDocument {
    private final PluginDocument document;
    private final String name;

    public AnnotatedPluginDocument(PluginDocument document, String name) {
        this.document = document;
        this.name = name;
    }

    public PluginDocument getDocumentOrCrash() {
        return document;
    }

    public Class<? extends PluginDocument> getDocumentClass() {
        return document.getClass();
    }

    public URN getURN() {
        return document.getURN();
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
