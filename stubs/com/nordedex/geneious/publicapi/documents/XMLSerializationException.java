/* Stand-in for the Geneious host: thrown when a document cannot be read from XML. */
package com.nordedex.geneious.publicapi.documents;

public class XMLSerializationException extends Exception {
    public XMLSerializationException(String message) {
        super(message);
    }
}
