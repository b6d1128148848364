/*
 * Background step run after annotations are loaded, which wires up and lays out the table viewer.
 * The type filter and then the track filter are initialised from saved preferences, waiting for
 * the filtered list to finish refiltering after each. It then connects the search panel to the
 * matcher editor, marks the sorted list as restoring its sort, initialises the show/hide columns
 * action and starts a RestoreSortingThread to clear that mark once sorting finishes. Finally it
 * builds the toolbar and scroll pane inside the table panel and reselects the previously selected
 * annotation.
 */
package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.publicapi.components.GButton;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.virion.jam.panels.SearchPanelListener;

import unnamed.PerformanceLogger;

class TableInitThread extends Thread {
    final GButton button;

    TableInitThread(final AnnotationLoadingThread loadingThread, final String name, final GButton button) {
        super(name);
        this.button = button;
        this.loadingThread = loadingThread;
    }

    @Override
    public void run() {
        this.loadingThread.viewer.typesFilterAction.init(loadingThread.viewer.columnsByType, loadingThread.viewer.matcherEditor,
                loadingThread.viewer.showHideColumnsAction, loadingThread.viewer.tablePreferences);

        // Each filter init adds a value filter to the matcher editor; waiting here lets that
        // refilter finish before the next filter is added. The number only labels the log line.
        waitForFiltering(1);

        loadingThread.viewer.tracksFilterAction.init(loadingThread.viewer.columnsByTrack, loadingThread.viewer.matcherEditor,
                loadingThread.viewer.showHideColumnsAction, loadingThread.viewer.tablePreferences);
        waitForFiltering(2);

        loadingThread.viewer.searchPanel.addSearchPanelListener(new SearchPanelListener() {
            public void searchStarted(final String string) {
                loadingThread.viewer.matcherEditor.setFilterText(string);
            }

            public void searchStopped() {
                loadingThread.viewer.matcherEditor.setFilterText("");
            }
        });
        // Set before the column action restores the saved sort through the comparator chooser;
        // RestoreSortingThread clears it after the sorting thread has been joined.
        loadingThread.viewer.sortedList.setRestoringSort(true);
        loadingThread.viewer.showHideColumnsAction.init(loadingThread.viewer.table, loadingThread.viewer.columnModel,
                loadingThread.viewer.comparatorChooser, loadingThread.viewer.matcherEditor, loadingThread.viewer.tablePreferences,
                loadingThread.viewer.maxValueLengths);

        final RestoreSortingThread restoreSortingThread = new RestoreSortingThread(this, "AnnotationTableViewerRestoreSortingValue");
        restoreSortingThread.start();


        loadingThread.viewer.exportAction.setEnabled(true);


        // With auto-resize off, columns keep their own widths and the table scrolls sideways
        // instead of being squeezed.
        loadingThread.viewer.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        loadingThread.viewer.tableScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        loadingThread.viewer.tableScrollPane.setViewportView(loadingThread.viewer.table);
        loadingThread.viewer.tablePanel.add(loadingThread.viewer.tableScrollPane, BorderLayout.CENTER);

        loadingThread.viewer.searchPanel.setMaximumSize(loadingThread.viewer.searchPanel.getPreferredSize());
        final Box box = Box.createHorizontalBox();
        // The button is optional; when null, neither it nor its leading strut is added.
        if (button != null) {
            box.add(Box.createHorizontalStrut(5));
            button.setMaximumSize(button.getPreferredSize());
            box.add(button);
        }
        // Glue pushes the activity icon and search panel to the right edge.
        box.add(Box.createHorizontalGlue());

        box.add(loadingThread.viewer.activityIcon);
        box.add(Box.createHorizontalStrut(5));
        box.add(loadingThread.viewer.searchPanel);

        box.setBorder(new EmptyBorder(4, 0, 4, 4));
        loadingThread.viewer.tablePanel.add(box, BorderLayout.NORTH);

        loadingThread.viewer.searchPanel.clearSearchText();


        loadingThread.viewer.annotationTablePanel.preparePanelForTableViewing();
        if (loadingThread.viewer.selectedAnnotation != null) {
            try {
                // The read lock keeps the list from changing while it is scanned; the first row
                // whose annotation equals the saved one is selected, and if none matches the
                // selection is left unchanged.
                loadingThread.viewer.filteredList.getReadWriteLock().readLock().lock();
                for (int i = 0; i < loadingThread.viewer.filteredList.size(); i++) {
                    if (loadingThread.viewer.filteredList.get(i).annotation.equals(loadingThread.viewer.selectedAnnotation)) {
                        loadingThread.viewer.table.getSelectionModel().setSelectionInterval(i, i);
                        break;
                    }
                }
            } finally {
                loadingThread.viewer.filteredList.getReadWriteLock().readLock().unlock();
            }
        }
    }

    // Polls until the filtered list has finished its current operation or the table is no longer viewed
    private void waitForFiltering(final int number) {
        // Polls every 50 ms; it stops when no filtering operation is pending or the sorted list
        // reports the viewer is no longer shown. Interrupts are ignored and polling continues.
        while (this.loadingThread.viewer.filteredList.isThereAnOngoingOperation() && !this.loadingThread.viewer.sortedList.isNoLongerViewed()) {
            PerformanceLogger.log("waiting for filtering operation " + number + " " + this.loadingThread.viewer);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    final AnnotationLoadingThread loadingThread;

}
