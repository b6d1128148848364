/*
 * Presents the matching rows of the sorted list by keeping two arrays in step: a match flag per
 * source row and, derived from it in setMatches, the source index of each visible row. listChanged
 * turns the source's changes into inserts, deletes, updates and reorders of visible rows, using
 * the current matcher. A new matcher from the editor is queued on the filtering thread, whose
 * changeMatcher rematches every row under the write lock and publishes the difference. The
 * filtering operation state flag lets stopFiltering or a newer request cut a rematch short.
 */
package com.nordedex.plugins.annotationTableViewer.glazedLists.modifications;

import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.matchers.MatcherEditor;

import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableJPanel;

import javax.swing.JComponent;

import unnamed.BooleanFlag;
import unnamed.BusyFlag;
import unnamed.FilterState;
import unnamed.FilteringThread;

/**
 * The rows of the sorted list that the editor's current matcher accepts. The editor's changes are
 * applied on a {@link FilteringThread}; a newer change cuts the running one short.
 */
public class FilterList1_6OnThread<E> extends TransformedList<E, E> {
    private final AnnotationTableJPanel panel;
    private final FilteringThread filteringThread;
    private final BooleanFlag filteringOperationState = new BooleanFlag();
    private Matcher<? super E> matcher;
    //whether each source row matches, and the source index of each row of this list
    private boolean[] matches = new boolean[0];
    private int[] sourceIndices = new int[0];
    private JComponent filteringIcon;

    public FilterList1_6OnThread(SortedList1_6OnThread<E> source, MatcherEditor<E> matcherEditor, AnnotationTableJPanel panel, BusyFlag busyFlag) {
        super(source);
        this.panel = panel;
        matcher = matcherEditor.getMatcher();
        // The first matching runs here on the caller's thread; only later matcher changes go
        // through the filtering thread.
        setMatches(findMatches(matcher));
        source.addListEventListener(this);
        filteringThread = new FilteringThread(this, source, busyFlag);
        matcherEditor.addMatcherEditorListener(new MatcherEditor.Listener<E>() {
            public void changedMatcher(MatcherEditor.Event<E> event) {
                filteringThread.submit(new FilterState<E>(event.getMatcherEditor(), event.getMatcher(), event.getType()));
            }
        });
        // As a daemon, the filtering thread does not keep the program running by itself.
        filteringThread.setDaemon(true);
        filteringThread.start();
    }

    private boolean[] findMatches(Matcher<? super E> matcher) {
        boolean[] sourceMatches = new boolean[source.size()];
        for (int i = 0; i < sourceMatches.length; i++) {
            sourceMatches[i] = matcher.matches(source.get(i));
        }
        return sourceMatches;
    }

    private void setMatches(boolean[] sourceMatches) {
        // There are two passes: one counts matches to size the index array, and one fills it.
        // {true,false,true} gives sourceIndices {0,2} and a size of 2.
        int count = 0;
        for (boolean match : sourceMatches) {
            if (match) {
                count++;
            }
        }
        int[] indices = new int[count];
        int row = 0;
        for (int i = 0; i < sourceMatches.length; i++) {
            if (sourceMatches[i]) {
                indices[row++] = i;
            }
        }
        matches = sourceMatches;
        sourceIndices = indices;
    }

    @Override
    protected int getSourceIndex(int index) {
        return sourceIndices[index];
    }

    @Override
    public int size() {
        return sourceIndices.length;
    }

    @Override
    protected boolean isWritable() {
        return false;
    }

    @Override
    public void listChanged(ListEvent<E> listChanges) {
        int oldSize = sourceIndices.length;
        if (listChanges.isReordering()) {
            //the rows keep their matches and follow the new order
            int[] sourceReorderMap = listChanges.getReorderMap();
            // Maps each matched source index to its old visible row. Unmatched entries stay 0 but
            // are never read, since a new visible row always comes from an old matched row.
            int[] oldRowOfSource = new int[matches.length];
            for (int row = 0; row < oldSize; row++) {
                oldRowOfSource[sourceIndices[row]] = row;
            }
            boolean[] newMatches = new boolean[sourceReorderMap.length];
            for (int i = 0; i < sourceReorderMap.length; i++) {
                newMatches[i] = matches[sourceReorderMap[i]];
            }
            setMatches(newMatches);
            int[] reorderMap = new int[sourceIndices.length];
            for (int row = 0; row < reorderMap.length; row++) {
                // With old matches {T,F,T}, sources 0 and 2 were rows 0 and 1. The source map
                // {2,1,0} keeps the matches {T,F,T}, and new row 0 came from source 2, old row 1,
                // so the map is {1,0}.
                reorderMap[row] = oldRowOfSource[sourceReorderMap[sourceIndices[row]]];
            }
            if (reorderMap.length > 0) {
                updates.beginEvent();
                updates.reorder(reorderMap);
                updates.commitEvent();
            }
            return;
        }
        //the source's changes come in index order: unchanged rows keep their match, changed rows are matched again
        boolean[] newMatches = new boolean[source.size()];
        int sourceIndex = 0;
        int oldIndex = 0;
        int row = 0;
        updates.beginEvent();
        while (listChanges.next()) {
            int index = listChanges.getIndex();
            // Rows before this change keep their old flag, and row counts the visible rows passed,
            // giving the change's visible index.
            for (; sourceIndex < index; sourceIndex++) {
                newMatches[sourceIndex] = matches[oldIndex++];
                if (newMatches[sourceIndex]) {
                    row++;
                }
            }
            // A delete consumes an old flag but no new slot, and removes a visible row only if
            // that row matched.
            if (listChanges.getType() == ListEvent.DELETE) {
                if (matches[oldIndex++]) {
                    updates.addDelete(row);
                }
                continue;
            }
            // Only an update has an old flag to consume; for an insert, wasMatch is false, so a
            // match adds a row.
            boolean wasMatch = listChanges.getType() == ListEvent.UPDATE && matches[oldIndex++];
            boolean match = matcher.matches(source.get(index));
            newMatches[sourceIndex++] = match;
            if (wasMatch && match) {
                updates.addUpdate(row);
            } else if (wasMatch) {
                updates.addDelete(row);
            } else if (match) {
                updates.addInsert(row);
            }
            if (match) {
                row++;
            }
        }
        // Rows after the last change keep their old flags: old {T,F} with a matching row inserted
        // at 0 gives {T,T,F}.
        System.arraycopy(matches, oldIndex, newMatches, sourceIndex, newMatches.length - sourceIndex);
        setMatches(newMatches);
        updates.commitEvent();
    }

    /**
     * Applies the state's matcher under the write lock. When a newer state is marked on the
     * {@link #getFilteringOperationState() filtering operation state} meanwhile, this stops early and
     * leaves the rows as they were, for the newer state to be applied next.
     */
    public void changeMatcher(FilterState<E> state) {
        // The flag is cleared first, so only a stop flagged after this call began can cut it
        // short.
        filteringOperationState.reset();
        Matcher<? super E> newMatcher = state.getMatcher();
        // The write lock keeps the source from changing between the rematch and the swap of the
        // arrays.
        getReadWriteLock().writeLock().lock();
        try {
            boolean[] newMatches = new boolean[source.size()];
            for (int i = 0; i < newMatches.length; i++) {
                if (filteringOperationState.getFlag()) {
                    // Returning here leaves the matcher, flags and visible rows untouched; the
                    // finally block still releases the lock.
                    return;
                }
                newMatches[i] = newMatcher.matches(source.get(i));
            }
            matcher = newMatcher;
            updates.beginEvent();
            int row = 0;
            for (int i = 0; i < newMatches.length; i++) {
                // A deleted row does not advance row, since the next row takes its index: old
                // {T,T,F} and new {F,T,T} give delete 0, keep, then insert 1.
                if (matches[i] && !newMatches[i]) {
                    updates.addDelete(row);
                } else if (newMatches[i]) {
                    if (!matches[i]) {
                        updates.addInsert(row);
                    }
                    row++;
                }
            }
            setMatches(newMatches);
            updates.commitEvent();
        } finally {
            getReadWriteLock().writeLock().unlock();
        }
    }

    public BooleanFlag getFilteringOperationState() {
        return filteringOperationState;
    }

    public boolean isThereAnOngoingOperation() {
        return filteringThread.needsUpdate();
    }

    public void setFilteringIcon(JComponent filteringIcon) {
        this.filteringIcon = filteringIcon;
    }

    /**
     * Hides the table and shows the activity icon while filtering.
     */
    public void hideTablePanel() {
        setFilteringIconVisible(true);
        panel.hideTablePanel();
    }

    public void showTablePanel() {
        setFilteringIconVisible(false);
        panel.showTablePanel();
    }

    private void setFilteringIconVisible(final boolean visible) {
        ThreadUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                filteringIcon.setVisible(visible);
            }
        });
    }

    //cuts a running filter short and wakes the filtering thread so that it sees the list is no longer viewed
    void stopFiltering() {
        filteringOperationState.setFlag(true);
        filteringThread.interrupt();
    }
}
