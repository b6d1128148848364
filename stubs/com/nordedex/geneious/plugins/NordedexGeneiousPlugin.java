/* Stand-in for the Geneious host: a plug-in as the host loads it. */
package com.nordedex.geneious.plugins;

import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;

public abstract class NordedexGeneiousPlugin {

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getHelp();

    public abstract String getVersion();

    public abstract String getMinimumApiVersion();

    public abstract int getMaximumApiVersion();

    public DocumentViewerFactory[] getDocumentViewerFactories() {
        return new DocumentViewerFactory[0];
    }

    public SequenceViewerExtension.Factory[] getSequenceViewerExtensionFactories() {
        return new SequenceViewerExtension.Factory[0];
    }
}
