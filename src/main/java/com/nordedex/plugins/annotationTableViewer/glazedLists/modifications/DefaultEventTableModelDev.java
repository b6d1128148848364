/*
 * Serves a Swing table from a glazed lists EventList, using a TableFormat to map each row to its
 * column values. The table reads only a private copy of the rows. listChanged takes a new copy and
 * the change blocks on the thread that changed the list, then swaps the copy in and fires the
 * matching row events on the Swing thread. That keeps the row count and the events the table sees
 * consistent with each other.
 */
package com.nordedex.plugins.annotationTableViewer.glazedLists.modifications;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.TableFormat;

import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableJPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A table model over the rows of an event list, with the columns of a table format. The list changes on
 * other threads; the table sees a copy of the rows that is replaced on the Swing thread with each change.
 */
public class DefaultEventTableModelDev<E> extends AbstractTableModel implements ListEventListener<E> {
    private final EventList<E> source;
    private final TableFormat<E> tableFormat;
    /**
     * The field is volatile so the Swing thread reads the list assigned last. That list is
     * replaced whole and never changed in place.
     */
    private volatile List<E> rows;

    public DefaultEventTableModelDev(EventList<E> source, TableFormat<E> tableFormat, AnnotationTableJPanel panel) {
        this.source = source;
        this.tableFormat = tableFormat;
        // The read lock is held while copying and registering, so no change can land between
        // taking the copy and adding the listener.
        source.getReadWriteLock().readLock().lock();
        try {
            rows = new ArrayList<E>(source);
            source.addListEventListener(this);
        } finally {
            source.getReadWriteLock().readLock().unlock();
        }
    }

    public void listChanged(ListEvent<E> listChanges) {
        // The copy and the change blocks are taken now, while the event is current. The Swing
        // thread then swaps in the rows and fires events for those blocks.
        final List<E> newRows = new ArrayList<E>(source);
        //type, first row and last row of each change
        final List<int[]> changes = new ArrayList<int[]>();
        // A reordering is reported as one update covering every row, from 0 to size - 1.
        if (listChanges.isReordering()) {
            changes.add(new int[]{ListEvent.UPDATE, 0, newRows.size() - 1});
        } else {
            while (listChanges.nextBlock()) {
                changes.add(new int[]{listChanges.getType(), listChanges.getBlockStartIndex(), listChanges.getBlockEndIndex()});
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                rows = newRows;
                for (int[] change : changes) {
                    if (change[0] == ListEvent.INSERT) {
                        fireTableRowsInserted(change[1], change[2]);
                    } else if (change[0] == ListEvent.DELETE) {
                        fireTableRowsDeleted(change[1], change[2]);
                    } else {
                        fireTableRowsUpdated(change[1], change[2]);
                    }
                }
            }
        });
    }

    TableFormat<E> getTableFormat() {
        return tableFormat;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return tableFormat.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableFormat.getColumnName(column);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return tableFormat.getColumnValue(rows.get(rowIndex), columnIndex);
    }

    /**
     * Tells the table on the Swing thread that the columns changed.
     */
    @Override
    public void fireTableStructureChanged() {
        // Runs at once when already on the Swing thread, and is queued there otherwise.
        ThreadUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                DefaultEventTableModelDev.super.fireTableStructureChanged();
            }
        });
    }
}
