/* Stand-in for the Geneious host: passes messages and selections between document viewers. */
package com.nordedex.geneious.publicapi.plugin;

import org.jdom.Element;

public abstract class DocumentViewerMessageHandler {

    /**
     * @return true if the message was handled
     */
    public abstract boolean handleMessage(Element message, String senderClassName, boolean isModality);

    /**
     * @return true if the selection was handled
     */
    public abstract boolean setSequenceSelection(SequenceSelection sequenceSelection, String senderClassName);
}
