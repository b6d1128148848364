/*
 * Keeps a Swing row selection in step with an event list whose rows change under the table.
 * listChanged copies each change out of the event at once, then replays it on a
 * DefaultListSelectionModel on the Swing thread, so selected rows move with the rows themselves.
 * Every ListSelectionModel method except the two index-interval notifications delegates to that
 * model, and getSelected and getDeselected turn selected indices back into rows of the source.
 */
package com.nordedex.plugins.annotationTableViewer.glazedLists.modifications;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * A selection model over the rows of an event list. The selection follows the list's changes on the Swing
 * thread: inserted rows are not selected, deleted rows leave the selection and reordered rows stay selected
 * at their new index.
 * The table's own insert and remove notifications are ignored, as the list already told.
 */
public class EventSelectionModel1_6<E> implements ListSelectionModel, ListEventListener<E> {
    private final EventList<E> source;
    private final DefaultListSelectionModel selection = new DefaultListSelectionModel();

    public EventSelectionModel1_6(EventList<E> source) {
        this.source = source;
        // The listener is registered under the source's read lock, so no writer can change the
        // list while it is being added.
        source.getReadWriteLock().readLock().lock();
        try {
            source.addListEventListener(this);
        } finally {
            source.getReadWriteLock().readLock().unlock();
        }
    }

    public void listChanged(ListEvent<E> listChanges) {
        final int[] reorderMap = listChanges.isReordering() ? listChanges.getReorderMap() : null;
        //type, first row and last row of each change
        final List<int[]> changes = new ArrayList<int[]>();
        // For a reordering the condition stops before nextBlock, so only the map is kept;
        // otherwise each block is copied into plain arrays, and the Runnable below works only on
        // these copies.
        while (reorderMap == null && listChanges.nextBlock()) {
            changes.add(new int[]{listChanges.getType(), listChanges.getBlockStartIndex(), listChanges.getBlockEndIndex()});
        }
        //the selection changes on the Swing thread, in step with the table's rows
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // An empty selection has nothing to shift, so the replay is skipped.
                if (selection.isSelectionEmpty()) {
                    return;
                }
                // Adjusting stays on for the whole replay, and the caller's own adjusting state is
                // restored afterwards rather than forced off.
                boolean wasAdjusting = selection.getValueIsAdjusting();
                selection.setValueIsAdjusting(true);
                if (reorderMap != null) {
                    // The old selection is snapshotted before clearing. New row i was old row
                    // reorderMap[i], so with map {2,0,1} and only old row 2 selected, only new row
                    // 0 ends up selected.
                    boolean[] wasSelected = new boolean[reorderMap.length];
                    for (int i = 0; i < reorderMap.length; i++) {
                        wasSelected[i] = selection.isSelectedIndex(i);
                    }
                    selection.clearSelection();
                    for (int i = 0; i < reorderMap.length; i++) {
                        if (wasSelected[reorderMap[i]]) {
                            selection.addSelectionInterval(i, i);
                        }
                    }
                } else {
                    for (int[] change : changes) {
                        int start = change[1];
                        int end = change[2];
                        int type = change[0];
                        if (type == ListEvent.INSERT) {
                            // insertIndexInterval moves later selected rows up by the block's
                            // length and may mark the new rows selected, so they are deselected
                            // right after; inserting rows 3 to 4 moves a selection at 5 to 7.
                            selection.insertIndexInterval(start, end - start + 1, true);
                            selection.removeSelectionInterval(start, end);
                        } else if (type == ListEvent.DELETE) {
                            // Deleted rows leave the selection and later selected rows move down.
                            // Update blocks need nothing, as their rows keep their index.
                            selection.removeIndexInterval(start, end);
                        }
                    }
                }
                selection.setValueIsAdjusting(wasAdjusting);
            }
        });
    }

    /**
     * @return the selected rows, in list order
     */
    public EventList<E> getSelected() {
        EventList<E> selected = new BasicEventList<E>();
        // With nothing selected the minimum is -1, so the loop does not run and the list is empty.
        for (int i = selection.getMinSelectionIndex(); i >= 0 && i <= selection.getMaxSelectionIndex(); i++) {
            if (selection.isSelectedIndex(i)) {
                selected.add(source.get(i));
            }
        }
        return selected;
    }

    /**
     * @return the rows that are not selected, in list order
     */
    public EventList<E> getDeselected() {
        EventList<E> deselected = new BasicEventList<E>();
        // Every source index is checked, so rows beyond the selection's range count as deselected.
        for (int i = 0; i < source.size(); i++) {
            if (!selection.isSelectedIndex(i)) {
                deselected.add(source.get(i));
            }
        }
        return deselected;
    }

    public void setSelectionInterval(int index0, int index1) {
        selection.setSelectionInterval(index0, index1);
    }

    public void addSelectionInterval(int index0, int index1) {
        selection.addSelectionInterval(index0, index1);
    }

    public void removeSelectionInterval(int index0, int index1) {
        selection.removeSelectionInterval(index0, index1);
    }

    public int getMinSelectionIndex() {
        return selection.getMinSelectionIndex();
    }

    public int getMaxSelectionIndex() {
        return selection.getMaxSelectionIndex();
    }

    public boolean isSelectedIndex(int index) {
        return selection.isSelectedIndex(index);
    }

    public int getAnchorSelectionIndex() {
        return selection.getAnchorSelectionIndex();
    }

    public void setAnchorSelectionIndex(int index) {
        selection.setAnchorSelectionIndex(index);
    }

    public int getLeadSelectionIndex() {
        return selection.getLeadSelectionIndex();
    }

    public void setLeadSelectionIndex(int index) {
        selection.setLeadSelectionIndex(index);
    }

    public void clearSelection() {
        selection.clearSelection();
    }

    public boolean isSelectionEmpty() {
        return selection.isSelectionEmpty();
    }

    /**
     * The selection was already shifted in listChanged from the list's own event; shifting it
     * again for the table's notification would move it twice.
     */
    public void insertIndexInterval(int index, int length, boolean before) {
    }

    public void removeIndexInterval(int index0, int index1) {
    }

    public void setValueIsAdjusting(boolean valueIsAdjusting) {
        selection.setValueIsAdjusting(valueIsAdjusting);
    }

    public boolean getValueIsAdjusting() {
        return selection.getValueIsAdjusting();
    }

    public void setSelectionMode(int selectionMode) {
        selection.setSelectionMode(selectionMode);
    }

    public int getSelectionMode() {
        return selection.getSelectionMode();
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        selection.addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        selection.removeListSelectionListener(listener);
    }
}
