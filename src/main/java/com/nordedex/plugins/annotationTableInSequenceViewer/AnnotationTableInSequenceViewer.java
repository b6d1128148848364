/*
 * Shows the annotations supplied by a PropertyRetrieverAndEditor as rows of a sortable Swing table
 * whose columns can be hidden, with a small toolbar for columns, track filtering and export.
 * Changes to the editor's visible annotations go through updateAnnotations. It filters by track,
 * builds a fresh column provider and TableSettings, and then either installs the rows directly or
 * passes them to dispatchUpdate for sorting. Sorts of 1000 or more rows run on a background
 * thread, and the sortInProgress, sortPending, sortCancelled and sorting flags keep that thread in
 * step with the event thread. Selection is mirrored both ways: updateSelection copies each
 * annotation's selected state into a new selection model, and that model's listener sends table
 * selections back to the editor. When the editor discards its references, the rows are replaced by
 * placeholders of the same count.
 */
package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.components.HideableColumnsTableColumnModel;
import com.nordedex.components.TableSortHelper;
import com.nordedex.geneious.common.TableExportActions;
import com.nordedex.geneious.publicapi.components.GTable;
import com.nordedex.geneious.publicapi.components.GeneiousActionToolbar;
import com.nordedex.geneious.publicapi.components.ProOnlyComponents;
import com.nordedex.geneious.publicapi.plugin.ExtendedPrintable;
import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.License;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.geneious.publicapi.utilities.CallSoon;
import com.nordedex.geneious.publicapi.utilities.GeneralUtilities;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;
import com.nordedex.geneious.publicapi.utilities.SystemUtilities;
import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;
import com.nordedex.plugins.annotationTableShared.AnnotationTableConstants;
import com.nordedex.plugins.annotationTableViewer.DummySequenceAnnotationWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.virion.jam.util.SimpleListener;

import unnamed.FilterTrackPreferences;
import unnamed.PerformanceLogger;
import unnamed.StringComparison;
import unnamed.TableSettings;

/**
 * A SequenceViewerExtension for viewing sequence annotations in a table view.
 */
public class AnnotationTableInSequenceViewer extends SequenceViewerExtension {
    /**
     * The object that retrieves and edits the annotation data shown in the table.
     */
    private PropertyRetrieverAndEditor retrieverEditor;

    /**
     * Its changeSelection override, set in the constructor, lets a plain click on the only
     * selected row clear that row.
     */
    private JTable annotationTable;

    /**
     * Replaced by a new instance on every setAnnotations call; the export action builds its model
     * from whichever instance is current.
     */
    private AnnotationTableInSequenceViewerTableModel tableModel;

    /**
     * Also replaced on every setAnnotations call, and shared with the temporary table built for
     * export.
     */
    private HideableColumnsTableColumnModel columnModel;

    /**
     * Its viewport normally holds annotationTable, but showNoMatchesMessage swaps in a message
     * panel until updateAnnotations puts the table back.
     */
    private JScrollPane scrollPane;

    /**
     * The annotations we are currently showing in the table
     */
    private List<? extends SequenceAnnotationWrapper> annotations = new ArrayList<SequenceAnnotationWrapper>();

    /**
     * The columns we are currently showing in the table.
     */
    private AnnotationColumnProvider columnProvider;

    /**
     * The table settings that remember the sort for these columns
     */
    private TableSettings sortHandler;

    /**
     * Rebuilt in setAnnotations for each new set of columns; setAnnotations and refreshToolbar
     * both pass it to ColumnMenuActions to fill the Columns submenu.
     */
    private ColumnMenuBuilder columnMenuBuilder;

    /**
     * Holds the sort column index and direction; its callback records the direction in sortHandler
     * and then resorts.
     */
    private TableSortHelper sortHelper;

    /**
     * Its sub-actions are regenerated in setAnnotations and refreshToolbar, so they match the
     * column provider installed last.
     */
    private GeneiousAction.SubMenu columnsMenu;
    private final GeneiousAction exportAction;

    /**
     * Filled by TrackFilterMenus from trackNames; its label shows the current filter through
     * trackDisplayName.
     */
    private GeneiousAction.SubMenu tracksMenu;

    /**
     * Null means no filtering; the empty string selects annotations whose track name is null,
     * which the menu shows as "No Track".
     */
    private String trackFilter = null;
    /**
     * Names found by the last updateAnnotations call, kept so refreshToolbar can rebuild the
     * Tracks submenu without rescanning the annotations.
     */
    private Set<String> trackNames = Collections.emptySet();

    /**
     * So we know to ignore the TableModel events being triggered by our own code doing it.
     */
    private boolean updatingModel = false;

    /**
     * Root component returned by createComponent. Outside a dedicated viewer it is hidden when no
     * annotations are visible, and getExtendedPrintable then returns null.
     */
    private JPanel panel;

    /**
     * sortCancelled is set when references are discarded while a sort is in progress.
     * sorting is true while the sort is reading the annotation values.
     */
    private AtomicBoolean sortCancelled = new AtomicBoolean(false), sorting = new AtomicBoolean(false);

    private final GeneiousActionToolbar toolbar;

    /**
     * Called by the editor when it drops its annotation references. With warnUserIfNeeded false it
     * only cancels the queued selection push and flags a running sort as cancelled. With true it
     * also waits for value reading to finish and then swaps in placeholders.
     */
    private PropertyRetrieverAndEditor.DiscardReferencesCallback discardCallback = new PropertyRetrieverAndEditor.DiscardReferencesCallback() {
        public void discardReferences(boolean warnUserIfNeeded) {
            // Don't fire the selection changed event
            CallSoon.cancel(selectionChangedRunnable);

            // A cancelled sort still returns, but sortAndUpdateTable's event-thread step throws
            // its result away and resets this flag.
            if (sortInProgress) {
                sortCancelled.set(true);
            }
            // sortAnnotations clears sorting once it has copied every value out of the wrappers,
            // so after this loop nothing is still reading the old annotations; the comparator
            // stage only touches cached values.
            if (sortInProgress && warnUserIfNeeded) {
                // Wait for the sort to stop reading the annotations
                while (sorting.get()) {
                    ThreadUtilities.sleep(10);
                }
            }

            if (warnUserIfNeeded) {
                // Keeps the row count but points every row at one placeholder, so the table no
                // longer reads the discarded annotations.
                fillWithDummyAnnotations();
            }
        }
    };
    /**
     * Single shared placeholder that fillWithDummyAnnotations returns for every row.
     */
    private DummySequenceAnnotationWrapper dummyWrapper = new DummySequenceAnnotationWrapper();

    /**
     * Builds a read-only list view of the old size instead of copying. For 500 rows it creates no
     * per-row objects, and get(0) through get(499) all return dummyWrapper.
     */
    private void fillWithDummyAnnotations() {
        final int size = annotations.size();

        AbstractList dummies = new AbstractList() {
            public DummySequenceAnnotationWrapper getDummy(int index) {
                return dummyWrapper;
            }
            public int size() {
                return size;
            }
            public Object get(int index) {
                return getDummy(index);
            }
        };
        // isShowingDummyAnnotations inspects only the first element of this list, which is enough
        // because every element is the placeholder; the selection listener then ignores changes.
        annotations = dummies;

        // lastAnnotations is redirected too, so a later resortAnnotations works on the
        // placeholders rather than the discarded wrappers.
        lastAnnotations = annotations;

        tableModel.setDummyAnnotations(dummies);
    }

    public String getName() {
        return "Annotations Table";
    }

    /**
     * Returns null when there is nothing to print, either because there are no rows or because the
     * panel is hidden; otherwise the scroll pane is printed.
     */
    public ExtendedPrintable getExtendedPrintable() {
        if(tableModel.getRowCount() == 0 || !panel.isVisible()) {
            return null;
        }
        return ExtendedPrintable.Factory.createExtendedPrintable(scrollPane);
    }


    /**
     * @param retrieverEditor the object that we will show the annotations from
     */
    public AnnotationTableInSequenceViewer(final PropertyRetrieverAndEditor retrieverEditor) {
        this.retrieverEditor = retrieverEditor;

        // Toolbar layout preferences are stored under a "tableInSequenceViewer" node of this
        // package's user preferences.
        Preferences preferences = Preferences.userNodeForPackage(getClass());
        toolbar = new GeneiousActionToolbar(preferences.node("tableInSequenceViewer"), false, true);
        toolbar.setAutoHideLabels(false);
        toolbar.setBorder(new EmptyBorder(0, 0, 0, 0));
        toolbar.setPopupEnabled(false);

        annotationTable = new GTable() {
            public void changeSelection(int row, int col, boolean toggle, boolean extend) {
                if(!extend) {
                    ListSelectionModel selectionModel = annotationTable.getSelectionModel();
                    // The toggle applies only when this row alone is selected. Clicking row 3
                    // while rows 3 and 4 are selected just selects row 3 as usual.
                    if (selectionModel.getMinSelectionIndex() == row && selectionModel.getMaxSelectionIndex() == row) {
                        toggle = true;  // Remove selection if we click on an already selected cell
                    }
                }
                super.changeSelection(row, col, toggle, extend);
            }
        };
        // With auto-resize off, columns keep their own widths and the horizontal scroll bar set
        // below appears when they overflow.
        annotationTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        bindKeyboardActions();
        // Sort helper callback: it stores the chosen direction in sortHandler under the column's
        // code, then re-sorts the current rows.
        sortHelper = new TableSortHelper(annotationTable, new Runnable() {
            public void run() {
                String sortColumn = columnProvider.getColumnCode(sortHelper.getSortColumn());
                sortHandler.setSortReversed(sortColumn, sortHelper.isSortDescending());
                resortAnnotations();
            }
        }, false);

        // Both submenus start empty; refreshToolbar and updateAnnotations fill them later.
        columnsMenu = new GeneiousAction.SubMenu(new GeneiousActionOptions("Columns", "Show/hide columns", IconUtilities.getIcons("header16.png")), Collections.<GeneiousAction>emptyList());
        exportAction = createExportAction();
        tracksMenu = new GeneiousAction.SubMenu(new GeneiousActionOptions("Tracks", "Filter rows by track", IconUtilities.getIcons("train16.png")), Collections.<GeneiousAction>emptyList());
        // Must follow the creation of columnsMenu, exportAction and tracksMenu, since it renames
        // all three.
        updateActionNames();

        // The saved filter is applied before any annotations are loaded; updateAnnotations may
        // reset it to null later.
        setTrackFilter(FilterTrackPreferences.getFilterTrack(retrieverEditor));

        // Starting with an empty list gives the table a model, a column model and a column menu
        // builder before the first updateAnnotations call; refreshToolbar below depends on
        // columnMenuBuilder already existing.
        List<? extends SequenceAnnotationWrapper> initialProperties = Collections.emptyList();
        final AnnotationColumnProvider columnProvider = new AnnotationColumnProvider(initialProperties, this.retrieverEditor);
        setAnnotations(initialProperties, columnProvider, new TableSettings(columnProvider, this.retrieverEditor, this));

        scrollPane = new JScrollPane();
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(100, 150));
        scrollPane.setViewportView(annotationTable);

        // From here the editor drives the table: a change in visible annotations rebuilds the
        // rows, while a change in selection only re-highlights them.
        retrieverEditor.addVisibleAnnotationsChangedListener(new SimpleListener() {
            public void objectChanged() {
                updateAnnotations();
            }
        });

        retrieverEditor.addSelectedAnnotationsChangedListener(new SimpleListener() {
            public void objectChanged() {
                updateSelection();
            }
        });

        exportAction.setProOnly(true);
        columnsMenu.setInMainToolbar(true, 0.1);
        tracksMenu.setInMainToolbar(true, 0.4);
        exportAction.setInMainToolbar(true, 0.45);

        // In a dedicated extension viewer the internal toolbar gets no actions and is not added to
        // the panel. getToolbarActions offers columns and export to the main toolbar instead, so
        // tracksButton stays null there.
        if (!retrieverEditor.isDedicatedExtensionViewer()) {
            toolbar.addAction(columnsMenu);
            tracksButton = toolbar.addAction(tracksMenu);
            toolbar.addAction(exportAction);
        }

        addComponentLocationChangedListener(new ToolbarRefresher(this));
        if (!retrieverEditor.isDedicatedExtensionViewer()) {
            addComponentPositionPopInOrOutAction(toolbar, ComponentLocation.AnnotationControls, ComponentLocation.BelowSequenceViewer);
        }
        // Fills both submenus and sets the Mac border for the starting location.
        refreshToolbar();

        panel = new JPanel(new BorderLayout());

        if (!retrieverEditor.isDedicatedExtensionViewer()) {
            panel.add(toolbar, BorderLayout.NORTH);
        }
        panel.add(new ProOnlyComponents.Panel(scrollPane, License.proOnlyName(getName())), BorderLayout.CENTER);

        annotationTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click makes the clicked row the only selection unless it already is,
                // then opens the editor on the selection. A double-click below the last row (row
                // -1) edits whatever was already selected.
                if (e.getClickCount() == 2) {
                    int row = annotationTable.rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        ListSelectionModel selectionModel = annotationTable.getSelectionModel();
                        if (selectionModel.getMinSelectionIndex() != row || selectionModel.getMaxSelectionIndex() != row) {
                            annotationTable.changeSelection(row, -1, false, false);
                        }
                    }
                    retrieverEditor.editSelectedAnnotations();
                }
            }

            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);

                // The popup trigger is checked on both press and release, since Swing reports it
                // on either one depending on the platform.
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);

                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }
        });
    }

    private void showPopupMenu(MouseEvent evt) {
        // A new popup is built for each trigger, so it reflects the table's current selection.
        AnnotationTablePopup popup = new AnnotationTablePopup(annotationTable, retrieverEditor);
        popup.show(evt);
    }

    /**
     * The library action built with a null table only supplies the name and icon options; the real
     * export action is built fresh each time this one runs.
     */
    private GeneiousAction createExportAction() {
        GeneiousAction action = TableExportActions.createExportAction(null, null);
        return new GeneiousAction(action.getOptions()) {
            public void actionPerformed(ActionEvent e) {
                // Builds a new model from the current tableModel and pairs it with the live
                // columnModel, so the exported table uses the same column setup as the visible
                // one.
                AnnotationTableInSequenceViewerTableModel model = new AnnotationTableInSequenceViewerTableModel(tableModel);

                JTable table = new JTable(model);
                table.setColumnModel(columnModel);
                GeneiousAction exportTableAction = TableExportActions.createExportAction(table, null);
                exportTableAction.actionPerformed(e);
            }
        };
    }

    /**
     * Gets the actions that appear in the Geneious toolbar when shown in a dedicated extension viewer.
     * @return the actions that should appear in the geneious toolbar.
     */
    @Override
    public List<GeneiousAction> getToolbarActions() {
        // Only the columns menu and export appear in the main toolbar; there is no track filter in
        // that mode.
        if (retrieverEditor.isDedicatedExtensionViewer()) {
            return Arrays.asList(columnsMenu, exportAction);
        } else {
            return Collections.emptyList();
        }
    }

    final void refreshToolbar() {
        columnsMenu.setSubMenuActions(ColumnMenuActions.createActions(columnMenuBuilder));
        TrackFilterMenus.populateFilterSubMenu(tracksMenu, trackNames, this);

        // On Mac the toolbar gets a 2-pixel padding, plus a one-pixel top line in the shadow
        // colour when it sits below the sequence viewer.
        if (SystemUtilities.isMac()) {
            EmptyBorder padding = new EmptyBorder(2, 2, 2, 2);
            if (getComponentLocation() == ComponentLocation.BelowSequenceViewer) {
                toolbar.setBorder(new CompoundBorder(new MatteBorder(1, 0, 0, 0, SystemColor.controlShadow), padding));
            } else {
                toolbar.setBorder(padding);
            }
        }
        columnMenuBuilder.refresh();
        // The names depend on getComponentLocation, so they are set again from the event queue
        // after the current event has finished.
        SwingUtilities.invokeLater(new Runnable() {public void run() {
            updateActionNames();
        }});
    }

    /**
     * Sorts the annotations currently in the table by the columns specified by the sort handler
     * for those props.
     */
    public void resortAnnotations() {
        // Nothing has been remembered yet before the first updateAnnotations or
        // fillWithDummyAnnotations call.
        if (lastAnnotations == null) {
            return;
        }

        List<? extends SequenceAnnotationWrapper> props = lastAnnotations;
        // When the last update has already been installed, annotations holds those rows in their
        // latest order and is sorted instead. Otherwise the remembered list is used with its own
        // provider and settings.
        if (lastColumnProvider == columnProvider) {
            props = annotations;
        }
        // dispatchUpdate leaves the table unchanged when there is no sort column or there are
        // fewer than two rows.
        dispatchUpdate(props, lastColumnProvider, lastSortHandler);
    }

    public void setTrackFilter(String trackFilter) {
        this.trackFilter = trackFilter;
        updateActionNames();
    }

    /**
     * Sets the full labels first. When the component sits in AnnotationControls, it overrides them
     * with short ones: export loses its label and the track menu drops the filter name. For
     * example, with filter "Genes" below the viewer the menu reads "Track: Genes", but in the
     * annotation controls it reads just "Track".
     */
    public void updateActionNames() {
        columnsMenu.setName("Columns");
        exportAction.setName("Export table");
        tracksMenu.setName("Track: " + trackDisplayName(trackFilter));

        if (ComponentLocation.AnnotationControls.equals(getComponentLocation())) {
            columnsMenu.setName("Columns");
            exportAction.setName("");
            tracksMenu.setName("Track");
        }
    }

    /**
     * Maps a filter value to its label: null gives "Any", the empty string gives "No Track", and
     * any other name is returned unchanged.
     */
    public static String trackDisplayName(String trackName) {
        if (trackName == null)
            return "Any";
        else if (trackName.equals(""))
            return "No Track";
        return trackName;
    }

    /**
     * Delete and Backspace both delete the selected annotations through the editor. Escape only
     * clears the table selection, which the listener added in updateSelection then reports to the
     * editor.
     */
    private void bindKeyboardActions() {
        annotationTable.getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "Delete");
        annotationTable.getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false), "Delete");
        annotationTable.getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "Escape");
        annotationTable.getActionMap().put("Delete", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                retrieverEditor.deleteSelectedAnnotations();
            }
        });
        annotationTable.getActionMap().put("Escape", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                annotationTable.clearSelection();
            }
        });
    }

    /**
     * Returns the main component that this sequence viewer extension shows.
     *
     * @return The component to show
     */
    public JComponent createComponent() {
        return panel;
    }

    /**
     * Set once the table has first been shown. Before that, a filter that matches nothing is
     * dropped instead of showing the no-matches message.
     */
    private boolean hasShownTable=false;

    /**
     * Updates the table from the currently visible annotations, applying the track filter.
     */
    public void updateAnnotations() {
        long start = PerformanceLogger.startTimer();
        // Passing discardCallback lets the editor call back into this class when it later drops
        // these annotations.
        List<SequenceAnnotationWrapper> visibleAnnotations = retrieverEditor.getVisibleAnnotations(discardCallback);
        // Outside a dedicated viewer, an empty result hides the panel and leaves the old rows in
        // place.
        panel.setVisible(!visibleAnnotations.isEmpty() || retrieverEditor.isDedicatedExtensionViewer());
        if (!retrieverEditor.isDedicatedExtensionViewer() && visibleAnnotations.isEmpty()) {    // If we are not in a dedicated extension viewer and have no results we stay the same for now
            return;
        }

        // With zero or one distinct track name, filtering cannot narrow anything. The Tracks
        // button is disabled and the filter cleared before filterByTrack runs below.
        Set<String> trackNames = collectTrackNames(visibleAnnotations);
        if (trackNames.size() <= 1) {
            if (tracksButton != null)
                tracksButton.setEnabled(false);
            setTrackFilter(null);
        } else {
            if (tracksButton != null)
                tracksButton.setEnabled(true);
        }
        this.trackNames = trackNames;
        // The submenu is rebuilt on every update, so its entries follow the tracks present in the
        // current annotations.
        TrackFilterMenus.populateFilterSubMenu(tracksMenu, this.trackNames, this);

        List<SequenceAnnotationWrapper> annotations = filterByTrack(visibleAnnotations);

        // If result set is empty then show message for no annotations in track
        if(visibleAnnotations.size() > 0 && annotations.size() == 0) {
	        // Reached when the filter matches none of the visible annotations, for example filter
	        // "Primers" on annotations that only lie on tracks "Genes" and "". After the table has
	        // been shown once, the message replaces it and the rows stay as they were. The first
	        // time, the filter is dropped and all visible annotations are shown.
	        if (hasShownTable){
                showNoMatchesMessage();
		        return;
	        } else {
		        setTrackFilter(null);
		        annotations = visibleAnnotations;
	        }
        }
        // Restores the table in case showNoMatchesMessage replaced it earlier.
        scrollPane.setViewportView(annotationTable);
        if (!hasShownTable){
           hasShownTable = true;
        }


        // A fresh provider and fresh settings are built on every update, so the columns follow the
        // current annotations.
        final AnnotationColumnProvider columnProvider = new AnnotationColumnProvider(annotations, retrieverEditor);
        TableSettings sortHandler = new TableSettings(columnProvider, retrieverEditor, this);

        // Applied before needsSort reads sortHelper.getSortColumn below.
        SortSettings.apply(sortHelper, sortHandler, columnProvider);

        // Remember the annotations and table settings so that we can re-sort later if we want
        this.lastAnnotations = annotations;
        // Kept so resortAnnotations can sort again later without asking the editor for the
        // annotations.
        this.lastColumnProvider = columnProvider;
        this.lastSortHandler = sortHandler;

        PerformanceLogger.logElapsed(start, 100, "get " + annotations.size() + " annotations");
        // If the table will be sorted, do the sort in a background thread so we don't clog up the UI.
        boolean needsSort = annotations.size() > 1 && sortHelper.getSortColumn() >= 0;
        // Rows are installed directly only when no sort is running and none is needed. In every
        // other case dispatchUpdate either queues a re-sort behind the running one or sorts first.
        // For example, a single annotation with a sort column set has needsSort false and is
        // installed at once.
        if (!sortInProgress && !needsSort) {
            updateTable(annotations, columnProvider, sortHandler);
        } else {
            dispatchUpdate(annotations, columnProvider, sortHandler);
        }
    }

    /**
     * Replaces only the viewport contents, not the table model, so the previous rows and selection
     * remain until the table is put back.
     */
    private void showNoMatchesMessage() {
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new GridBagLayout());
        jPanel.setBackground(Color.WHITE);
        JLabel text = new JLabel("No annotations match filter");
        text.setForeground(Color.gray);
        text.setFont(text.getFont().deriveFont(28f));
        text.setIconTextGap(10);
        jPanel.add(text);
        jPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        scrollPane.setViewportView(jPanel);
    }

    /**
     * Looks up a track name only when the (sequence, track) pair differs from the previous
     * annotation's, so a run of annotations on one track costs one lookup. Null names become "" so
     * they match the "No Track" filter, and the LinkedHashSet drops repeats while keeping
     * first-seen order. Pairs (0,1),(0,1),(0,2),(0,1) cost three lookups.
     */
    private Set<String> collectTrackNames(List<SequenceAnnotationWrapper> annotations) {
        int lastTrackIndex = Integer.MIN_VALUE;
        int lastSequenceIndex = Integer.MIN_VALUE;
        LinkedHashSet<String> trackNames = new LinkedHashSet<String>();

        for (SequenceAnnotationWrapper annotation : annotations) {
            int trackIndex = annotation.getTrackIndex();
            int sequenceIndex = annotation.getSequenceIndex();   // Same track index in 2 sequences could conceivably happen!
            if (trackIndex != lastTrackIndex || sequenceIndex != lastSequenceIndex) {
                String trackName = retrieverEditor.getTrackName(sequenceIndex, trackIndex);
                if (trackName == null)
                    trackName = "";
                trackNames.add(trackName);
            }
            lastTrackIndex = trackIndex;
            lastSequenceIndex = sequenceIndex;
        }
        return trackNames;
    }

    /**
     * Returns the input list itself when no filter is set. Otherwise it returns a new list of the
     * annotations whose track name, with null read as "", equals trackFilter. Names are looked up
     * only when the pair changes, as in collectTrackNames.
     */
    private List<SequenceAnnotationWrapper> filterByTrack(List<SequenceAnnotationWrapper> annotations) {
        if (trackFilter == null)
            return annotations;
        List<SequenceAnnotationWrapper> filteredAnnotations = new ArrayList<SequenceAnnotationWrapper>();
        int lastTrackIndex = Integer.MIN_VALUE, lastSequenceIndex = Integer.MIN_VALUE;
        String trackName = null;

        for (SequenceAnnotationWrapper annotation : annotations) {
            int trackIndex = annotation.getTrackIndex();
            int sequenceIndex = annotation.getSequenceIndex();   // Same track index in 2 sequences could conceivably happen!
            if (trackIndex != lastTrackIndex || sequenceIndex != lastSequenceIndex) {
                trackName = retrieverEditor.getTrackName(sequenceIndex, trackIndex);
            }
            lastTrackIndex = trackIndex;
            lastSequenceIndex = sequenceIndex;
            String name = trackName != null ? trackName : "";
            if (name.equals(trackFilter))
                filteredAnnotations.add(annotation);
        }
        return filteredAnnotations;
    }

    /**
     * Sets the annotations in the table to be the given ones.
     * This method should only be called from the SwingUtilities thread.
     *
     * @param annotations The list of annotations to show.
     */
    private void updateTable(List<? extends SequenceAnnotationWrapper> annotations, AnnotationColumnProvider columnProvider, TableSettings sortHandler) {
        // Always installs the rows in the given order without sorting them.
        setAnnotations(annotations, columnProvider, sortHandler);
        updateSelection();      // If we don't do this here the rows will not hilight properly till they are selected/de-selected
    }

    public TableSortHelper getSortHelper() {
        return sortHelper;
    }

    /**
     * Wrapper around SequenceAnnotationWrapper which caches the value for a column so that we don't have to look it up
     * multiple times while sorting.
     */
    private static class SortableAnnotation {
        SequenceAnnotationWrapper wrapper;
        /**
         * Sort key; once sorting is done, sortAnnotations sets it and stringValue to null, leaving
         * only wrapper in use.
         */
        Object value;
        String stringValue;

        /**
         * A string that starts like a number is replaced by a BigDecimal so that numeric text
         * sorts by value. "12.5" becomes 12.5, while "3 bp" or "-abc" throw NumberFormatException
         * and stay strings.
         */
        private SortableAnnotation(SequenceAnnotationWrapper wrapper, Object value) {
            this.wrapper = wrapper;
            this.value = value;
            try {
                if (value instanceof String) {
                    // Also caches the original text in stringValue, so "12.50" keeps that spelling
                    // for any string comparison after the conversion.
                    String s = getStringValue();
                    if (isNumericStart(s)) {
                        this.value = new BigDecimal(s);
                    }
                }
            } catch (NumberFormatException ignore) {}
        }

        /**
         * Checks only the first character, so most plain text avoids the exception path; an empty
         * string is never parsed.
         */
        private static boolean isNumericStart(String s) {
            if (s.length() == 0)
                return false;
            char c = s.charAt(0);
            return c == '-' || c == '+' || c == '.' || Character.isDigit(c);
        }

        /**
         * Computes the text for the fallback comparison on first use and caches it; a null value
         * becomes "".
         */
        public String getStringValue() {
            if (stringValue == null) {
                if (value == null)
                    stringValue = "";
                else
                    stringValue = value.toString();
            }
            return stringValue;
        }
    }

    /**
     * This boolean will be set to true before AnnotationTableInSequenceViewer starts sorting in the background
     * thread.
     */
    private boolean sortInProgress = false;

    /**
     * This boolean will be set to true when another update is requested while a sort is in progress.
     */
    private volatile boolean sortPending = false;

    /**
     * Sorts the annotations and updates the table. The sort runs in a separate thread when there are many annotations.
     */
    private void dispatchUpdate(final List<? extends SequenceAnnotationWrapper> annotations, final AnnotationColumnProvider columnProvider, final TableSettings sortHandler) {
        // While a sort runs, the newer rows are installed unsorted at once and sortPending is set.
        // The running sort's result is then thrown away, and its completion step starts a new
        // dispatch with the fields this call has just set.
        if (sortInProgress) {
            sortPending = true;
            // We do the update to give the user some immediate feedback (even though it will be out of date).
            // Otherwise the window will appear to freeze
            updateTable(annotations, columnProvider, sortHandler);
            return;
        }
        // Direction and column are read now, so a change made while a background sort runs does
        // not affect that sort.
        final boolean descending = sortHelper.isSortDescending();
        final int sortColumn = sortHelper.getSortColumn();
        // Returns without touching the table. updateAnnotations never hits this return, because it
        // only calls here when a sort is running or needed.
        if (sortColumn < 0 || annotations.size() <= 1) {
            return;
        }
        final long startTime = PerformanceLogger.startTimer();
        // The column index is resolved against the provider passed in for these rows, not against
        // the current field.
        final String sortColumnCode = columnProvider.getColumnCode(sortColumn);
        Runnable update = new Runnable() {
            public void run() {
                sortAndUpdateTable(sortColumnCode, descending, startTime, annotations, columnProvider, sortHandler);
            }
        };

        // Both flags are raised on the calling thread before the sort starts, so updateSelection
        // and the selection listener stand back and discardCallback knows to wait.
        sortInProgress = true;
        sorting.set(true);
        // Under 1000 rows the sort runs on the calling thread. At 1000 or more it runs on a new
        // thread, and sorting feedback appears only if the sort is still running when the delayed
        // CallSoon task fires.
        if(annotations.size() < 1000) {
            update.run();
        } else {
            CallSoon.add(new Runnable() {
                public void run() {
                    // If we are still in this sort
                    if (sortInProgress) {
                        sortHelper.showSortingFeedback(true); // Show feedback about sort
                    }
                }
            }, 100, true);
            Thread thread = new Thread(update, "AnnotationTable.Sort");
            thread.start();
        }
    }

    /**
     * @param annotations the annotations to sort
     */
    private void sortAndUpdateTable(String sortColumnCode, boolean descending, long startTime, List<? extends SequenceAnnotationWrapper> annotations, AnnotationColumnProvider columnProvider, TableSettings sortHandler) {
        SortableAnnotation[] sortedAnnotations;
        try {
            sortedAnnotations = sortAnnotations(sortColumnCode, descending, startTime, annotations);
        } finally {
            // Cleared in finally, so an exception while reading values still releases
            // discardCallback's wait loop.
            sorting.set(false);
        }
        final SortableAnnotation[] sorted = sortedAnnotations;
        // All handling of the flags after a sort happens in this runnable.
        Runnable update = new Runnable() {
            public void run() {
                boolean updated = false;
                // A cancelled result is thrown away and the flag reset for the next sort; sorted
                // may be null here.
                if (sortCancelled.get()) {
                    sortCancelled.set(false);
                } else {
                    // sorted is also null when sortAnnotations stopped because of sortPending, and
                    // this check skips that case as well.
                    if (!sortPending) {
                        updated = true;
                        List<SequenceAnnotationWrapper> props = new ArrayList<SequenceAnnotationWrapper>(sorted.length);
                        for (SortableAnnotation sortable : sorted) {
                            props.add(sortable.wrapper);
                        }
                        setAnnotations(props, columnProvider, sortHandler);
                    }
                }
                sortInProgress = false;
                sortHelper.showSortingFeedback(false);
                if (updated) {
                    updateSelection();      // If we don't do this here the rows will not hilight properly till they are selected/de-selected
                }

                // If another update was requested during the sort then sort again with the current annotations.
                if (sortPending) {
                    // Cleared before dispatching, because a set sortPending would make
                    // sortAnnotations stop at its first check. The rows passed are the ones
                    // updateTable installed during the sort.
                    sortPending = false;
                    dispatchUpdate(AnnotationTableInSequenceViewer.this.annotations, AnnotationTableInSequenceViewer.this.columnProvider, AnnotationTableInSequenceViewer.this.sortHandler);
                }
            }
        };
        // Off the event thread, the step is handed to ThreadUtilities.invokeNowOrLater instead.
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            ThreadUtilities.invokeNowOrLater(update);
        }
    }

    /**
     * May return null if the sort was cancelled (due to a subsequent sort being scheduled)
     *
     * @param sortColumnCode the code of the column that is used to sort the values
     * @param descending whether the sort is descending
     * @param reportStart the startTime of the initial sort, only passed in to be used in timing
     * @param annotations the annotations to sort
     * @return the annotations, sorted
     */
    private SortableAnnotation[] sortAnnotations(String sortColumnCode, boolean descending, long reportStart, List<? extends SequenceAnnotationWrapper> annotations) {
        final int size = annotations.size();
        PerformanceLogger.logElapsed(reportStart, 100, "sort " + size + " annotations prep1");
        long startTime = PerformanceLogger.startTimer();
        final SortableAnnotation[] sorted = new SortableAnnotation[size];
        AnnotationTableConstants.SpecialColumn special = AnnotationTableConstants.SpecialColumn.getColumnForCode(sortColumnCode);
        // Make sure that we sort on the numerical type of column, rather than the string types.
        if (special == AnnotationTableConstants.SpecialColumn.START) {
            special = AnnotationTableConstants.SpecialColumn.START_WITH_GAPS_MINUS_LEADING_GAPS;
        }
        if (special == AnnotationTableConstants.SpecialColumn.STOP) {
            special = AnnotationTableConstants.SpecialColumn.STOP_WITH_GAPS_MINUS_LEADING_GAPS;
        }
        if (special == AnnotationTableConstants.SpecialColumn.LENGTH) {
            special = AnnotationTableConstants.SpecialColumn.LENGTH_AS_INTEGER;
        }

        // Checks for cancellation at rows 0, 1000, 2000 and so on, so a superseded sort of 50,000
        // rows stops within 1000 value reads and the caller receives null.
        for (int i = 0; i < size; i++) {
            if (i % 1000 == 0) {
                if (sortCancelled.get() || sortPending) {
                    return null;
                }
            }
            final SequenceAnnotationWrapper wrapper = annotations.get(i);
            // Each wrapper's value is read once here and cached, so the comparator's many calls
            // never go back to the annotations.
            Object value = AnnotationTableInSequenceViewerTableModel.getColumnValue(wrapper, retrieverEditor, sortColumnCode, special, null, AnnotationTableInSequenceViewerTableModel.ValueReason.ForSorting);
            sorted[i] = new SortableAnnotation(wrapper, value);
        }
        PerformanceLogger.logElapsed(startTime, 100, "sort " + size + " annotations prep2");
        startTime = PerformanceLogger.startTimer();
        // From here on only cached values are used, so discardCallback may stop waiting even
        // though ordering has not started yet.
        sorting.set(false);
        // Values of the same class among Integer, Long and BigDecimal compare numerically;
        // BigDecimal 9 sorts before 10. Any other pairing, including one null or Integer 9 against
        // Long 10, compares their strings, with null read as "". Two nulls or equal values return
        // 0 early, and a descending sort negates the result.
        GeneralUtilities.sort(sorted, new Comparator() {
            public int compareSortable(SortableAnnotation e1, SortableAnnotation e2) {
                Object val1 = e1.value;
                Object val2 = e2.value;
                if (val1 == null && val2 == null) {
                    return 0;
                }

                if (val1 != null && val2 != null && val1.equals(val2)) {
                    return 0;
                }

                int comp;
                if (val1 instanceof Integer && val2 instanceof Integer) {
                    comp = ((Integer)val1).compareTo((Integer)val2);
                } else if (val1 instanceof Long && val2 instanceof Long) {
                    comp = ((Long)val1).compareTo((Long)val2);
                } else if (val1 instanceof BigDecimal && val2 instanceof BigDecimal) {
                    // compareTo treats 2.0 and 2.00 as equal even though the equals check above
                    // does not.
                    comp = ((BigDecimal)val1).compareTo((BigDecimal)val2);
                } else {
                    // Last resort - if the values are not the same class, the various implementations of compareTo() will not be much use to us.
                    comp = StringComparison.compare(e1.getStringValue(), e2.getStringValue(), false, null, false);
                }

                return descending ? -comp : comp;
            }
            public int compare(Object o1, Object o2) {
                return compareSortable((SortableAnnotation)o1, (SortableAnnotation)o2);
            }
        });
        PerformanceLogger.logElapsed(startTime, 100, "sort " + size + " annotations do");
        // Clear value and stringValue
        for(int i=0; i<size; i++) {
            sorted[i].value = null;
            sorted[i].stringValue = null;
        }

        return sorted;
    }

    /**
     * False until updateSelection has installed its first selection model, so the shortcut
     * comparison is skipped on the first run.
     */
    private boolean selectionApplied;

    /**
     * Gets the selected annotation wrappers and hilights those rows in the table.
     */
    private void updateSelection() {
        // Row order is about to change while sorting, so highlighting waits; sortAndUpdateTable
        // calls this again after installing the sorted rows.
        if (sortInProgress) {
            return;
        }
        Set<SequenceAnnotationWrapper> selectedSet = new HashSet<SequenceAnnotationWrapper>();
        for (SequenceAnnotationWrapper annotation : annotations) {
            if (annotation.isSelected()) {
                selectedSet.add(annotation);
            }
        }
        // Nothing to do if the table already shows this selection
        if(selectionApplied && selectedSet.equals(new HashSet<SequenceAnnotationWrapper>(getSelectedAnnotations()))) {
            return;
        }
        // A new model is built each time; the previous model and its listener are left behind once
        // this one is installed.
        DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
        int firstSelected = -1;
        selectionModel.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        int selectionStart = -1;
        // Collects runs of consecutive selected rows as intervals. With 5 rows and rows 1, 2 and 4
        // selected, row 3 closes [1,2], and the check after the loop adds [4,4].
        for (int i = 0; i < annotations.size(); i++) {
            if (annotations.get(i).isSelected()) {
                if (firstSelected == -1) {
                    firstSelected = i;
                }
                if (selectionStart < 0) {
                    selectionStart = i;
                }
            }
            else if (selectionStart >= 0) {
                selectionModel.addSelectionInterval(selectionStart, i - 1);
                selectionStart = -1;
            }
        }

            if (selectionStart >= 0) {
                selectionModel.addSelectionInterval(selectionStart, annotations.size() - 1);
            }

        // Flag raised around the swap so that the listener below ignores any event it raises.
        selectingProgrammatically = true;
        annotationTable.setSelectionModel(selectionModel);
        selectingProgrammatically = false;
        if (firstSelected >= 0) {
            // Scrolls so that the first selected row is visible.
            annotationTable.scrollRectToVisible(annotationTable.getCellRect(firstSelected, 0, true));
        }

        // Attached after the model is filled and installed, so building it sends nothing back to
        // the editor.
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // don't update if:
                // * we just sorted
                // * we are updating the list in updateTable()
                // * we are setting selection programmatically
                // * table is holding dummy annotations
                if (sortInProgress || updatingModel || selectingProgrammatically || isShowingDummyAnnotations()) {
                    return;
                }
                selectionChangedRunnable.run();
            }
        });
        selectionApplied = true;
    }

    private boolean isShowingDummyAnnotations() {
        // Checks only the first row, which is enough because fillWithDummyAnnotations fills every
        // row with the placeholder; an empty list counts as not showing placeholders.
        return annotations != null && annotations.size() > 0 && annotations.get(0) instanceof DummySequenceAnnotationWrapper;
    }

    /**
     * Sends the table's selection to the editor; discardCallback also cancels any queued run of it
     * through CallSoon.
     */
    private Runnable selectionChangedRunnable = new Runnable() {
        public void run() {
            List<SequenceAnnotationWrapper> selectedAnnotations = getSelectedAnnotations();
            retrieverEditor.setSelectedAnnotations(selectedAnnotations);
        }
    };

    private boolean selectingProgrammatically;

    /** Makes a new array containing the currently selected annotations */
    private List<SequenceAnnotationWrapper> getSelectedAnnotations() {
        // With no selection both bounds are -1, so the loop runs once at -1, the i >= 0 check adds
        // nothing, and the result is empty. Selected rows are returned in table order.
        ListSelectionModel selectionModel = annotationTable.getSelectionModel();
        int minSelectionIndex = selectionModel.getMinSelectionIndex();
        int maxSelectionIndex = selectionModel.getMaxSelectionIndex();
        List<SequenceAnnotationWrapper> selectedAnnotations = new ArrayList<SequenceAnnotationWrapper>();
        for (int i=minSelectionIndex; i <= maxSelectionIndex; i++) {
            if (i >= 0 && selectionModel.isSelectedIndex(i)) {
                selectedAnnotations.add(annotations.get(i));
            }
        }
        return selectedAnnotations;
    }

    /**
     * Sets the annotations we are showing to be the given list, then populates the table with them.
     * @param annotations SequenceAnnotationWrappers containing the information we want to show
     */
    private void setAnnotations(List<? extends SequenceAnnotationWrapper> annotations, AnnotationColumnProvider columnProvider, TableSettings sortHandler) {
        this.annotations = annotations;
        this.columnProvider = columnProvider;
        this.sortHandler = sortHandler;

        // Raised while the models are swapped, so the selection listener ignores events from the
        // table meanwhile.
        updatingModel = true;

        // A new model, a new column model and a new column menu builder are created on every call
        // rather than reused.
        tableModel = new AnnotationTableInSequenceViewerTableModel(this.columnProvider, retrieverEditor, this.annotations);
        tableModel.addRepaintListener(new SimpleListener() {
            public void objectChanged() {
                annotationTable.repaint();
            }
        });
        columnModel = new HideableColumnsTableColumnModel();
        annotationTable.setColumnModel(columnModel);
        annotationTable.setModel(tableModel);

        // Identifiers are applied in column order and must match in count; a table with no columns
        // skips this step.
        if(annotationTable.getColumnModel().getColumnCount() > 0) {
            applyColumnIdentifiers(columnModel.getColumns(false), this.columnProvider.getColumnIdentifiers());
        }

        updatingModel = false;
        columnMenuBuilder = new ColumnMenuBuilder(this);
        columnMenuBuilder.refresh();
        columnsMenu.setSubMenuActions(ColumnMenuActions.createActions(columnMenuBuilder));
    }

    /**
     * Pairs the i-th column with the i-th identifier. With 5 columns and 6 identifiers it throws
     * IllegalArgumentException reporting "5 columns versus 6 identifiers". With more columns than
     * identifiers, the list lookup fails first.
     */
    private static void applyColumnIdentifiers(Enumeration<TableColumn> columns, List<String> columnIdentifiers) {
        int i=0;
        for(;columns.hasMoreElements();i++) {
            TableColumn column = columns.nextElement();
            column.setIdentifier(columnIdentifiers.get(i));
        }
        if(i != columnIdentifiers.size()) {
            throw new IllegalArgumentException("Column count different to identifier count! " + i + " columns versus " + columnIdentifiers.size() + " identifiers.");
        }
    }

    public ComponentLocation getDefaultComponentLocation() {
        return ComponentLocation.AnnotationControls;
    }

    public boolean getComponentFillAvailableSpace() {
        return true;
    }

    private List<? extends SequenceAnnotationWrapper> lastAnnotations;             // For resorting without the source
    private AnnotationColumnProvider lastColumnProvider;                            // For resorting without the source
    /**
     * Settings that resortAnnotations uses together with lastAnnotations and lastColumnProvider.
     */
    private TableSettings lastSortHandler;
    /**
     * Null in a dedicated viewer, where the tracks menu is not added to the toolbar;
     * updateAnnotations checks for null before enabling or disabling it.
     */
    private AbstractButton tracksButton;

    public TableSettings getSortHandler() {
        return sortHandler;
    }

    public PropertyRetrieverAndEditor getRetrieverEditor() {
        return retrieverEditor;
    }

    AnnotationColumnProvider getColumnProvider() {
        return columnProvider;
    }

    AnnotationTableInSequenceViewerTableModel getTableModel() {
        return tableModel;
    }

    public JTable getAnnotationTable() {
        return annotationTable;
    }

    HideableColumnsTableColumnModel getColumnModel() {
        return columnModel;
    }
}
