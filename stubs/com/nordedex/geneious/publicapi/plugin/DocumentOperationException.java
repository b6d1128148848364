/* Stand-in for the Geneious host: a document operation failed. */
package com.nordedex.geneious.publicapi.plugin;

public class DocumentOperationException extends Exception {
    public DocumentOperationException(String message) {
        super(message);
    }
}
