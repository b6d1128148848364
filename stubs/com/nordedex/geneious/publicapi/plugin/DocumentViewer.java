/* Stand-in for the Geneious host: a view of the selected documents. */
package com.nordedex.geneious.publicapi.plugin;

import javax.swing.JComponent;

import org.jdom.Element;

public abstract class DocumentViewer {
    private DocumentViewerMessageHandler outgoingMessageHandler = new DocumentViewerMessageHandler() {
        public boolean handleMessage(Element message, String senderClassName, boolean isModality) {
            return false;
        }

        public boolean setSequenceSelection(SequenceSelection sequenceSelection, String senderClassName) {
            return false;
        }
    };

    public abstract JComponent getComponent();

    public ActionProvider getActionProvider() {
        return new ActionProvider() {
        };
    }

    public DocumentViewerMessageHandler getIncomingMessageHandler() {
        return null;
    }

    /**
     * @return the handler the host gave for messages from this viewer to the other viewers
     */
    public DocumentViewerMessageHandler getOutgoingMessageHandler() {
        return outgoingMessageHandler;
    }

    /**
     * Called by the host with the handler that receives this viewer's messages.
     */
    public void setOutgoingMessageHandler(DocumentViewerMessageHandler outgoingMessageHandler) {
        this.outgoingMessageHandler = outgoingMessageHandler;
    }

    public NoLongerViewedListener getNoLongerViewedListener() {
        return null;
    }

    public JComponent getPrintableComponent() {
        return null;
    }
}
