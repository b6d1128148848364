package com.nordedex.plugins.annotationTableViewer.glazedLists.modifications;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

import com.nordedex.plugins.annotationTableViewer.AnnotationTableJPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import unnamed.BusyFlag;

/**
 * The rows of its source in sort order, natural order until a column is chosen. Rows are added on an
 * adding thread and the sorts that the table header asks for run on a sorting thread, both showing
 * their progress in the panel.
 */
public class SortedList1_6OnThread<E> extends TransformedList<E, E> {
    private static final int ADDING_CHUNK = 1000;
    private static final int CANCEL_CHECK_INTERVAL = 1000;

    private final AnnotationTableJPanel panel;
    private final BusyFlag busyFlag;
    //the source rows in source order, to know which row a delete removes
    private final List<E> sourceRows = new ArrayList<E>();
    private List<E> sortedRows = new ArrayList<E>();
    //counts the source's changes, for a sort to know whether rows were added or deleted while it ran
    private int sourceChanges = 0;
    private Comparator<? super E> comparator;
    private FilterList1_6OnThread<E> filterList;
    private TableComparatorChooserDev<E> comparatorChooser;
    private Thread addingThread;
    private Thread sortingThread;
    private volatile boolean noLongerViewed = false;
    private volatile boolean restoringSort = false;

    public SortedList1_6OnThread(EventList<E> source, AnnotationTableJPanel panel, BusyFlag busyFlag) {
        super(source);
        this.panel = panel;
        this.busyFlag = busyFlag;
        // Until a column is chosen, rows are compared by their own compareTo. A row type that is
        // not Comparable fails with a ClassCastException here and when new rows are merged in.
        comparator = new Comparator<E>() {
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                return ((Comparable) a).compareTo(b);
            }
        };
        // sourceRows matches the source index for index. listChanged relies on this to find the
        // row a delete removed, since the source no longer holds it.
        sourceRows.addAll(source);
        sortedRows.addAll(source);
        Collections.sort(sortedRows, comparator);
        // Listening starts only after both copies are filled, so the first event applies to rows
        // already held here.
        source.addListEventListener(this);
    }

    @Override
    public E get(int index) {
        return sortedRows.get(index);
    }

    @Override
    public int size() {
        return sortedRows.size();
    }

    @Override
    protected boolean isWritable() {
        return false;
    }

    @Override
    public void listChanged(ListEvent<E> listChanges) {
        List<E> inserted = new ArrayList<E>();
        List<E> removed = new ArrayList<E>();
        // The event's indices already count its earlier changes. Applying them in order keeps
        // sourceRows in step with the source.
        while (listChanges.next()) {
            int index = listChanges.getIndex();
            int type = listChanges.getType();
            if (type == ListEvent.INSERT) {
                E row = source.get(index);
                sourceRows.add(index, row);
                inserted.add(row);
            } else if (type == ListEvent.DELETE) {
                removed.add(sourceRows.remove(index));
            } else {
                E row = source.get(index);
                removed.add(sourceRows.set(index, row));
                inserted.add(row);
            }
        }
        if (inserted.isEmpty() && removed.isEmpty()) {
            return;
        }
        // A sort that copied the rows before this change sees the count differ and sorts the
        // current rows instead of its copy.
        sourceChanges++;
        updates.beginEvent();
        for (E row : removed) {
            // Matched by identity, so equal rows that are different objects stay apart. Each
            // delete scans the whole list.
            int index = indexOfRow(row);
            sortedRows.remove(index);
            // Each delete index is taken after the earlier removals, as the list stands at that
            // point.
            updates.addDelete(index);
        }
        if (!inserted.isEmpty()) {
            insertSorted(inserted);
        }
        updates.commitEvent();
    }

    private int indexOfRow(E row) {
        for (int i = 0; i < sortedRows.size(); i++) {
            if (sortedRows.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    //merges the new rows into the sorted rows; a new row goes after the rows that compare equal to it
    private void insertSorted(List<E> inserted) {
        Collections.sort(inserted, comparator);
        List<E> merged = new ArrayList<E>(sortedRows.size() + inserted.size());
        int oldIndex = 0;
        for (E row : inserted) {
            // <= puts a new row after the old rows equal to it. For example, old [1,2,2,3] with a
            // new 2 gives index 3.
            while (oldIndex < sortedRows.size() && comparator.compare(sortedRows.get(oldIndex), row) <= 0) {
                merged.add(sortedRows.get(oldIndex++));
            }
            // The merged size is the row's final index, because later rows only go after it.
            updates.addInsert(merged.size());
            merged.add(row);
        }
        merged.addAll(sortedRows.subList(oldIndex, sortedRows.size()));
        sortedRows = merged;
    }

    /**
     * Adds the rows to the source on the adding thread, under the write lock, with the panel's loading progress.
     */
    @Override
    public boolean addAll(Collection<? extends E> values) {
        final List<E> rows = new ArrayList<E>(values);
        addingThread = new Thread("AnnotationTableAddingThread") {
            @Override
            public void run() {
                // The write lock is held for the whole load, so a sort's read lock waits until all
                // rows are in or adding stops.
                getReadWriteLock().writeLock().lock();
                try {
                    panel.setProgressForLoading(rows.size());
                    // With 2500 rows the chunks are 0-1000, 1000-2000 and 2000-2500. The stop flag
                    // is read only between chunks.
                    for (int start = 0; start < rows.size() && !noLongerViewed; start += ADDING_CHUNK) {
                        int end = Math.min(start + ADDING_CHUNK, rows.size());
                        source.addAll(rows.subList(start, end));
                        panel.setPotentiallyProgressValue(end);
                    }
                    panel.setProgressComplete();
                } finally {
                    getReadWriteLock().writeLock().unlock();
                }
            }
        };
        addingThread.start();
        // This returns before any row is added. Callers that need the rows must join
        // getAddingThread().
        return !rows.isEmpty();
    }

    public Thread getAddingThread() {
        return addingThread;
    }

    /**
     * Sorts the rows with the comparator on the sorting thread. The panel shows the progress until the
     * new order is applied; when its cancel is pressed first, the rows keep their order.
     */
    void sortOnThread(final Comparator<? super E> newComparator, final String columnName, final int column, final boolean reversed) {
        sortingThread = new Thread("AnnotationTableSortingThread") {
            @Override
            public void run() {
                busyFlag.waitAndLock();
                try {
                    sort(newComparator, columnName, column, reversed);
                } finally {
                    busyFlag.unlock();
                }
            }
        };
        sortingThread.start();
    }

    private void sort(final Comparator<? super E> newComparator, String columnName, int column, boolean reversed) {
        final String message = "Sorting by " + columnName + "...";
        panel.preparePanelForSortingStart(message);
        List<E> rows;
        int sourceChangesAtCopy;
        getReadWriteLock().readLock().lock();
        try {
            // The sort runs on a copy, so the table keeps its current order and events while it
            // runs.
            rows = new ArrayList<E>(sortedRows);
            sourceChangesAtCopy = sourceChanges;
        } finally {
            getReadWriteLock().readLock().unlock();
        }
        // Estimates n·ceil(log2(n+1)) comparisons, at least 1. For example, 1000 rows give 1000·10
        // = 10000.
        final int total = (int) Math.max(1, rows.size() * Math.ceil(Math.log(rows.size() + 1) / Math.log(2)));
        panel.setProgressForSorting(total, message);
        boolean sorted = true;
        try {
            Collections.sort(rows, new Comparator<E>() {
                private int comparisons = 0;

                public int compare(E a, E b) {
                    comparisons++;
                    // Every 1000 comparisons it checks for cancel and moves the progress, capped
                    // because the count can pass the estimate.
                    if (comparisons % CANCEL_CHECK_INTERVAL == 0) {
                        if (isSortCanceled()) {
                            // Throwing out of compare is what stops Collections.sort. Only the
                            // copy is left half sorted.
                            throw new SortCanceledException();
                        }
                        panel.setPotentiallyProgressValue(Math.min(comparisons, total));
                    }
                    return newComparator.compare(a, b);
                }
            });
        } catch (SortCanceledException e) {
            sorted = false;
        }
        if (sorted && !isSortCanceled()) {
            // Canceling is switched off before taking the write lock: from here on the new order
            // is applied.
            panel.noCanceling();
            getReadWriteLock().writeLock().lock();
            try {
                // A copy that misses added rows or holds deleted ones would break the index map in
                // applyOrder.
                if (sourceChanges != sourceChangesAtCopy) {
                    //rows were added or deleted meanwhile: the rows there are now are sorted
                    rows = new ArrayList<E>(sortedRows);
                    Collections.sort(rows, newComparator);
                }
                applyOrder(rows, newComparator);
            } finally {
                getReadWriteLock().writeLock().unlock();
            }
            comparatorChooser.sortApplied(column, columnName, reversed, !restoringSort);
        }
        panel.preparePanelForTableViewing();
    }

    private boolean isSortCanceled() {
        return noLongerViewed || panel.isSortingCanceled();
    }

    private void applyOrder(List<E> rows, Comparator<? super E> newComparator) {
        // Keyed by identity, as in indexOfRow, so equal rows keep their own old index.
        Map<E, Integer> oldIndices = new IdentityHashMap<E, Integer>();
        for (int i = 0; i < sortedRows.size(); i++) {
            oldIndices.put(sortedRows.get(i), i);
        }
        int[] reorderMap = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            // reorderMap[new index] = old index. rows must hold exactly the current rows.
            reorderMap[i] = oldIndices.get(rows.get(i));
        }
        sortedRows = rows;
        // Later inserts merge by the new order.
        comparator = newComparator;
        if (reorderMap.length > 0) {
            updates.beginEvent();
            updates.reorder(reorderMap);
            updates.commitEvent();
        }
    }

    public void joinSortingThread() {
        // Read once, because a later sort replaces the field. Only the latest sorting thread is
        // joined.
        Thread thread = sortingThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Set while the sort saved for these documents is restored at opening: that sort is not saved again.
     */
    public void setRestoringSort(boolean restoringSort) {
        this.restoringSort = restoringSort;
    }

    public void setFilterList(FilterList1_6OnThread<E> filterList) {
        this.filterList = filterList;
    }

    public void setTableComparatorChooserDev(TableComparatorChooserDev<E> comparatorChooser) {
        this.comparatorChooser = comparatorChooser;
    }

    public boolean isNoLongerViewed() {
        return noLongerViewed;
    }

    /**
     * When no longer viewed, adding stops after the current chunk, a running sort is canceled and the filtering thread ends.
     */
    public void setNoLongerViewed(boolean noLongerViewed) {
        this.noLongerViewed = noLongerViewed;
        if (noLongerViewed) {
            // filterList must be set before this is called with true.
            filterList.stopFiltering();
        }
    }

    private static class SortCanceledException extends RuntimeException {
    }
}
