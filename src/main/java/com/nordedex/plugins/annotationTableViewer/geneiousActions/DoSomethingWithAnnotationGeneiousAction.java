/*
 * Base class for table actions that work on the selected annotation rows. Its enabled state
 * follows the selection: the constructor sets it once, and a selection listener recomputes it
 * whenever a selection change settles, asking the subclass through canHandleAnnotations. It also
 * offers two helpers: one asks the outgoing message handler whether the sequence viewer has
 * unsaved edits and warns the user, the other suggests the Extract Annotations tool when several
 * rows are selected.
 */
package com.nordedex.plugins.annotationTableViewer.geneiousActions;

import ca.odell.glazedlists.EventList;

import com.nordedex.geneious.common.talkback.client.TalkbackReporter;
import com.nordedex.geneious.publicapi.components.Dialogs;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.Icons;
import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.EventSelectionModel1_6;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

import unnamed.AnnotationRow;
import unnamed.PerformanceLogger;

public abstract class DoSomethingWithAnnotationGeneiousAction extends GeneiousAction {

    /**
     * Sent as the sender name in messages to the outgoing handler.
     */
    protected static final String myName = "AnnotationTable";
    protected final EventSelectionModel1_6<AnnotationRow> eventSelectionModel;
    protected final JComponent owner;//used as the parent of the dialogs
    protected final DocumentViewerMessageHandler outgoingMessageHandler;

    DoSomethingWithAnnotationGeneiousAction(String name, String description, Icons icons, EventSelectionModel1_6<AnnotationRow> eventSelectionModel,
                                            JComponent owner, DocumentViewerMessageHandler outgoingMessageHandler) {
        super(name, description, icons);
        this.eventSelectionModel = eventSelectionModel;
        this.owner = owner;
        this.outgoingMessageHandler = outgoingMessageHandler;
        // Sets the initial state before any selection event arrives.
        setEnabled();
        this.eventSelectionModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Events fired mid-drag are skipped, so the subclass check runs once when the
                // selection settles.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                setEnabled();
            }
        });
    }

    /**
     * Recomputes the enabled state from the current selection; the no-argument form differs from
     * setEnabled(boolean), which the runnable calls.
     */
    public void setEnabled() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty selection always disables the action without asking the subclass.
                    if (eventSelectionModel.isSelectionEmpty()) {
                        setEnabled(false);
                    } else {
                        EventList<AnnotationRow> selected = eventSelectionModel.getSelected();
                        setEnabled(canHandleAnnotations(selected));
                    }
                }catch (IndexOutOfBoundsException e) {
                    String message = "AnnotationTable eventSelectionModel IndexOutOfBoundsException (GEN-15150): " + e.getMessage();
                    PerformanceLogger.warning(message);
                    TalkbackReporter.report(message + " class=" + DoSomethingWithAnnotationGeneiousAction.class.getName());
                }
            }
        };

        // the selection is always checked on the event dispatch thread
        if (EventQueue.isDispatchThread()) {
            // On the event dispatch thread the check runs directly; from any other thread the
            // caller blocks until it has run there.
            runnable.run();
        } else {
            try {
                ThreadUtilities.invokeAndWait(runnable);
            } catch (InterruptedException e) {
                String message = "AnnotationTable InterruptedException (GEN-15155 + GEN-15880): " + e.getMessage();
                PerformanceLogger.warning(message);
                TalkbackReporter.report(message + " class=" + DoSomethingWithAnnotationGeneiousAction.class.getName());
            } catch (InvocationTargetException e) {
                // An exception thrown by the check itself arrives wrapped and is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }


    }

    /**
     * Determines if this action can be perform on the selection. e.g. extract does not operate on annotations of length 0
     *
     * @param annotations the selected rows to act on.
     * @return true if this change can be set to this selection
     */
    protected abstract boolean canHandleAnnotations(EventList<AnnotationRow> annotations);

    protected boolean isSequenceViewerEditingAndIfSoDisplayDialog() {
        boolean isSequenceViewerEditing = outgoingMessageHandler.handleMessage(new Element("IsSequenceViewerEditing"), myName, false);
        // Returns true after showing the warning, so the caller should stop the action.
        if (isSequenceViewerEditing) {
            Dialogs.showMessageDialog("You must save the changes using the save button in the Sequence View before you can perform this action.", "Sequence View has unsaved changes");
            return true;
        }
        return false;
    }

    /**
     * Suggests using the 'Extract Annotations' tool, if more than one row is selected
     */
    protected void suggestUsingOtherExtractAnnotationsAction() {
        // With one row or none no dialog appears; the key string lets the "Don't show this again"
        // choice persist.
        if (eventSelectionModel.getSelected().size() > 1) {
            Dialogs.showDialogWithDontShowAgain(new Dialogs.DialogOptions(new String[] {"OK"}, "Extract Annotations", owner, Dialogs.DialogIcon.INFORMATION), "There is another useful tool for extracting annotations. It can be found in the 'Tools' menu under 'Extract Annotations'.", "AnnotationTableSuggestUsingOtherExtractAnnotationsAction", "Don't show this again");
        }
    }
}
