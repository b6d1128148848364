/* Stand-in for the Geneious host: the document that stands for a folder. */
package com.nordedex.geneious.publicapi.databaseservice;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

public interface FolderViewDocument extends PluginDocument {
}
