/*
 * Background thread that waits for the viewer's sorted list to finish sorting, then clears the
 * restoring-sort flag that TableInitThread set.
 */
package com.nordedex.plugins.annotationTableViewer;

class RestoreSortingThread extends Thread {
    RestoreSortingThread(final TableInitThread initThread, final String s) {
        super(s);
        this.initThread = initThread;
    }

    @Override
    public void run() {
        this.initThread.loadingThread.viewer.sortedList.joinSortingThread();
        this.initThread.loadingThread.viewer.sortedList.setRestoringSort(false);
    }

    final TableInitThread initThread;
}
