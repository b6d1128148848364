/*
 * Drives AnnotationTableViewer through package-visible fields to test loading, the trim-row limit,
 * background text filtering, type and track toggles, header sorting, sorting that races an add or
 * is canceled, selection messages, and stopping when no longer viewed. The helper open starts
 * loading as a first paint would and waits for it, and settle waits until sorting and filtering
 * have finished and the Swing queue is drained; every check on rows comes after one of them.
 * Several tests hold the sorted list's write lock, or the panel's monitor, to freeze background
 * work at a chosen step. Settings such as hidden types or the sort column are tested by opening a
 * second viewer on the same document array.
 */
package com.nordedex.plugins.annotationTableViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordedex.geneious.common.TableActions;
import com.nordedex.geneious.launcher.DocumentReader;
import com.nordedex.geneious.publicapi.components.GButton;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.plugin.UserEditablePreferences;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.jdom.Element;
import org.junit.Test;

import unnamed.AnnotationRow;

public class AnnotationTableViewerTest {
    /**
     * Two documents: a 90-residue sequence pA with three annotations and a trim of 2,3, and an
     * alignment of s1 and s2 with one annotation each plus a consensus annotation. The Trimmed
     * rows the tests expect at 1 and 88 fit the first 2 and the last 3 of 90 residues (90 - 3 + 1
     * = 88). p1 is the only annotation on a track (Primers).
     */
    private static final String DOCUMENTS = "document sequence | Seq doc\n"
            + "sequence pA | nucleotide | trim 2,3\n"
            + "residues " + "ACGTACGTACGTACGTACGTACGTACGTAC" + "ACGTACGTACGTACGTACGTACGTACGTAC" + "ACGTACGTACGTACGTACGTACGTACGTAC" + "\n"
            + "annotation CDS | zeta | 30-45 | gene=lacZ\n"
            + "annotation CDS | alpha | 61-80\n"
            + "annotation misc_feature | mcs | 5-20\n"
            + "document alignment | Aln doc\n"
            + "sequence s1 | nucleotide\n"
            + "residues ACGT--ACGT\n"
            + "annotation primer_bind | p1 | 1-4 | track Primers\n"
            + "sequence s2 | nucleotide\n"
            + "residues ACGTTTACGT\n"
            + "annotation gene | g2 | 2-9\n"
            + "consensus misc_feature | cons | 1-10\n";

    /**
     * Each call parses the text anew; tests that check remembered settings keep one array and open
     * a second viewer on it.
     */
    static AnnotatedPluginDocument[] documents() throws Exception {
        return DocumentReader.read(new StringReader(DOCUMENTS)).toArray(new AnnotatedPluginDocument[0]);
    }

    /** Opens a viewer as its first paint does and waits until the table is shown and settled. */
    static AnnotationTableViewer open(AnnotatedPluginDocument[] documents) throws Exception {
        AnnotationTableViewer viewer = new AnnotationTableViewer(documents);
        viewer.loadAnnotations();
        // An enabled export action is taken as the sign that loading has put its rows in the
        // table; the poll runs every 10 ms with no time limit.
        while (!viewer.exportAction.isEnabled()) {
            Thread.sleep(10);
        }
        settle(viewer);
        return viewer;
    }

    /**
     * Each pass waits 20 ms, joins any running sort and drains the Swing queue, repeating while
     * the filtered list reports an ongoing operation, so work that one stage hands to the next is
     * caught on a later pass; the last flush lets events posted by the final operation run.
     */
    static void settle(AnnotationTableViewer viewer) throws Exception {
        do {
            Thread.sleep(20);
            viewer.sortedList.joinSortingThread();
            flush();
        } while (viewer.filteredList.isThereAnOngoingOperation());
        flush();
    }

    /**
     * Waiting for an empty task makes every event already queued on the Swing thread run first.
     */
    static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** The table's rows as "type:name:start". */
    static List<String> rows(AnnotationTableViewer viewer) {
        List<String> rows = new ArrayList<String>();
        // Reads through the event table model, so rows come in the current sorted and filtered
        // order.
        for (int i = 0; i < viewer.eventTableModel.getRowCount(); i++) {
            rows.add(cell(viewer, i, AnnotationTableViewer.TYPE_COLUMN) + ":" + cell(viewer, i, AnnotationTableViewer.NAME_COLUMN)
                    + ":" + cell(viewer, i, AnnotationTableViewer.START_COLUMN));
        }
        return rows;
    }

    static Object cell(AnnotationTableViewer viewer, int row, String column) {
        // Looks the column up by name in the table model, so the result does not depend on how the
        // view orders or hides columns.
        return viewer.eventTableModel.getValueAt(row, viewer.eventTableModel.findColumn(column));
    }

    static List<Object> visibleColumns(AnnotationTableViewer viewer) {
        List<Object> identifiers = new ArrayList<Object>();
        // getColumns(true) gives only the visible columns, in view order.
        for (TableColumn column : Collections.list(viewer.columnModel.getColumns(true))) {
            identifiers.add(column.getIdentifier());
        }
        return identifiers;
    }

    /** A new CDS row on the sequence of the given row, as loading makes them. */
    static AnnotationRow newRow(AnnotationRow like, String name, int from, AnnotatedPluginDocument document) {
        // The interval runs from from to from + 5; the row takes the sequence index and sequence
        // document of like, with no other annotations.
        SequenceAnnotation annotation = new SequenceAnnotation(name, "CDS");
        annotation.addInterval(new SequenceAnnotationInterval(from, from + 5));
        return new AnnotationRow(annotation, like.sequenceIndex, null, like.document, Collections.<SequenceAnnotation>emptyList(), "",
                like.document.getCharSequence(), null, document);
    }

    static void clickHeader(final AnnotationTableViewer viewer, final String column) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTableHeader header = viewer.table.getTableHeader();
                // x is 2 pixels inside the left edge of the column's header cell, found from its
                // view index, so the click hits that column; dispatching on the Swing thread runs
                // the header's mouse listeners as a real left click would.
                int x = header.getHeaderRect(viewer.table.getColumnModel().getColumnIndex(column)).x + 2;
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 2, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    @Test
    public void rowsAreLoadedFromTheDocumentsInTypeAndNameOrder() throws Exception {
        AnnotationTableViewer viewer = open(documents());
        // Default order is by type, then name: alpha before zeta under CDS, and both Trimmed rows
        // of pA last under trimmed.
        assertEquals("[CDS:alpha:61, CDS:zeta:30, gene:g2:2, misc_feature:cons:1, misc_feature:mcs:5, primer_bind:p1:1,"
                + " trimmed:Trimmed:1, trimmed:Trimmed:88]", rows(viewer).toString());
        assertTrue(viewer.tableScrollPane.isVisible());
    }

    @Test
    public void trimRowsPastTheLimitGiveWayToALink() throws Exception {
        // The limit goes into the user preferences node and is removed in finally so that later
        // tests see the default; with a limit of 1 and two trim rows, both trim rows are left out,
        // leaving 6 of 8.
        Preferences preferences = Preferences.userNodeForPackage(UserEditablePreferences.class);
        preferences.putInt("AnnotationTable.maxNumTrimAnnotations", 1);
        try {
            AnnotationTableViewer viewer = open(documents());
            assertEquals(6, rows(viewer).size());
            assertFalse(rows(viewer).toString().contains("trimmed"));
            // The box in the NORTH slot of the table panel holds the button as its second
            // component.
            Box box = (Box) ((BorderLayout) viewer.tablePanel.getLayout()).getLayoutComponent(BorderLayout.NORTH);
            assertTrue(((GButton) box.getComponent(1)).getText().contains("Trim annotations not available"));
        } finally {
            preferences.remove("AnnotationTable.maxNumTrimAnnotations");
        }
    }

    @Test
    public void searchTextFiltersRowsInTheBackground() throws Exception {
        AnnotationTableViewer viewer = open(documents());
        // While the write lock is held the filter cannot finish, so the busy state can be seen:
        // activity icon shown, table hidden.
        viewer.sortedList.getReadWriteLock().writeLock().lock();
        try {
            // zet matches only the name zeta.
            viewer.matcherEditor.setFilterText("zet");
            flush();
            assertTrue(viewer.activityIcon.isVisible());
            assertFalse(viewer.tableScrollPane.isVisible());
        } finally {
            viewer.sortedList.getReadWriteLock().writeLock().unlock();
        }
        settle(viewer);
        assertEquals("[CDS:zeta:30]", rows(viewer).toString());
        assertFalse(viewer.activityIcon.isVisible());
        assertTrue(viewer.tableScrollPane.isVisible());
        StringWriter exported = new StringWriter();
        TableActions.writeCsv(viewer.table, exported);
        // A header line plus one line per shown row gives 2, so the export sees only the filtered
        // row.
        assertEquals(2, exported.toString().trim().split("\n").length);
        assertTrue(exported.toString().contains("zeta"));
        // Clearing the text brings all 8 rows back.
        viewer.matcherEditor.setFilterText("");
        settle(viewer);
        assertEquals(8, rows(viewer).size());
    }

    @Test
    public void typeToggleHidesItsRowsAndIsRemembered() throws Exception {
        AnnotatedPluginDocument[] documents = documents();
        AnnotationTableViewer viewer = open(documents);
        // The top level of the types menu has one toggle per type; running the CDS one hides its 2
        // rows, leaving 6.
        for (GeneiousAction action : viewer.typesFilterAction.getSubMenuActions()) {
            if (action.getName().equals("CDS")) {
                action.actionPerformed(new ActionEvent(this, 0, null));
            }
        }
        settle(viewer);
        assertFalse(rows(viewer).toString().contains("CDS"));
        assertEquals(6, rows(viewer).size());
        // A second viewer on the same documents shows the same rows, so the hidden type has been
        // stored and read back.
        assertEquals(rows(viewer), rows(open(documents)));
    }

    @Test
    public void showOneTypeShowsItsRowsAndItsColumns() throws Exception {
        AnnotationTableViewer viewer = open(documents());
        // No gene column shows at first; zeta's gene=lacZ is the only qualifier with that key, and
        // its column appears once only CDS rows are shown.
        assertFalse(visibleColumns(viewer).contains("gene"));
        // Entry 1 of the types menu is a submenu with one action per type that shows only that
        // type.
        GeneiousAction.SubMenu showOne = (GeneiousAction.SubMenu) viewer.typesFilterAction.getSubMenuActions().get(1);
        for (GeneiousAction action : showOne.getSubMenuActions()) {
            if (action.getName().equals("CDS")) {
                action.actionPerformed(new ActionEvent(this, 0, null));
            }
        }
        settle(viewer);
        assertEquals("[CDS:alpha:61, CDS:zeta:30]", rows(viewer).toString());
        assertTrue(visibleColumns(viewer).contains("gene"));
    }

    @Test
    public void trackToggleHidesTheRowsWithoutTrack() throws Exception {
        AnnotationTableViewer viewer = open(documents());
        // The NO_TRACK_LABEL toggle hides rows on no track; p1 on Primers is the only row left.
        for (GeneiousAction action : viewer.tracksFilterAction.getSubMenuActions()) {
            if (action.getName().equals(AnnotationTableViewer.NO_TRACK_LABEL)) {
                action.actionPerformed(new ActionEvent(this, 0, null));
            }
        }
        settle(viewer);
        assertEquals("[primer_bind:p1:1]", rows(viewer).toString());
    }

    @Test
    public void headerClicksSortNumericallyThenReversedAndTheSortIsRestored() throws Exception {
        AnnotatedPluginDocument[] documents = documents();
        AnnotationTableViewer viewer = open(documents);
        // The first click sorts by start ascending, as numbers, so 88 comes after 61; the three
        // rows at 1 keep their earlier type-and-name order.
        clickHeader(viewer, AnnotationTableViewer.START_COLUMN);
        settle(viewer);
        List<String> ascending = rows(viewer);
        assertEquals("[misc_feature:cons:1, primer_bind:p1:1, trimmed:Trimmed:1, gene:g2:2, misc_feature:mcs:5, CDS:zeta:30,"
                + " CDS:alpha:61, trimmed:Trimmed:88]", ascending.toString());
        // A second click on the same column reverses the order, so alpha at 61 comes second, after
        // Trimmed at 88.
        clickHeader(viewer, AnnotationTableViewer.START_COLUMN);
        settle(viewer);
        List<String> descending = rows(viewer);
        assertEquals("CDS:alpha:61", descending.get(1));
        // After the sort the table panel is back in annotationTablePanel; the tests that block a
        // sort see it taken out while the sort runs.
        assertEquals(viewer.annotationTablePanel, viewer.tablePanel.getParent());
        // Opening again on the same documents restores the descending sort by start.
        assertEquals(descending, rows(open(documents)));

        AnnotatedPluginDocument[] sortOnly = DocumentReader.read(new StringReader("document sequence | Sort column doc\n"
                + "sequence s | nucleotide\nresidues ACGTACGTACGTACGT\nannotation CDS | a | 9-12\nannotation CDS | b | 3-8\n"))
                .toArray(new AnnotatedPluginDocument[0]);
        // A sort column saved before the viewer opens is applied at load: b at 3 comes before a at
        // 9, though a comes first by name.
        new AnnotationTablePreferences(sortOnly).setSortColumn(AnnotationTableViewer.START_COLUMN);
        AnnotationTableViewer sortedByStart = open(sortOnly);
        assertEquals("[CDS:b:3, CDS:a:9]", rows(sortedByStart).toString());
        assertTrue(visibleColumns(sortedByStart).contains(AnnotationTableViewer.NAME_COLUMN));
    }

    @Test
    public void rowsAddedWhileSortingAreKept() throws Exception {
        AnnotatedPluginDocument[] documents = documents();
        final AnnotationTableViewer viewer = open(documents);
        // added starts at 50, between zeta at 30 and alpha at 61 in start order.
        AnnotationRow added = newRow(viewer.filteredList.get(0), "added", 50, documents[0]);
        // With the write lock held the click starts a sort that cannot proceed; the loop waits
        // until the table panel is taken out, which shows that the sort has begun.
        viewer.sortedList.getReadWriteLock().writeLock().lock();
        clickHeader(viewer, AnnotationTableViewer.START_COLUMN);
        while (viewer.tablePanel.getParent() != null) {
            flush();
        }
        // The panel's monitor is taken before the write lock is released, so the sorting thread
        // can get as far as its cancel check and no further.
        synchronized (viewer.annotationTablePanel) {
            viewer.sortedList.getReadWriteLock().writeLock().unlock();
            // the sort has its copy of the rows once it waits to ask the panel whether it was canceled
            while (sortingThread().getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            // addAll hands the row to an adding thread; joining it while still holding the monitor
            // makes the add finish before the sort can go on.
            viewer.sortedList.addAll(Collections.singletonList(added));
            viewer.sortedList.getAddingThread().join();
        }
        settle(viewer);
        // added at 50 in the result shows that the row that came in while sorting was kept.
        assertEquals("[misc_feature:cons:1, primer_bind:p1:1, trimmed:Trimmed:1, gene:g2:2, misc_feature:mcs:5, CDS:zeta:30,"
                + " CDS:added:50, CDS:alpha:61, trimmed:Trimmed:88]", rows(viewer).toString());
    }

    /**
     * Returns the live thread named AnnotationTableSortingThread, or fails the test if there is
     * none.
     */
    private static Thread sortingThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AnnotationTableSortingThread") && thread.isAlive()) {
                return thread;
            }
        }
        throw new AssertionError("no sorting thread");
    }

    @Test
    public void canceledSortKeepsTheOldOrder() throws Exception {
        AnnotatedPluginDocument[] documents = documents();
        AnnotationTableViewer viewer = open(documents);
        List<String> before = rows(viewer);
        viewer.sortedList.getReadWriteLock().writeLock().lock();
        try {
            clickHeader(viewer, AnnotationTableViewer.START_COLUMN);
            while (viewer.tablePanel.getParent() != null) {
                flush();
            }
            // The sort is held by the write lock when the canceled flag is set, so after release
            // it ends without changing the order, the panel is put back, and a reopened viewer
            // keeps the old order too.
            viewer.annotationTablePanel.setSortingCanceled(true);
        } finally {
            viewer.sortedList.getReadWriteLock().writeLock().unlock();
        }
        settle(viewer);
        assertEquals(before, rows(viewer));
        assertEquals(viewer.annotationTablePanel, viewer.tablePanel.getParent());
        assertEquals(before, rows(open(documents)));
    }

    @Test
    public void selectionGoesOutAndComesIn() throws Exception {
        final AnnotationTableViewer viewer = open(documents());
        final List<SequenceSelection> sent = new ArrayList<SequenceSelection>();
        // Records each selection the viewer sends out.
        viewer.setOutgoingMessageHandler(new DocumentViewerMessageHandler() {
            public boolean handleMessage(Element message, String senderClassName, boolean isModality) {
                return false;
            }

            public boolean setSequenceSelection(SequenceSelection sequenceSelection, String senderClassName) {
                sent.add(sequenceSelection);
                return true;
            }
        });
        // In the default order index 1 is zeta and index 4 is mcs.
        final AnnotationRow zeta = viewer.filteredList.get(1);
        final AnnotationRow mcs = viewer.filteredList.get(4);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Selecting row 4 sends mcs out; the incoming selection of zeta from another
                // sender then selects row 1 without sending anything, so one message is recorded.
                viewer.table.getSelectionModel().setSelectionInterval(4, 4);
                viewer.getIncomingMessageHandler().setSequenceSelection(new SequenceSelection(zeta.sequenceIndex, zeta.annotation), "other");
            }
        });
        assertEquals(1, sent.size());
        assertEquals(mcs.annotation, sent.get(0).getAnnotation());
        assertEquals(mcs.sequenceIndex, sent.get(0).getAnnotationSequenceIndex());
        assertEquals(1, viewer.selectionModel.getSelected().size());
        assertEquals(zeta, viewer.selectionModel.getSelected().get(0));
        assertTrue(viewer.table.isRowSelected(1));
        final List<Boolean> onSwingThread = new ArrayList<Boolean>();
        // Records whether each selection event comes on the Swing thread; after the re-sort there
        // must be some, and all of them must.
        viewer.selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onSwingThread.add(SwingUtilities.isEventDispatchThread());
            }
        });
        // After sorting by start the selection follows zeta to its new row, and zeta is the last
        // selection sent out.
        clickHeader(viewer, AnnotationTableViewer.START_COLUMN);
        settle(viewer);
        assertEquals(zeta, viewer.selectionModel.getSelected().get(0));
        assertEquals("zeta", cell(viewer, viewer.selectionModel.getMinSelectionIndex(), AnnotationTableViewer.NAME_COLUMN));
        assertEquals(zeta.annotation, sent.get(sent.size() - 1).getAnnotation());
        assertFalse(onSwingThread.isEmpty());
        assertFalse(onSwingThread.contains(false));

        // added starts at 3, ahead of zeta in start order; afterwards the selection must still be
        // zeta alone, on its shifted row.
        viewer.sortedList.addAll(Collections.singletonList(newRow(zeta, "added", 3, documents()[0])));
        viewer.sortedList.getAddingThread().join();
        settle(viewer);
        assertEquals(9, rows(viewer).size());
        assertEquals(Collections.singletonList(zeta), viewer.selectionModel.getSelected());
        assertTrue(viewer.table.isRowSelected(viewer.selectionModel.getMinSelectionIndex()));
    }

    @Test
    public void noLongerViewedStopsLoadingAndFiltering() throws Exception {
        // Threads named .FilteringThread before construction, so that the one the constructor
        // starts can be picked out.
        Set<Thread> filteringThreads = filteringThreads();
        AnnotationTableViewer viewer = new AnnotationTableViewer(documents());
        Set<Thread> started = filteringThreads();
        started.removeAll(filteringThreads);
        assertEquals(1, started.size());
        // Telling the viewer it is no longer viewed before loading must end the filtering thread
        // within 5 seconds and leave the table model, once it exists, with no rows.
        viewer.getNoLongerViewedListener().noLongerViewed(false);
        viewer.loadAnnotations();
        Thread filteringThread = started.iterator().next();
        filteringThread.join(5000);
        assertFalse(filteringThread.isAlive());
        while (viewer.eventTableModel == null) {
            Thread.sleep(10);
        }
        flush();
        assertEquals(0, viewer.eventTableModel.getRowCount());
    }

    private static Set<Thread> filteringThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(".FilteringThread") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
