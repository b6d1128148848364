/*
 * Opens the sequence-viewer table extension on documents parsed from a small text format and
 * checks its cells, default columns, sorting, column layout, track filter, two-way selection,
 * delete and escape keys, popup menu and pop-out toolbar. Every change to the viewer runs on the
 * Swing event thread through invokeAndWait, followed by an empty task so that work the call queued
 * for later has also run. Helpers read values by column code from the table model, list the shown
 * column identifiers, and find toolbar actions by position and submenu actions by name. Several
 * tests open a second viewer on the same document array and expect it to come back with the sort,
 * columns or filter that the first viewer left.
 */
package com.nordedex.plugins.annotationTableInSequenceViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordedex.geneious.launcher.DocumentReader;
import com.nordedex.geneious.launcher.SequenceViewerStandIn;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;

import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.Test;

public class AnnotationTableInSequenceViewerTest {
    /**
     * One alignment whose sequence s1 starts with two gaps and has two more in the middle, holding
     * a normal, a reversed (20-13), a two-interval and a tracked annotation, and a gap-free s2
     * plus a consensus annotation; the expected rows in the first test are traced from this text.
     */
    private static final String DOCUMENTS = "document alignment | aln\n"
            + "sequence s1 | nucleotide\n"
            + "residues --ACGTACGT--ACGTACGTAC\n"
            + "annotation CDS | geneA | 3-10 | gene=a\n"
            + "annotation misc_feature | rev | 20-13\n"
            + "annotation exon | split | 4-5,13-16 | track Exons\n"
            + "sequence s2 | nucleotide\n"
            + "residues ACGTACGTACGTACGTACGTAC\n"
            + "annotation CDS | geneB | 12-15 | gene=b\n"
            + "annotation primer_bind | p | 1-3 | track Primers\n"
            + "consensus primer_bind | cons | 2-6\n";

    /**
     * Parses the text into a fresh array; tests that reopen a viewer pass the same array again
     * instead of parsing twice.
     */
    private static AnnotatedPluginDocument[] documents(String text) throws Exception {
        return DocumentReader.read(new StringReader(text)).toArray(new AnnotatedPluginDocument[0]);
    }

    /**
     * The viewer is built on the event thread and handed out through a one-element array, because
     * the anonymous Runnable can only write to a captured final variable; the flush afterwards
     * lets anything the viewer queued while opening run before the test reads it.
     */
    private static AnnotationTableInSequenceViewer open(final AnnotatedPluginDocument[] documents) throws Exception {
        final AnnotationTableInSequenceViewer[] viewer = new AnnotationTableInSequenceViewer[1];
        edt(new Runnable() {
            public void run() {
                viewer[0] = (AnnotationTableInSequenceViewer)new SequenceViewerStandIn(documents).getExtension();
            }
        });
        flush();
        return viewer[0];
    }

    /**
     * invokeAndWait blocks until the task has run and wraps any exception it throws, which then
     * fails the test; it must not be called from the event thread itself.
     */
    private static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Fires the action with a dummy event on the event thread, then flushes so follow-up work the
     * action queued is also done.
     */
    private static void perform(final Action action) throws Exception {
        edt(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent("test", 0, ""));
            }
        });
        flush();
    }

    /** Waits until what the last call on the Swing thread left for later has run. */
    private static void flush() throws Exception {
        // Events on the Swing thread run in order, so once this empty task has finished,
        // everything queued before it has run too.
        edt(new Runnable() {
            public void run() {
            }
        });
    }

    /** The values of a column, by its code, row by row. */
    private static List<Object> column(AnnotationTableInSequenceViewer viewer, String code) {
        // Reads through the table model by model index, so hidden or moved view columns make no
        // difference, while rows come in the model's current sorted and filtered order.
        List<Object> values = new ArrayList<Object>();
        int column = viewer.getColumnProvider().getColumnIndex(code);
        for (int row = 0; row < viewer.getTableModel().getRowCount(); row++) {
            values.add(viewer.getTableModel().getValueAt(row, column));
        }
        return values;
    }

    private static List<Object> visibleColumns(AnnotationTableInSequenceViewer viewer) {
        List<Object> identifiers = new ArrayList<Object>();
        // Unlike column, this reads the table's column model, so it lists only shown columns, in
        // their on-screen order.
        for (TableColumn column : Collections.list(viewer.getAnnotationTable().getColumnModel().getColumns())) {
            identifiers.add(column.getIdentifier());
        }
        return identifiers;
    }

    /** The toolbar's actions: Columns, Tracks, Export, Pop Out. */
    private static GeneiousAction toolbarAction(AnnotationTableInSequenceViewer viewer, int index) {
        // The toolbar is taken as the first child of the component createComponent returns, and
        // each button's action is fetched by its position.
        JToolBar toolbar = (JToolBar)viewer.createComponent().getComponent(0);
        return (GeneiousAction)((AbstractButton)toolbar.getComponentAtIndex(index)).getAction();
    }

    private static GeneiousAction subAction(GeneiousAction menu, String name) {
        for (GeneiousAction action : ((GeneiousAction.SubMenu)menu).getSubMenuActions()) {
            if (name.equals(action.getName())) {
                return action;
            }
        }
        // Fails the test with the name of the submenu action that was not found.
        throw new AssertionError(name);
    }

    private static void select(final AnnotationTableInSequenceViewer viewer, final int row) throws Exception {
        edt(new Runnable() {
            public void run() {
                // Selects exactly one row, replacing any earlier selection.
                viewer.getAnnotationTable().getSelectionModel().setSelectionInterval(row, row);
            }
        });
    }

    @Test
    public void rowsAndCellsOfGappedReverseAndMultiIntervalAnnotationsAndPrint() throws Exception {
        AnnotationTableInSequenceViewer viewer = open(documents(DOCUMENTS));
        assertEquals(Arrays.<Object>asList("cons", "split", "geneA", "rev", "p", "geneB"), column(viewer, "annotationName"));
        // Ungapped positions skip the gaps: geneA at gapped 3-10 covers s1's first eight residues,
        // so minimum 1, maximum 8, length 8; rev at 20-13 maps to 9-16 and reads reverse; split at
        // 4-5,13-16 maps to 2-3 and 9-12, giving 2 to 12 with length 6; s2 and the consensus have
        // no gaps, so their gapped and ungapped values agree.
        assertEquals(Arrays.<Object>asList("2", "2", "1", "9", "1", "12"), column(viewer, "minimum"));
        assertEquals(Arrays.<Object>asList("2", "4", "3", "13", "1", "12"), column(viewer, "minWithGaps"));
        assertEquals(Arrays.<Object>asList("6", "12", "8", "16", "3", "15"), column(viewer, "maximum"));
        assertEquals(Arrays.<Object>asList("5", "6", "8", "8", "3", "4"), column(viewer, "length"));
        assertEquals(Arrays.<Object>asList("forward", "forward", "forward", "reverse", "forward", "forward"), column(viewer, "direction"));
        // Compared as text, so the interval counts match whatever numeric type the model returns.
        assertEquals("[1, 2, 1, 1, 1, 1]", column(viewer, "numIntervals").toString());
        // Rows without a track show an empty track name, while rows without a gene qualifier hold
        // null.
        assertEquals(Arrays.<Object>asList("", "Exons", "", "", "Primers", ""), column(viewer, "trackName"));
        assertEquals(Arrays.<Object>asList(null, null, "a", null, null, "b"), column(viewer, "gene"));
        // Seven columns are shown by default; minWithGaps, trackName and gene exist in the model
        // but are hidden.
        assertEquals(Arrays.<Object>asList("documentName", "annotationName", "minimum", "maximum", "length", "numIntervals", "direction"),
                visibleColumns(viewer));
        assertEquals("Name", viewer.getAnnotationTable().getColumnName(1));
        assertNotNull(viewer.getExtendedPrintable());
        // A document whose sequence has no annotations gives no printable.
        assertNull(open(documents("document sequence | empty\nsequence e | nucleotide\nresidues ACGT\n")).getExtendedPrintable());
    }

    @Test
    public void sortsNumbersAsNumbersAndRestoresTheSort() throws Exception {
        AnnotatedPluginDocument[] documents = documents(DOCUMENTS);
        final AnnotationTableInSequenceViewer viewer = open(documents);
        final int minimum = viewer.getColumnProvider().getColumnIndex("minimum");
        Runnable click = new Runnable() {
            public void run() {
                // The first click sorts ascending, the second on the same column reverses it.
                viewer.getSortHelper().headerClicked(minimum);
            }
        };
        edt(click);
        assertEquals(Arrays.<Object>asList("1", "1", "2", "2", "9", "12"), column(viewer, "minimum"));
        edt(click);
        // The descending order puts "12" before "9", which shows the values are compared as
        // numbers, since as text "9" would come first.
        assertEquals(Arrays.<Object>asList("12", "9", "2", "2", "1", "1"), column(viewer, "minimum"));

        // A second viewer on the same documents comes back sorted descending on minimum, so its
        // first rows are geneB (12) and rev (9).
        AnnotationTableInSequenceViewer reopened = open(documents);
        assertEquals(minimum, reopened.getSortHelper().getSortColumn());
        assertTrue(reopened.getSortHelper().isSortDescending());
        assertEquals(Arrays.<Object>asList("geneB", "rev"), column(reopened, "annotationName").subList(0, 2));
    }

    @Test
    public void sortsManyAnnotationsInTheBackground() throws Exception {
        // A 1100-base sequence carrying 1001 one-base annotations a1 to a1001, each at the
        // position named by its number.
        StringBuilder text = new StringBuilder("document sequence | many\nsequence m | nucleotide\nresidues ");
        for (int i = 0; i < 1100; i++) {
            text.append("ACGT".charAt(i % 4));
        }
        for (int i = 1; i <= 1001; i++) {
            text.append("\nannotation misc_feature | a").append(i).append(" | ").append(i).append('-').append(i);
        }
        final AnnotationTableInSequenceViewer viewer = open(documents(text.append('\n').toString()));
        final int minimum = viewer.getColumnProvider().getColumnIndex("minimum");
        edt(new Runnable() {
            public void run() {
                // Two clicks inside one event-thread task, so the requested sort is descending.
                viewer.getSortHelper().headerClicked(minimum);
                viewer.getSortHelper().headerClicked(minimum);
            }
        });
        // The sort runs off the event thread, so the table is polled for up to ten seconds,
        // running an empty event-thread task each round so that finished results can reach the
        // model.
        long end = System.currentTimeMillis() + 10000;
        while (!"1001".equals(column(viewer, "minimum").get(0)) && System.currentTimeMillis() < end) {
            edt(new Runnable() {
                public void run() {
                }
            });
        }
        // If the sort never lands within the limit, this assertion fails.
        assertEquals(Arrays.<Object>asList("1001", "1000"), column(viewer, "minimum").subList(0, 2));
    }

    @Test
    public void hiddenMovedAndResizedColumnsAreRestored() throws Exception {
        AnnotatedPluginDocument[] documents = documents(DOCUMENTS);
        final AnnotationTableInSequenceViewer viewer = open(documents);
        // Toolbar action 0 is the column menu; Length starts out shown, so its toggle is selected.
        GeneiousAction length = subAction(toolbarAction(viewer, 0), "Length");
        assertTrue(((GeneiousAction.ToggleAction)length).isSelected());
        perform(length);
        // Hides Length, then shows the hidden gene column, which is appended at the right end.
        perform(subAction(toolbarAction(viewer, 0), "gene"));
        edt(new Runnable() {
            public void run() {
                // Moves documentName from first to third place, so annotationName becomes column 0
                // and takes the new width of 151.
                viewer.getAnnotationTable().getColumnModel().moveColumn(0, 2);
                viewer.getAnnotationTable().getColumnModel().getColumn(0).setPreferredWidth(151);
            }
        });
        Thread.sleep(200);
        List<Object> expected = Arrays.<Object>asList("annotationName", "minimum", "documentName", "maximum", "numIntervals", "direction", "gene");
        assertEquals(expected, visibleColumns(viewer));

        AnnotationTableInSequenceViewer reopened = open(documents);
        assertEquals(expected, visibleColumns(reopened));
        assertEquals(151, reopened.getAnnotationTable().getColumnModel().getColumn(0).getPreferredWidth());
        // The reopened viewer also reports Length as unselected in its column menu.
        assertFalse(((GeneiousAction.ToggleAction)subAction(toolbarAction(reopened, 0), "Length")).isSelected());
    }

    @Test
    public void trackFilterIsRestoredAndSaysWhenNothingMatches() throws Exception {
        AnnotatedPluginDocument[] documents = documents(DOCUMENTS);
        AnnotationTableInSequenceViewer viewer = open(documents);
        // Toolbar action 1 is the track menu; picking Exons leaves only split, the one annotation
        // on that track.
        perform(subAction(toolbarAction(viewer, 1), "Exons"));
        assertEquals(Arrays.<Object>asList("split"), column(viewer, "annotationName"));

        AnnotationTableInSequenceViewer reopened = open(documents);
        assertEquals(Arrays.<Object>asList("split"), column(reopened, "annotationName"));
        // The table sits in a viewport, whose view is later checked to have been swapped for a
        // message panel.
        JViewport viewport = (JViewport)reopened.getAnnotationTable().getParent();
        select(reopened, 0);
        // Deletes the only matching row, so the filtered table becomes empty.
        perform(reopened.getAnnotationTable().getActionMap().get("Delete"));
        JLabel message = (JLabel)((JPanel)viewport.getView()).getComponent(0);
        assertEquals("No annotations match filter", message.getText());
        // A fresh viewer on the same documents counts five rows, one fewer than the six
        // annotations before the delete.
        assertEquals(5, open(documents).getTableModel().getRowCount());

        perform(subAction(toolbarAction(reopened, 1), "No Track"));
        // No Track shows the annotations that have no track: split is gone and p is on Primers,
        // leaving four.
        assertEquals(Arrays.<Object>asList("cons", "geneA", "rev", "geneB"), column(reopened, "annotationName"));
    }

    @Test
    public void selectionBothWaysDeleteAndEscape() throws Exception {
        final AnnotationTableInSequenceViewer viewer = open(documents(DOCUMENTS));
        final SequenceViewerExtension.PropertyRetrieverAndEditor editor = viewer.getRetrieverEditor();
        select(viewer, 2);
        // The editor's wrappers come in the same order as the table rows here, so row 2 selects
        // the third wrapper, geneA.
        List<SequenceViewerExtension.SequenceAnnotationWrapper> annotations = editor.getVisibleAnnotations(null);
        assertTrue(annotations.get(2).isSelected());
        assertFalse(annotations.get(0).isSelected());

        final SequenceViewerExtension.SequenceAnnotationWrapper geneB = annotations.get(5);
        edt(new Runnable() {
            public void run() {
                editor.setSelectedAnnotations(Collections.singletonList(geneB));
            }
        });
        // Selecting geneB from the editor side selects its table row, 5.
        assertEquals(5, viewer.getAnnotationTable().getSelectedRow());

        perform(viewer.getAnnotationTable().getActionMap().get("Escape"));
        assertFalse(geneB.isSelected());

        select(viewer, 3);
        perform(viewer.getAnnotationTable().getActionMap().get("Delete"));
        // Deleting row 3 removes rev.
        assertEquals(Arrays.<Object>asList("cons", "split", "geneA", "p", "geneB"), column(viewer, "annotationName"));
    }

    @Test
    public void popupEditsAndDeletesTheSelection() throws Exception {
        AnnotationTableInSequenceViewer viewer = open(documents(DOCUMENTS));
        JPopupMenu menu = new AnnotationTablePopup(viewer.getAnnotationTable(), viewer.getRetrieverEditor()).createMenu();
        // With nothing selected, menu item 1 is disabled.
        assertFalse(menu.getComponent(1).isEnabled());
        select(viewer, 0);
        // The menu is built again after selecting cons; item 1 then deletes that selected row.
        menu = new AnnotationTablePopup(viewer.getAnnotationTable(), viewer.getRetrieverEditor()).createMenu();
        assertTrue(menu.getComponent(0).isEnabled());
        perform(((JMenuItem)menu.getComponent(1)).getAction());
        assertEquals(Arrays.<Object>asList("split", "geneA", "rev", "p", "geneB"), column(viewer, "annotationName"));
    }

    @Test
    public void popOutRenamesTheToolbarAndExportStaysProOnly() throws Exception {
        AnnotationTableInSequenceViewer viewer = open(documents(DOCUMENTS));
        GeneiousAction export = toolbarAction(viewer, 2);
        assertEquals("", export.getName());
        assertEquals("Track", toolbarAction(viewer, 1).getName());
        // Toolbar action 3 pops the table out below the sequence viewer, which gives the export
        // action a name and extends the track label.
        perform(toolbarAction(viewer, 3));
        assertEquals(SequenceViewerExtension.ComponentLocation.BelowSequenceViewer, viewer.getComponentLocation());
        assertEquals("Export table", export.getName());
        assertEquals("Track: Any", toolbarAction(viewer, 1).getName());
        assertEquals("Pop In", toolbarAction(viewer, 3).getName());
        perform(toolbarAction(viewer, 3));
        assertEquals("", export.getName());
        // Popping back in clears the export name again and leaves export disabled.
        assertFalse(export.isEnabled());
    }
}
