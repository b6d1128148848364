/* Stand-in for the Geneious host: takes the messages a document viewer sends out, passes its selections on to the sequence viewer and answers the rest plainly. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Prints and records what it gets: "IsSequenceViewerEditing" is answered false, "ExtractCurrentlySelectedAnnotation"
 * and "TranslateCurrentlySelectedAnnotation" true (handled), others false. A selection goes on to the sequence
 * viewer, if there is one.
 */
public class OutgoingMessageHandlerStandIn extends DocumentViewerMessageHandler {
    public static final String SEQUENCE_SELECTION = "SequenceSelection";

    private final SequenceViewerStandIn sequenceViewer;
    private final List<String> messageNames = new ArrayList<String>();
    private final List<SequenceSelection> selections = new ArrayList<SequenceSelection>();

    /**
     * @param sequenceViewer where selections go, or null
     */
    public OutgoingMessageHandlerStandIn(SequenceViewerStandIn sequenceViewer) {
        this.sequenceViewer = sequenceViewer;
    }

    public boolean handleMessage(Element message, String senderClassName, boolean isModality) {
        String name = message.getName();
        messageNames.add(name);
        boolean handled = name.equals("ExtractCurrentlySelectedAnnotation") || name.equals("TranslateCurrentlySelectedAnnotation");
        System.out.println("Message " + name + " from " + senderClassName + ": " + (handled ? "handled" : "false"));
        return handled;
    }

    public boolean setSequenceSelection(SequenceSelection sequenceSelection, String senderClassName) {
        messageNames.add(SEQUENCE_SELECTION);
        selections.add(sequenceSelection);
        System.out.println("Selection from " + senderClassName + ": " + sequenceSelection);
        if (sequenceViewer == null) {
            return true;
        }
        return sequenceViewer.getIncomingMessageHandler().setSequenceSelection(sequenceSelection, senderClassName);
    }

    /**
     * @return the names of the messages got, in order; {@link #SEQUENCE_SELECTION} for each selection
     */
    public List<String> getMessageNames() {
        return messageNames;
    }

    /**
     * @return the selections got, in order
     */
    public List<SequenceSelection> getSelections() {
        return selections;
    }
}
