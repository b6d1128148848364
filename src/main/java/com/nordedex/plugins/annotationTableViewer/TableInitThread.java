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

    TableInitThread(final AnnotationTableViewerClosure4 holder, final String name, final GButton button) {
        super(name);
        this.button = button;
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.viewer.typesFilterAction.init(holder.viewer.columnsByType, holder.viewer.tableFormat,
                holder.viewer.showHideColumnsAction, holder.viewer.tableHelper);

        waitForFiltering(1);

        holder.viewer.tracksFilterAction.init(holder.viewer.columnsByTrack, holder.viewer.tableFormat,
                holder.viewer.showHideColumnsAction, holder.viewer.tableHelper);
        waitForFiltering(2);

        holder.viewer.searchPanel.addSearchPanelListener(new SearchPanelListener() {
            public void searchStarted(final String string) {
                holder.viewer.tableFormat.setFilterText(string);
            }

            public void searchStopped() {
                holder.viewer.tableFormat.setFilterText("");
            }
        });
        holder.viewer.sortedList.setRestoringSort(true);
        holder.viewer.showHideColumnsAction.init(holder.viewer.table, holder.viewer.columnModel,
                holder.viewer.comparatorChooser, holder.viewer.tableFormat, holder.viewer.tableHelper,
                holder.viewer.maxValueLengths);

        final RestoreSortingThread restoreSortingThread = new RestoreSortingThread(this, "AnnotationTableViewerRestoreSortingValue");
        restoreSortingThread.start();


        holder.viewer.exportAction.setEnabled(true);


        holder.viewer.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        holder.viewer.tableScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        holder.viewer.tableScrollPane.setViewportView(holder.viewer.table);
        holder.viewer.tablePanel.add(holder.viewer.tableScrollPane, BorderLayout.CENTER);

        holder.viewer.searchPanel.setMaximumSize(holder.viewer.searchPanel.getPreferredSize());
        final Box box = Box.createHorizontalBox();
        if (button != null) {
            box.add(Box.createHorizontalStrut(5));
            button.setMaximumSize(button.getPreferredSize());
            box.add(button);
        }
        box.add(Box.createHorizontalGlue());

        box.add(holder.viewer.activityIcon);
        box.add(Box.createHorizontalStrut(5));
        box.add(holder.viewer.searchPanel);

        box.setBorder(new EmptyBorder(4, 0, 4, 4));
        holder.viewer.tablePanel.add(box, BorderLayout.NORTH);

        holder.viewer.searchPanel.clearSearchText();


        holder.viewer.annotationTablePanel.preparePanelForTableViewing();
        if (holder.viewer.selectedAnnotation != null) {
            try {
                holder.viewer.filteredList.getReadWriteLock().readLock().lock();
                for (int i = 0; i < holder.viewer.filteredList.size(); i++) {
                    if (holder.viewer.filteredList.get(i).annotation.equals(holder.viewer.selectedAnnotation)) {
                        holder.viewer.table.getSelectionModel().setSelectionInterval(i, i);
                        break;
                    }
                }
            } finally {
                holder.viewer.filteredList.getReadWriteLock().readLock().unlock();
            }
        }
    }

    // Polls until the filtered list has finished its current operation or the table is no longer viewed
    private void waitForFiltering(final int number) {
        while (this.holder.viewer.filteredList.isThereAnOngoingOperation() && !this.holder.viewer.sortedList.isNoLongerViewed()) {
            PerformanceLogger.log("waiting for filtering operation " + number + " " + this.holder.viewer);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    final AnnotationTableViewerClosure4 holder;

}
