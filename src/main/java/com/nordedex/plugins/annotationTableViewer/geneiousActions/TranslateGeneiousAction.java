/*
 * A toolbar action that translates the selected annotations by sending a translate request message
 * to the outgoing message handler. It is offered only when every selected row lies on a nucleotide
 * sequence and its length column does not read "0".
 */
package com.nordedex.plugins.annotationTableViewer.geneiousActions;

import ca.odell.glazedlists.EventList;

import com.nordedex.geneious.publicapi.components.Dialogs;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableViewer;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.EventSelectionModel1_6;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.jdom.Element;

import unnamed.AnnotationRow;

public class TranslateGeneiousAction extends DoSomethingWithAnnotationGeneiousAction {

    public TranslateGeneiousAction(EventSelectionModel1_6<AnnotationRow> eventSelectionModel, JComponent owner, DocumentViewerMessageHandler outgoingMessageHandler) {
        super("Translate", "Translate selected annotations", IconUtilities.getIcons("translate16.png"),
                eventSelectionModel, owner, outgoingMessageHandler);
    }

    @Override
    protected boolean canHandleAnnotations(EventList<AnnotationRow> annotations) {
        // An empty selection passes this loop and returns true. The first row that is not on a
        // nucleotide sequence, or whose length reads "0", rejects the whole selection.
        for (AnnotationRow row : annotations) {
            if (!(row.document instanceof NucleotideSequenceDocument) || "0".equals(row.getValue(AnnotationTableViewer.LENGTH_COLUMN))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // When this check finds the sequence viewer being edited, it has already shown its dialog,
        // so nothing is sent.
        if (isSequenceViewerEditingAndIfSoDisplayDialog()) {
            return;
        }

        // sends the current selection to the handler before asking it to translate
        AnnotationTableViewer.sendSelectionToHandler(eventSelectionModel, outgoingMessageHandler);

        boolean wasHandled = outgoingMessageHandler.handleMessage(new Element("TranslateCurrentlySelectedAnnotation"), myName, false);
        // The handler returns false when it did not act on the request, and the user is then told
        // to select a single document.
        if (!wasHandled) {
            Dialogs.showMessageDialog("To translate annotations from multiple documents, please select a single document.", "Operation not supported");
        }
    }
}
