/*
 * Forwards the table's row selection to the viewer's outgoing message handler once a change has
 * settled. Events still adjusting, or arriving while viewer.ignoreSelectionEvents is set, are
 * dropped. The send runs at once on the event dispatch thread, or else waits on
 * ThreadUtilities.invokeAndWait.
 */
package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.common.talkback.client.TalkbackReporter;
import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.PerformanceLogger;

class SendSelectionListener implements ListSelectionListener {
    final AnnotationTableViewer viewer;

    SendSelectionListener(AnnotationTableViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skipping adjusting events means a mouse drag sends one selection when it ends, not one
        // per step.
        if (!e.getValueIsAdjusting() && !viewer.ignoreSelectionEvents) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AnnotationTableViewer.sendSelectionToHandler(viewer.selectionModel, viewer.getOutgoingMessageHandler());
                }
            };
            if (EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                try {
                    // An interrupt is logged and reported through TalkbackReporter and the
                    // selection is not sent; an exception thrown inside the runnable is rethrown
                    // unchecked.
                    ThreadUtilities.invokeAndWait(runnable);
                } catch (InterruptedException e1) {
                    String message = "AnnotationTable InterruptedException (GEN-15155 + GEN-15880): " + e1.getMessage();
                    PerformanceLogger.log(message);
                    TalkbackReporter.report(message + " class=" + AnnotationTableViewer.class.getName());
                } catch (InvocationTargetException e1) {
                    throw new RuntimeException(e1);
                }
            }
        }
    }
}
