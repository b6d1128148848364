/*
 * Offers an "Extract" action for the annotation rows selected in a table. It accepts a selection
 * only if no row has a length value of "0". When run, it first shows a suggestion and stops if a
 * sequence viewer is editing. Otherwise it pushes the selection to the outgoing handler and asks
 * that handler to extract the current selection, pointing the user to the Tools menu if the
 * request goes unhandled.
 */
package com.nordedex.plugins.annotationTableViewer.geneiousActions;

import ca.odell.glazedlists.EventList;

import com.nordedex.geneious.publicapi.components.Dialogs;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableViewer;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.EventSelectionModel1_6;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.jdom.Element;

import unnamed.AnnotationRow;

public class ExtractGeneiousAction extends DoSomethingWithAnnotationGeneiousAction {

    public ExtractGeneiousAction(EventSelectionModel1_6<AnnotationRow> eventSelectionModel, JComponent owner, DocumentViewerMessageHandler outgoingMessageHandler) {
        super("Extract", "Extract selected annotations", IconUtilities.getIcons("extract16.png"),
                eventSelectionModel, owner, outgoingMessageHandler);
    }

    @Override
    protected boolean canHandleAnnotations(EventList<AnnotationRow> annotations) {
        // An empty list returns true, and a single zero-length row rejects the whole selection.
        for (AnnotationRow row : annotations) {
            // Calling equals on the literal means a null cell value yields false instead of
            // throwing.
            if("0".equals(row.getValue(AnnotationTableViewer.LENGTH_COLUMN))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        suggestUsingOtherExtractAnnotationsAction();
        if(isSequenceViewerEditingAndIfSoDisplayDialog()) {
            return;
        }

        // sends the current selection to the handler before asking it to extract
        AnnotationTableViewer.sendSelectionToHandler(eventSelectionModel, outgoingMessageHandler);

        // A false return means no handler took the request, which is taken as the multi-document
        // case.
        boolean wasHandled = outgoingMessageHandler.handleMessage(new Element("ExtractCurrentlySelectedAnnotation"), myName, false);
        if(!wasHandled) {
            Dialogs.showMessageDialog("To extract annotations from multiple documents, please use the <i>Tools</i> menu. <i>Tools -> Extract Annotations...</i>", "Operation not supported");
        }
    }
}
