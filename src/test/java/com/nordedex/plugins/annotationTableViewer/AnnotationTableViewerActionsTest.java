/*
 * Checks the stand-alone annotation table viewer, opened and awaited through the open and settle
 * helpers of the viewer's other test class. One test filters by text, moves and hides the Name
 * column, and expects the filter to stop matching and a reopened viewer to keep both the order and
 * the hidden column. The other adds a zero-length annotation and walks the selection over three
 * rows to check when Extract and Translate are enabled, then records the messages each action
 * sends to the outgoing message handler.
 */
package com.nordedex.plugins.annotationTableViewer;

import static com.nordedex.plugins.annotationTableViewer.AnnotationTableViewerTest.open;
import static com.nordedex.plugins.annotationTableViewer.AnnotationTableViewerTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordedex.geneious.launcher.DocumentReader;
import com.nordedex.geneious.launcher.OutgoingMessageHandlerStandIn;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.plugins.annotationTableViewer.geneiousActions.ExtractGeneiousAction;
import com.nordedex.plugins.annotationTableViewer.geneiousActions.TranslateGeneiousAction;

import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AnnotationTableViewerActionsTest {

    /**
     * Two documents: a nucleotide sequence with CDS zebra at 1-12, and a protein with region helix
     * at 2-6, giving two rows before the extra annotation is added.
     */
    private static AnnotatedPluginDocument[] documents() throws Exception {
        return DocumentReader.read(new StringReader("document sequence | N doc\nsequence nseq | nucleotide\n"
                + "residues ACGTACGTACGTACGTACGT\nannotation CDS | zebra | 1-12\n"
                + "document sequence | P doc\nsequence pseq | protein\nresidues MKLVAAGHTR\nannotation region | helix | 2-6\n"))
                .toArray(new AnnotatedPluginDocument[0]);
    }

    /**
     * Runs the task on the Swing event thread and waits for it to finish.
     */
    private static void run(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    @Test
    public void hiddenColumnIsRememberedAndNotSearched() throws Exception {
        AnnotatedPluginDocument[] documents = documents();
        final AnnotationTableViewer viewer = open(documents);
        viewer.matcherEditor.setFilterText("zebra");
        settle(viewer);
        // The filter matches zebra while the Name column is shown.
        assertEquals(1, viewer.eventTableModel.getRowCount());
        run(new Runnable() {
            public void run() {
                // Swaps the first two columns before the Name column is hidden through its menu
                // action.
                viewer.columnModel.moveColumn(0, 1);
                for (GeneiousAction action : viewer.showHideColumnsAction.getSubMenuActions()) {
                    if (action.getName().equals(AnnotationTableViewer.NAME_COLUMN)) {
                        action.actionPerformed(new ActionEvent(this, 0, null));
                    }
                }
            }
        });
        settle(viewer);
        // With Name hidden, the same filter text matches nothing, so hidden columns are left out
        // of the text search.
        assertEquals(0, viewer.eventTableModel.getRowCount());
        AnnotationTableViewer reopened = open(documents);
        String visible = "";
        // Each name is followed by a comma, so the contains check below matches whole column names
        // only.
        for (int i = 0; i < reopened.table.getColumnCount(); i++) {
            visible += reopened.table.getColumnName(i) + ",";
        }
        assertTrue(visible, visible.startsWith(AnnotationTableViewer.SEQUENCE_NAME_COLUMN + "," + AnnotationTableViewer.DOCUMENT_NAME_COLUMN + ","));
        assertFalse(visible, visible.contains("," + AnnotationTableViewer.NAME_COLUMN + ","));
        reopened.matcherEditor.setFilterText("zebra");
        settle(reopened);
        assertEquals(0, reopened.eventTableModel.getRowCount());
        AnnotationTablePreferences preferences = new AnnotationTablePreferences(documents);
        // An empty width map written to preferences is read back as empty.
        preferences.setColumnWidths(new HashMap<String, Integer>());
        assertTrue(preferences.getColumnWidths().isEmpty());
    }

    @Test
    public void extractAndTranslateSendTheSelectionThenTheirMessage() throws Exception {
        AnnotatedPluginDocument[] documents = documents();
        SequenceAnnotation site = new SequenceAnnotation("site", "misc_feature");
        // A one-base interval at 5 whose length is forced to 0, added to the nucleotide sequence
        // before the viewer opens so it becomes the middle row.
        site.addInterval(new SequenceAnnotationInterval(5, 5) {
            public int getLength() {
                return 0;
            }
        });
        ((SequenceDocument) documents[0].getDocumentOrCrash()).getSequenceAnnotations().add(site);
        final AnnotationTableViewer viewer = open(documents);
        OutgoingMessageHandlerStandIn handler = new OutgoingMessageHandlerStandIn(null);
        viewer.setOutgoingMessageHandler(handler);
        GeneiousAction extract = null;
        GeneiousAction translate = null;
        for (GeneiousAction action : viewer.getActionProvider().getOtherActions()) {
            if (action instanceof ExtractGeneiousAction) {
                extract = action;
            } else if (action instanceof TranslateGeneiousAction) {
                translate = action;
            }
        }
        // rows: CDS zebra, misc_feature site (length 0), region helix (protein)
        boolean[] expected = {true, true, false, false, true, false};
        // Walks rows 2, 1, 0 and reads the pair for row r at expected[2r] and expected[2r+1]; e.g.
        // row 2, the protein helix, allows extract but not translate, and ending on row 0 leaves
        // zebra selected.
        for (int row = 2; row >= 0; row--) {
            select(viewer, row);
            assertEquals(expected[row * 2], extract.isEnabled());
            assertEquals(expected[row * 2 + 1], translate.isEnabled());
        }
        // Only messages sent after this count are compared, which leaves out any sent earlier.
        int before = handler.getMessageNames().size();
        translate.actionPerformed(null);
        extract.actionPerformed(null);
        // Each action sends the same three messages in the same order, differing only in the last.
        assertEquals(Arrays.asList("IsSequenceViewerEditing", "SequenceSelection", "TranslateCurrentlySelectedAnnotation",
                "IsSequenceViewerEditing", "SequenceSelection", "ExtractCurrentlySelectedAnnotation"),
                handler.getMessageNames().subList(before, handler.getMessageNames().size()));
        // The last selection sent is the selected zebra annotation.
        assertEquals("zebra", handler.getSelections().get(handler.getSelections().size() - 1).getAnnotation().getName());
    }

    private static void select(final AnnotationTableViewer viewer, final int row) throws Exception {
        run(new Runnable() {
            public void run() {
                viewer.table.getSelectionModel().setSelectionInterval(row, row);
            }
        });
    }
}
