/*
 * Swaps between a loading view (message label, progress bar, optional cancel button) and the table
 * panel handed in by initGUIComponents, which must run before any other method here because they
 * use the components it sets. The first paint starts the viewer's loadAnnotations. The prepare,
 * progress and show/hide methods then move their Swing work through ThreadUtilities and toggle the
 * table actions with the table. The cancel button only sets a synchronized flag that callers read
 * through isSortingCanceled.
 */
package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.Icons;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;
import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;
import com.nordedex.plugins.annotationTableViewer.geneiousActions.DoSomethingWithAnnotationGeneiousAction;
import com.nordedex.utilities.PaintMonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * This is the base panel which shows the opening screens for a table and then the table
 */
public class AnnotationTableJPanel extends JPanel {

    /**
     * Progress values are forwarded to the bar only on multiples of this, so a per-item caller
     * causes few UI updates.
     */
    private static final int PROGRESS_CHUNK = 1000;
    private JPanel tablePanel;
    private boolean firstPaint = true;
    private JProgressBar progressBar;
    private JLabel loadingPanelLabel;
    public static final Icons CANCEL_ICON = IconUtilities.getIcons("cancel11_roll.png", "cancel11_roll.png");
    private JButton cancelButton = new JButton(CANCEL_ICON.getIcon(11));
    private JScrollPane tableScrollPane;
    private List<GeneiousAction> tableActions;
    private boolean sortingCanceled = false;
    private JComponent loadingPanel;
    private AnnotationTableViewer annotationTableViewer;
    private CancelListener cancelListener;

    /**
     * Sets the panel's cancel flag when the outer viewer is present; release drops the panel
     * reference when the panel is disposed.
     */
    private class CancelListener implements ActionListener {
        private AnnotationTableJPanel panel;

        public CancelListener(AnnotationTableJPanel panel) {
            this.panel = panel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(annotationTableViewer != null) {
                panel.setSortingCanceled(true);
            }
        }

        public void release() {
            this.panel = null;
        }
    }


    /**
     * Builds no Swing components; those are created later by initGUIComponents.
     */
    public AnnotationTableJPanel(AnnotationTableViewer annotationTableViewer, List<GeneiousAction> tableActions) {
        this.annotationTableViewer = annotationTableViewer;
        this.tableActions = tableActions;
        this.cancelListener = new CancelListener(this);
    }

    /**
     * The cancel button starts hidden and is shown only by operations started with canCancel set.
     */
    public void initGUIComponents(JPanel tablePanel, JScrollPane tableScrollPane) {
        this.tableScrollPane = tableScrollPane;
        this.tablePanel = tablePanel;
        loadingPanel = new JPanel(new BorderLayout());
        progressBar = new JProgressBar();
        loadingPanelLabel = new JLabel();
        progressBar.setSize(400, 20);
        progressBar.setMaximumSize(new Dimension(400, 20));
        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(loadingPanelLabel, BorderLayout.WEST);
        labelPanel.add(cancelButton, BorderLayout.EAST);
        loadingPanel.add(labelPanel, BorderLayout.NORTH);
        loadingPanel.add(progressBar, BorderLayout.CENTER);
        cancelButton.setVisible(false);
        cancelButton.setBorderPainted(false);
        cancelButton.setContentAreaFilled(false);
        cancelButton.setOpaque(false);
        cancelButton.addActionListener(cancelListener);
    }

    /**
     * Detaches the cancel listener from the button and clears its panel reference.
     */
    public void dispose() {
        cancelListener.release();
        cancelButton.removeActionListener(cancelListener);
    }

    /**
     * Loading is deferred until the first paint; firstPaint is cleared only after loadAnnotations
     * returns, so if it throws, the next paint tries again.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        PaintMonitor.paintOccurred();
        if(!firstPaint) {
            return;
        }
        annotationTableViewer.loadAnnotations();
        firstPaint = false;
    }

    /**
     * Loading leaves the table panel in place and offers no cancel, unlike sorting.
     */
    public void preparePanelForLoadingStart() {
        prepareForOperationStart("Parsing Annotations", false, false);
    }

    public void preparePanelForSortingStart(String sortingByMessage) {
        // Clears any cancel left over from a previous sort before the new one can be canceled.
        setSortingCanceled(false);
        prepareForOperationStart(sortingByMessage, true, true);
    }

    /**
     * Uses invokeNowOrWait, unlike the progress setters, which use invokeNowOrLater. When
     * removeTablePanel is set, the table is also hidden and its actions disabled.
     */
    private void prepareForOperationStart(final String message, final boolean removeTablePanel, final boolean canCancel) {
        ThreadUtilities.invokeNowOrWait(new Runnable() {
            @Override
            public void run() {
                if(removeTablePanel) {
                    AnnotationTableJPanel.this.remove(tablePanel); //remove any old components so we can render the loading panel
                    tableScrollPane.getViewport().getView().setVisible(false);
                    disableTableActions();
                }
                cancelButton.setEnabled(true);
                cancelButton.setVisible(canCancel);
                // GridBagLayout with default constraints centres the single loading panel at its
                // preferred size.
                AnnotationTableJPanel.this.setLayout(new GridBagLayout());
                AnnotationTableJPanel.this.add(loadingPanel);
                progressBar.setIndeterminate(true);
                loadingPanelLabel.setText(message);
                revalidate();
                repaint();

            }
        });

    }
    /**
     * Disabling sets every action to false. When enabling, DoSomethingWithAnnotationGeneiousAction
     * instances call their own setEnabled() to decide, and the others are simply enabled.
     */
    private void setTableActionsEnabledStatus(boolean enabled) {
        for(GeneiousAction tableAction : tableActions) {
            if(enabled && tableAction instanceof DoSomethingWithAnnotationGeneiousAction) {
                ((DoSomethingWithAnnotationGeneiousAction)tableAction).setEnabled();
            } else {
                tableAction.setEnabled(enabled);
            }
        }
    }

    private void disableTableActions() {
        setTableActionsEnabledStatus(false);
    }

    private void enableTableActions() {
        setTableActionsEnabledStatus(true);
    }

    public void setProgressForLoading(final int total) {
        setProgressBar(total, "Loading Table");
    }

    /**
     * Switches the bar from indeterminate to determinate with the given maximum; the current value
     * is left unchanged.
     */
    private void setProgressBar(final int total, final String message) {
        ThreadUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                loadingPanelLabel.setText(message);
                progressBar.setIndeterminate(false);
                progressBar.setMaximum(total);
                loadingPanel.revalidate();
            }
        });
    }

    public void setProgressForSorting(final int total, final String extraMessage) {
        setProgressBar(total, extraMessage);
    }

    /**
     * Example: 2500 is ignored while 0 and 3000 are passed on to the bar.
     */
    public void setPotentiallyProgressValue(int progress) {
        if(progress % PROGRESS_CHUNK != 0) {
            return;
        }
        setProgressValue(progress);
    }

    public void setProgressValue(final int value) {
        ThreadUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                progressBar.setValue(value);
            }
        });
    }

    /**
     * Synchronized so a flag set from the cancel button's handler is seen by whichever thread
     * calls isSortingCanceled.
     */
    public synchronized void setSortingCanceled(boolean canceled) {
        sortingCanceled = canceled;
    }

    public synchronized boolean isSortingCanceled() {
        return sortingCanceled;
    }

    /**
     * Undoes prepareForOperationStart: the loading panel is replaced by the table panel, the
     * pending selection is applied, and the actions are re-enabled before the table is shown
     * again.
     */
    public void preparePanelForTableViewing() {
        ThreadUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                remove(loadingPanel);
                AnnotationTableJPanel.this.setLayout(new BorderLayout());
                AnnotationTableJPanel.this.add(tablePanel, BorderLayout.CENTER);
                annotationTableViewer.applyPendingSelection();
                enableTableActions();
                tableScrollPane.getViewport().getView().setVisible(true);
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Hides the table and disables its actions without showing the loading panel; showTablePanel
     * reverses this.
     */
    public void hideTablePanel() {
        ThreadUtilities.invokeNowOrWait(new Runnable() {
            @Override
            public void run() {
                disableTableActions();
                tableScrollPane.getViewport().getView().setVisible(false);
                tableScrollPane.setVisible(false);
            }
        });
    }

    public void showTablePanel() {
        ThreadUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                enableTableActions();
                annotationTableViewer.applyPendingSelection();
                ((JComponent)tableScrollPane.getViewport().getView()).revalidate();
                tableScrollPane.getViewport().getView().setVisible(true);
                tableScrollPane.setVisible(true);
            }
        });
    }

    /**
     * Only greys out the cancel button; the next prepareForOperationStart enables it again.
     */
    public void noCanceling() {
        ThreadUtilities.invokeNowOrWait(new Runnable() {
            @Override
            public void run() {
                cancelButton.setEnabled(false);
            }
        });
    }

    /**
     * Reads the maximum on the calling thread and posts it as the bar's value.
     */
    public void setProgressComplete() {
        setProgressValue(progressBar.getMaximum());
    }
}
