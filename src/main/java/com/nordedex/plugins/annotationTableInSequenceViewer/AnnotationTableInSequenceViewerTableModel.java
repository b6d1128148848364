package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationQualifier;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;
import com.nordedex.plugins.annotationTableShared.AnnotationTableConstants;
import com.nordedex.plugins.annotationTableViewer.DummySequenceAnnotationWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.virion.jam.util.SimpleListener;

/**
 * A row per annotation, a column per column of the {@link AnnotationColumnProvider}.
 */
public class AnnotationTableInSequenceViewerTableModel extends AbstractTableModel {

    /**
     * What a value is wanted for.
     */
    public enum ValueReason {
        ForDisplay,
        ForSorting,
        ForExport
    }

    private final AnnotationColumnProvider columnProvider;
    private final SequenceViewerExtension.PropertyRetrieverAndEditor editor;
    private List<? extends SequenceViewerExtension.SequenceAnnotationWrapper> annotations;
    private final List<SimpleListener> repaintListeners = new ArrayList<SimpleListener>();

    /**
     * Every value, computed at once, for a copy; null for a model that asks the editor.
     */
    private final Object[][] values;

    private final SimpleListener calculationFinishedListener = new SimpleListener() {
        public void objectChanged() {
            ThreadUtilities.invokeNowOrLater(new Runnable() {
                public void run() {
                    for (SimpleListener listener : new ArrayList<SimpleListener>(repaintListeners)) {
                        listener.objectChanged();
                    }
                }
            });
        }
    };

    public AnnotationTableInSequenceViewerTableModel(AnnotationColumnProvider columnProvider, SequenceViewerExtension.PropertyRetrieverAndEditor editor, List<? extends SequenceViewerExtension.SequenceAnnotationWrapper> annotations) {
        this.columnProvider = columnProvider;
        this.editor = editor;
        this.annotations = annotations;
        this.values = null;
    }

    /**
     * A copy of the given model holding all its values, computed now (waiting for any the editor still calculates).
     */
    public AnnotationTableInSequenceViewerTableModel(AnnotationTableInSequenceViewerTableModel model) {
        this.columnProvider = model.columnProvider;
        this.editor = model.editor;
        this.annotations = model.annotations;
        int rowCount = model.getRowCount();
        int columnCount = model.getColumnCount();
        values = new Object[rowCount][columnCount];
        for (int column = 0; column < columnCount; column++) {
            String code = columnProvider.getColumnCode(column);
            AnnotationTableConstants.SpecialColumn special = AnnotationTableConstants.SpecialColumn.getColumnForCode(code);
            for (int row = 0; row < rowCount; row++) {
                values[row][column] = getValue(annotations.get(row), code, special, null, ValueReason.ForExport);
            }
        }
    }

    public void addRepaintListener(SimpleListener listener) {
        repaintListeners.add(listener);
    }

    /**
     * Replaces the annotations by placeholders (of the same number) that show empty cells.
     */
    public void setDummyAnnotations(List dummies) {
        annotations = dummies;
        fireTableDataChanged();
    }

    public int getRowCount() {
        return annotations.size();
    }

    public int getColumnCount() {
        return columnProvider.getColumnCount();
    }

    public String getColumnName(int column) {
        return columnProvider.getColumnName(column);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (values != null) {
            return values[rowIndex][columnIndex];
        }
        String code = columnProvider.getColumnCode(columnIndex);
        return getValue(annotations.get(rowIndex), code, AnnotationTableConstants.SpecialColumn.getColumnForCode(code), calculationFinishedListener, ValueReason.ForDisplay);
    }

    private Object getValue(SequenceViewerExtension.SequenceAnnotationWrapper wrapper, String code, AnnotationTableConstants.SpecialColumn special, SimpleListener callbackTarget, ValueReason reason) {
        if (wrapper instanceof DummySequenceAnnotationWrapper) {
            return "";
        }
        return getColumnValue(wrapper, editor, code, special, callbackTarget, reason);
    }

    /**
     * @param code the column's code: a special column's code or a qualifier's name
     * @param special the special column of that code, null for a qualifier
     * @param callbackTarget told when a value still being calculated is ready; null to wait for it
     * @return the value; "..." while the editor still calculates it
     */
    public static Object getColumnValue(SequenceViewerExtension.SequenceAnnotationWrapper wrapper, SequenceViewerExtension.PropertyRetrieverAndEditor editor, String code, AnnotationTableConstants.SpecialColumn special, SimpleListener callbackTarget, ValueReason reason) {
        if (special != null) {
            return special.getValue(wrapper, editor, callbackTarget, reason == ValueReason.ForExport);
        }
        for (SequenceAnnotationQualifier qualifier : wrapper.b()) {
            if (qualifier.getName().equals(code)) {
                return qualifier.getValue();
            }
        }
        return null;
    }
}
