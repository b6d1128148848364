/* Stand-in for the Geneious host: a displayable document field (only named by the plug-in). */
package com.nordedex.geneious.publicapi.documents;

public class DocumentField {
}
