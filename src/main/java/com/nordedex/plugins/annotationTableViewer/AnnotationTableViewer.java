/*
 * Builds a sortable, filterable table of sequence annotations drawn from the opened documents and
 * exposes it as a viewer component with its own actions. A background AnnotationLoadingThread
 * calls parseDocumentAnnotations for each sequence, which turns trim regions, track annotations
 * and standard annotations into AnnotationRow objects through createAnnotationRow; that method
 * also records, per annotation type and per track, which columns hold values, and the longest
 * value seen for each qualifier. Rows sit in a sorted list wrapped by a text-filtered list, and
 * the selection model reads the filtered list; both lists share the selectionUpdateQueue flag.
 * Selections from other viewers are stored as pending and applied once that flag can be taken,
 * while table selections go out through sendSelectionToHandler. After the viewer stops being
 * viewed, the sorted list's flag ends parsing loops and suppresses immediate painting.
 */
package com.nordedex.plugins.annotationTableViewer;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.nordedex.components.AnimatedIcon;
import com.nordedex.components.HideableColumnsTableColumnModel;
import com.nordedex.geneious.common.TableActions;
import com.nordedex.geneious.common.talkback.client.TalkbackReporter;
import com.nordedex.geneious.publicapi.components.GTable;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.DocumentField;
import com.nordedex.geneious.publicapi.documents.URN;
import com.nordedex.geneious.publicapi.documents.XMLSerializationException;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.ImmutableSequence;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationQualifier;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListSummary;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;
import com.nordedex.geneious.publicapi.plugin.ActionProvider;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.NoLongerViewedListener;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.plugin.UserEditablePreferences;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.annotationTableShared.AnnotationTableConstants;
import com.nordedex.plugins.annotationTableViewer.geneiousActions.ExtractGeneiousAction;
import com.nordedex.plugins.annotationTableViewer.geneiousActions.FilterOnSingleColumnValuesAction;
import com.nordedex.plugins.annotationTableViewer.geneiousActions.ShowHideColumnsGeneiousAction;
import com.nordedex.plugins.annotationTableViewer.geneiousActions.TranslateGeneiousAction;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.DefaultEventTableModelDev;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.EventSelectionModel1_6;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.FilterList1_6OnThread;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.SortedList1_6OnThread;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.TableComparatorChooserDev;
import com.nordedex.utilities.ThreadChecks;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import jebl.util.ProgressListener;

import org.jdom.Element;
import org.virion.jam.panels.SearchPanel;

import unnamed.AnnotationRow;
import unnamed.AnnotationTableFormat;
import unnamed.AnnotationTableUtilities;
import unnamed.BusyFlag;
import unnamed.ColumnTextFilterator;
import unnamed.PerformanceLogger;
import unnamed.TextFilterMatcherEditor;

@SuppressWarnings("UseOfObsoleteCollectionType")
public class AnnotationTableViewer extends DocumentViewer {
    /**
     * Used as the track key for annotations that come from no track, so all untracked annotations
     * share one entry in columnsByTrack.
     */
    public static final String NO_TRACK_LABEL = "No track";

    /**
     * Each column constant is the name of the matching shared special-column enum value, so the
     * table's column strings follow that enum.
     */
    public static final String DOCUMENT_NAME_COLUMN = AnnotationTableConstants.SpecialColumn.DOCUMENT_NAME.getName();
    public static final String SEQUENCE_NAME_COLUMN = AnnotationTableConstants.SpecialColumn.SEQUENCE_NAME.getName();
    public static final String NAME_COLUMN = AnnotationTableConstants.SpecialColumn.NAME.getName();
    public static final String TYPE_COLUMN = AnnotationTableConstants.SpecialColumn.TYPE.getName();
    public static final String SEQUENCE_COLUMN = AnnotationTableConstants.SpecialColumn.SEQUENCE.getName();
    public static final String START_COLUMN = AnnotationTableConstants.SpecialColumn.START.getName();
    public static final String STOP_COLUMN = AnnotationTableConstants.SpecialColumn.STOP.getName();
    public static final String LENGTH_COLUMN = AnnotationTableConstants.SpecialColumn.LENGTH.getName();
    public static final String NUMBER_OF_INTERVALS_COLUMN = AnnotationTableConstants.SpecialColumn.NUMBER_OF_INTERVALS.getName();
    public static final String DIRECTION_COLUMN = AnnotationTableConstants.SpecialColumn.DIRECTION.getName();

    /**
     * Gap-aware columns; createAnnotationRow adds them to a type's and a track's column set only
     * when the sequence contains a '-' character.
     */
    public static final String START_WITH_GAPS_COLUMN = AnnotationTableConstants.SpecialColumn.START_WITH_GAPS.getName();
    public static final String STOP_WITH_GAPS_COLUMN = AnnotationTableConstants.SpecialColumn.STOP_WITH_GAPS.getName();
    public static final String LENGTH_WITH_GAPS_COLUMN = AnnotationTableConstants.SpecialColumn.LENGTH_WITH_GAPS.getName();

    /**
     * The track column is added only for annotations read from a track, and the two
     * original-sequence columns only for rows that report an extracted location.
     */
    public static final String TRACK_NAME_COLUMN = AnnotationTableConstants.SpecialColumn.TRACK_NAME.getName();
    public static final String START_ORIGINAL_SEQUENCE_COLUMN = AnnotationTableConstants.SpecialColumn.START_ORIGINAL_SEQUENCE.getName();
    public static final String STOP_ORIGINAL_SEQUENCE_COLUMN = AnnotationTableConstants.SpecialColumn.STOP_ORIGINAL_SEQUENCE.getName();

    /**
     * Every new per-type or per-track column set starts as a copy of this list; the list order is
     * the default column order.
     */
    public static final List<String> DEFAULT_VISIBLE_COLUMNS = Collections.unmodifiableList(Arrays.asList(
        // column order
        DOCUMENT_NAME_COLUMN,
        SEQUENCE_NAME_COLUMN,
        TYPE_COLUMN,
        NAME_COLUMN,
        SEQUENCE_COLUMN,
        START_COLUMN,
        STOP_COLUMN,
        LENGTH_COLUMN,
        NUMBER_OF_INTERVALS_COLUMN,
        DIRECTION_COLUMN
    ));

    /**
     * Selections from other viewers name a sequence by index, and selectAnnotationInTable resolves
     * that index against these documents.
     */
    final AnnotatedPluginDocument[] annotatedDocuments;

    AnnotationTablePreferences tablePreferences;
    //table and tableScrollPane get created in the initTableComponents() method
    JTable table;
    JScrollPane tableScrollPane;

    //our actions
    final ShowHideColumnsGeneiousAction showHideColumnsAction = new ShowHideColumnsGeneiousAction();
    /**
     * Both filter actions are bound to a column by its name, one to the type column and one to the
     * track column.
     */
    final FilterOnSingleColumnValuesAction typesFilterAction = new FilterOnSingleColumnValuesAction(TYPE_COLUMN, "Types", "Filter rows by type", IconUtilities.getIcons("annotation16.png"), "TypesFilter");
    final FilterOnSingleColumnValuesAction tracksFilterAction = new FilterOnSingleColumnValuesAction(TRACK_NAME_COLUMN, "Tracks", "Filter rows by track", IconUtilities.getIcons("train16.png"), "TracksFilter");
    final SearchPanel searchPanel = new SearchPanel("Filter", null, true);
    /**
     * Created and disabled in initTableComponents; not final because it is assigned after
     * construction.
     */
    GeneiousAction exportAction;

    //caches
    //for each type in all documents, save a set of columns
    final Map<String, Set<String>> columnsByType = new HashMap<String, Set<String>>();
    /**
     * Keyed by track name, or NO_TRACK_LABEL for untracked annotations; each set holds the default
     * columns plus every column that had a value for at least one annotation in that track,
     * matching columnsByType which does the same per type.
     */
    final Map<String, Set<String>> columnsByTrack = new HashMap<String, Set<String>>();
    /**
     * Longest displayed value seen per qualifier name across all rows; for values "ab" then "abcd"
     * the entry ends at 4, and a later "xyz" leaves it at 4.
     */
    final Map<String, Integer> maxValueLengths = new HashMap<String, Integer>();
    //things that are needed for the glazed lists magic
    final HideableColumnsTableColumnModel columnModel = new HideableColumnsTableColumnModel();
    /**
     * The text matcher editor is built over this wrapper of the column model, so filtering works
     * against the table's columns.
     */
    private final ColumnTextFilterator columnModelWrapper = new ColumnTextFilterator(columnModel);
    final TextFilterMatcherEditor<AnnotationRow> matcherEditor = new TextFilterMatcherEditor<AnnotationRow>(columnModelWrapper);
    /**
     * Both lists are created in the constructor because they need the panel and the shared
     * selectionUpdateQueue flag; the filtered list wraps the sorted list.
     */
    final SortedList1_6OnThread<AnnotationRow> sortedList;
    final FilterList1_6OnThread<AnnotationRow> filteredList;
    final AnnotationTableFormat tableFormat = new AnnotationTableFormat();
    /**
     * Unlike the lists, these are not final; selectionModel is assigned in the constructor after
     * initTableComponents has run.
     */
    DefaultEventTableModelDev<AnnotationRow> eventTableModel;
    EventSelectionModel1_6<AnnotationRow> selectionModel;
    TableComparatorChooserDev<AnnotationRow> comparatorChooser;

    //counts the "trimmed" annotations; once it exceeds maxNumTrimAnnotations, further ones are skipped
    int trimAnnotationCount = 0;
    /**
     * Set once trimAnnotationCount goes above maxNumTrimAnnotations; with the limit at 200000, the
     * 200001st trimmed row is still returned and sets the flag, and every trimmed annotation after
     * it yields no row.
     */
    boolean maxTrimReached = false;

    //limit on the number of "trimmed" annotations shown in the table
    private static final String MAX_NUM_TRIM_ANNOTATIONS_PREF = "AnnotationTable.maxNumTrimAnnotations";
    /**
     * Read from the named preference, falling back to 200000 when no setting is present.
     */
    final int maxNumTrimAnnotations = UserEditablePreferences.getIntSettingIfNotPresent(MAX_NUM_TRIM_ANNOTATIONS_PREF, 200000);

    //set while the selection is changed programmatically
    boolean ignoreSelectionEvents = false;
    //for caching selected annotation
    SequenceAnnotation selectedAnnotation;

    /**
     * These components are all created in initTableComponents, called from the constructor.
     */
    AnnotationTableJPanel annotationTablePanel;
    JPanel tablePanel;
    JComponent activityIcon;
    /**
     * Stays empty until the action provider first asks for it; the same list object is handed to
     * the panel's constructor.
     */
    final List<GeneiousAction> otherActions = new LinkedList<GeneiousAction>();
    //the selection update queue
    private BusyFlag selectionUpdateQueue = new BusyFlag();

    /**
     * Order matters here: the panel exists before the lists that take it, the sorted list before
     * the filtered list that wraps it, and setFilterList links the two back. initTableComponents
     * needs both lists, for the repaint overrides and for the filtering icon. The selection model
     * reads the filtered list, so its row indices are those of the filtered view, which
     * selectAnnotationInTable relies on.
     */
    @SuppressWarnings({"UnusedDeclaration", "UnusedParameters"})
    public AnnotationTableViewer(AnnotatedPluginDocument[] annotatedDocuments) {
        this.annotatedDocuments = annotatedDocuments;
        annotationTablePanel = new AnnotationTableJPanel(this, otherActions);
        sortedList = new SortedList1_6OnThread<AnnotationRow>(new BasicEventList<AnnotationRow>(), annotationTablePanel, selectionUpdateQueue);
        filteredList = new FilterList1_6OnThread<AnnotationRow>(sortedList, matcherEditor, annotationTablePanel, selectionUpdateQueue);
        sortedList.setFilterList(filteredList);
        initTableComponents();
        //noinspection unchecked
        selectionModel = new EventSelectionModel1_6<AnnotationRow>(filteredList);
        selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectionModel.addListSelectionListener(new SendSelectionListener(this));
    }

    /**
     * Creates the table panel, the table with its paint overrides, a scroll pane, a hidden
     * activity icon and a disabled export action, then lets the panel lay them out.
     */
    private void initTableComponents() {
        tablePanel = new JPanel(new BorderLayout());
        // override repaint methods to skip repaints when invisible or no longer viewed
        table = new GTable() {
            @Override
            public void repaint(Rectangle rectangle) {
                // Repaint requests are dropped while the table is not visible.
                if (isVisible()) {
                    super.repaint(rectangle);
                }
            }

            @Override
            public void paintImmediately(int x, int y, int width, int height) {
                // Once the sorted list is marked no longer viewed, immediate paints are skipped;
                // the Rectangle overload below keeps the same rule.
                if (sortedList.isNoLongerViewed()) {
                    return;
                }
                super.paintImmediately(x, y, width, height);
            }

            @Override
            public void paintImmediately(Rectangle rectangle) {
                if (sortedList.isNoLongerViewed()) {
                    return;
                }
                super.paintImmediately(rectangle);
            }
        };

        // The scroll pane starts with an empty JPanel as its view and is passed to the panel's
        // initGUIComponents along with tablePanel.
        tableScrollPane = new JScrollPane(new JPanel());

        activityIcon = AnimatedIcon.getActivityIcon().createComponent();
        // The icon starts hidden and is handed to the filtered list as its filtering icon.
        activityIcon.setVisible(false);

        annotationTablePanel.initGUIComponents(tablePanel, tableScrollPane);
        filteredList.setFilteringIcon(activityIcon);

        exportAction = TableActions.createExportAction(table, null);
        // Export starts disabled.
        exportAction.setEnabled(false);
    }

    /**
     * Builds the action list in display order: the two filter actions and show/hide columns, a
     * divider, export, a divider, then extract and translate. Extract and translate take the
     * selection model, table and outgoing message handler at the moment this runs.
     */
    private void createOtherActions() {
        otherActions.add(typesFilterAction);
        otherActions.add(tracksFilterAction);
        otherActions.add(showHideColumnsAction);
        otherActions.add(new GeneiousAction.Divider());
        otherActions.add(exportAction);
        otherActions.add(new GeneiousAction.Divider());
        final ExtractGeneiousAction extractAction = new ExtractGeneiousAction(selectionModel, table, getOutgoingMessageHandler());
        otherActions.add(extractAction);
        final TranslateGeneiousAction translateAction = new TranslateGeneiousAction(selectionModel, table, getOutgoingMessageHandler());
        otherActions.add(translateAction);
    }

    public ActionProvider getActionProvider() {
        return new ActionProvider() {
            public List<GeneiousAction> getOtherActions() {
                // The list is filled on first request only, so a second call returns the same
                // actions without adding duplicates.
                if (otherActions.isEmpty()) {
                    createOtherActions();
                }
                return otherActions;
            }
        };
    }

    public JComponent getComponent() {
        return annotationTablePanel;
    }

    /**
     * Parsing runs on its own thread at one step below normal priority; the start time is passed
     * so the thread can report elapsed time.
     */
    public void loadAnnotations() {
        final long startTime = PerformanceLogger.startTimer();
        final Thread thread = new AnnotationLoadingThread(this, "Parse annotations and load into table", startTime);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
    }

    /**
     * Appends rows for one sequence to allAnnotations in this order: leading trim, trailing trim,
     * track annotations, then the sequence's own annotations. Rows for which createAnnotationRow
     * returns null are left out, and the loops stop early once the viewer is no longer viewed.
     */
    void parseDocumentAnnotations(final SequenceDocument sequenceDocument,
                                  final SequenceSelection.SequenceIndex sequenceIndex, final String sequenceNameSuffix,
                                  final AnnotatedPluginDocument apDoc,
                                  final List<AnnotationRow> allAnnotations) {
        final SequenceCharSequence charSequence = sequenceDocument.getCharSequence();
        //noinspection UnusedAssignment
        SequenceGapInformation sequenceGapInformation = null;
        // Gap information is built only when the characters contain '-'; otherwise it stays null,
        // and null later means no gap columns are added.
        if (charSequence.contains('-')) {
            final long countGapsTime = PerformanceLogger.startTimer();
            sequenceGapInformation = new SequenceGapInformation(charSequence);
            PerformanceLogger.logElapsed(countGapsTime, 500, "getting sequenceGapInformation for " + sequenceDocument.getName());
        }
        // Annotations of type "extracted region" are collected once and handed to every row of
        // this sequence.
        final List<SequenceAnnotation> extractedLocations = SequenceUtilities.getAnnotationsOfType(sequenceDocument, "extracted region", false);
        //if there are trim regions, add trim annotations for them
        if (!maxTrimReached && sequenceDocument instanceof ImmutableSequence) {
            // Trim rows are synthesized only for immutable sequences and only while the trim limit
            // has not been reached.
            final ImmutableSequence immSeqDoc = (ImmutableSequence) sequenceDocument;
            if (immSeqDoc.getLeadingTrimLength() > 0) {
                // The leading trim starts just after the leading gaps; with 3 leading gaps and a
                // trim length of 5 this covers positions 4 to 8.
                final SequenceAnnotation firstTrim = SequenceAnnotation.createTrimAnnotation(immSeqDoc.getLeadingGapsLength() + 1, immSeqDoc.getLeadingGapsLength() + immSeqDoc.getLeadingTrimLength());
                final AnnotationRow trimRow = createAnnotationRow(firstTrim, sequenceIndex, sequenceDocument, extractedLocations, sequenceNameSuffix, apDoc, charSequence, sequenceGapInformation, null);
                if (trimRow != null) {
                    allAnnotations.add(trimRow);
                }
            }
            if (immSeqDoc.getTrailingTrimLength() > 0) {
                // The trailing trim ends at the trailing gaps start index; with that index at 100
                // and a trim length of 10 it covers positions 91 to 100.
                final SequenceAnnotation lastTrim = SequenceAnnotation.createTrimAnnotation(
                        immSeqDoc.getTrailingGapsStartIndex() - immSeqDoc.getTrailingTrimLength() + 1,
                        immSeqDoc.getTrailingGapsStartIndex()
                );
                final AnnotationRow trimRow = createAnnotationRow(lastTrim, sequenceIndex, sequenceDocument, extractedLocations, sequenceNameSuffix, apDoc, charSequence, sequenceGapInformation, null);
                if (trimRow != null) {
                    allAnnotations.add(trimRow);
                }
            }
        }
        //get track annotations if there is a SequenceTrackManager on the doc
        if (sequenceDocument instanceof SequenceTrack.Manager.Provider) {
            final long startTime = PerformanceLogger.startTimer();
            final long minAcceptable = 400;
            // Passing true asks the provider to load unloaded tracks; a null manager means no
            // track rows.
            final SequenceTrack.Manager trackManager = ((SequenceTrack.Manager.Provider) sequenceDocument).getTrackManager(true);
            if (trackManager != null) {
                final List<SequenceTrack> tracks = trackManager.getTracks();
                for (SequenceTrack track : tracks) {
                    // The no-longer-viewed check runs per track and again per annotation, so
                    // closing the viewer ends long parses quickly.
                    if (sortedList.isNoLongerViewed()) {
                        break;
                    }
                    final long trackStartTime = PerformanceLogger.startTimer();
                    final List<SequenceAnnotation> trackSequenceAnnotations = track.getSequenceAnnotations(ProgressListener.EMPTY);
                    // Timing is logged per track against a threshold of 400, first for fetching
                    // and then for fetching plus parsing; the total for all tracks uses five times
                    // that, 2000.
                    PerformanceLogger.logElapsed(trackStartTime, minAcceptable, "getting " + trackSequenceAnnotations.size() + " trackSequenceAnnotations for track '" + track.getName() + "'");
                    for (SequenceAnnotation trackAnnotation : trackSequenceAnnotations) {
                        if (sortedList.isNoLongerViewed()) {
                            break;
                        }
                        final AnnotationRow aRow = createAnnotationRow(trackAnnotation, sequenceIndex, sequenceDocument, extractedLocations, sequenceNameSuffix, apDoc, charSequence, sequenceGapInformation, track);
                        if (aRow != null) {
                            allAnnotations.add(aRow);
                        }
                    }
                    PerformanceLogger.logElapsed(trackStartTime, minAcceptable, "getting and parsing " + trackSequenceAnnotations.size() + " trackSequenceAnnotations for track '" + track.getName() + "'");
                }
                PerformanceLogger.logElapsed(startTime, minAcceptable * 5, "parsing " + tracks.size() + " tracks for sequenceDocument '" + sequenceDocument.getName() + "'");
            }
        }
        //get standard annotations
        for (SequenceAnnotation sa : sequenceDocument.getSequenceAnnotations()) {
            // Standard annotations are read last, after any trim and track rows for this sequence.
            if (sortedList.isNoLongerViewed()) {
                break;
            }
            final AnnotationRow aRow = createAnnotationRow(sa, sequenceIndex, sequenceDocument, extractedLocations, sequenceNameSuffix, apDoc, charSequence, sequenceGapInformation, null);
            if (aRow != null) {
                allAnnotations.add(aRow);
            }
        }
    }

    /**
     * Creates an AnnotationRow from an annotation and fills the column and maximum value length maps.
     * Returns null for annotations of blank type and for "trimmed" annotations beyond the limit.
     */
    private AnnotationRow createAnnotationRow(final SequenceAnnotation annotation,
                                              final SequenceSelection.SequenceIndex sequenceIndex,
                                              final SequenceDocument sequenceDocument,
                                              final List<SequenceAnnotation> extractedLocations,
                                              final String sequenceNameSuffix, AnnotatedPluginDocument apDoc,
                                              final SequenceCharSequence charSequence,
                                              final SequenceGapInformation sequenceGapInformation,
                                              final SequenceTrack track) {
        //check to see whether it is blank
        String annotationType = annotation.getType();
        // Blank types yield no row and do not touch the column or length caches.
        if (AnnotationTableUtilities.isBlank(annotationType)) {
            return null;
        }
        //if it is a TRIMMED row, don't add if we maxed out the TRIMMED rows
        if ("trimmed".equals(annotationType)) {
            // For "trimmed" annotations the counter rises before the limit test, so a row is still
            // returned on the call that first exceeds the limit.
            if (maxTrimReached) {
                return null;
            }
            trimAnnotationCount++;
            if (trimAnnotationCount > maxNumTrimAnnotations) {
                maxTrimReached = true;
            }
        }
        //now fill the columnNames maps
        Set<String> columnsForType = columnsByType.get(annotationType);
        // A type not seen before starts with a copy of the default columns; the set is stored back
        // into the map at the end.
        if (columnsForType == null) {
            columnsForType = new HashSet<String>(DEFAULT_VISIBLE_COLUMNS);
        }

        String trackName;
        if (track == null) {
            // Untracked annotations are grouped under NO_TRACK_LABEL.
            trackName = NO_TRACK_LABEL;
        } else {
            trackName = track.getName();
        }
        Set<String> columnsForTrack = columnsByTrack.get(trackName);
        if (columnsForTrack == null) {
            columnsForTrack = new HashSet<String>(DEFAULT_VISIBLE_COLUMNS);
        }

        // Gap columns are recorded only when this sequence has gap information.
        if (sequenceGapInformation != null) {
            columnsForType.add(START_WITH_GAPS_COLUMN);
            columnsForType.add(STOP_WITH_GAPS_COLUMN);
            columnsForType.add(LENGTH_WITH_GAPS_COLUMN);
            columnsForTrack.add(START_WITH_GAPS_COLUMN);
            columnsForTrack.add(STOP_WITH_GAPS_COLUMN);
            columnsForTrack.add(LENGTH_WITH_GAPS_COLUMN);
        }

        if (track != null) {
            columnsForType.add(TRACK_NAME_COLUMN);
            columnsForTrack.add(TRACK_NAME_COLUMN);
        }

        //put in all the qualifiers
        for (SequenceAnnotationQualifier q : annotation.getQualifiers()) {
            //skip hidden qualifiers
            String qualifierName = q.getName();
            // Qualifiers whose name begins with ".hidden_" add no column and no length.
            if (qualifierName.startsWith(".hidden_")) {
                continue;
            }
            //fill the columns maps with all the qualifiers
            String qualifierValue = q.getDisplayedValue(false);
            // A qualifier only adds a column when its displayed value is non-null and not just
            // whitespace, so qualifiers that are always empty never become columns.
            if (qualifierValue != null && !qualifierValue.trim().equals("")) {
                columnsForType.add(qualifierName);
                columnsForTrack.add(qualifierName);

                //get the longest value name and save it
                Integer maxQualifierValueLength = maxValueLengths.get(qualifierName);
                // Replaces the stored length only when none exists or the new value is longer.
                if (maxQualifierValueLength == null || qualifierValue.length() > maxQualifierValueLength) {
                    maxValueLengths.put(qualifierName, qualifierValue.length());
                }
            }
        }
        // The row is built after the column bookkeeping; its extracted-location state then decides
        // the last two columns.
        final AnnotationRow aRow = new AnnotationRow(annotation, sequenceIndex, track, sequenceDocument, extractedLocations, sequenceNameSuffix, charSequence, sequenceGapInformation, apDoc);
        //don't forget the extracted location columns
        if (aRow.hasExtractedLocation()) {
            columnsForType.add(START_ORIGINAL_SEQUENCE_COLUMN);
            columnsForTrack.add(START_ORIGINAL_SEQUENCE_COLUMN);
            columnsForType.add(STOP_ORIGINAL_SEQUENCE_COLUMN);
            columnsForTrack.add(STOP_ORIGINAL_SEQUENCE_COLUMN);
        }

        // Both sets are put back even when they already existed, which stores sets that were newly
        // created above.
        columnsByType.put(annotationType, columnsForType);
        columnsByTrack.put(trackName, columnsForTrack);
        return aRow;
    }

    /**
     * Sum of immutable-sequence trim regions and annotations of type "trimmed" in the summary, the
     * two sources of trim rows seen in parseDocumentAnnotations.
     */
    static long getTrimmedRegionCount(final SequenceListSummary alignmentSummary) {
        return alignmentSummary.getNumberOfImmutableSequenceTrimmedRegions() + alignmentSummary.getNumberOfAnnotationsOfType("trimmed");
    }

    /**
     * Holds the latest selection from another viewer until it is applied; read and written only
     * under selectionLock.
     */
    private SequenceSelection pendingSequenceSelection = null;
    private final Object selectionLock = new Object();

    public DocumentViewerMessageHandler getIncomingMessageHandler() {
        return new DocumentViewerMessageHandler() {
            @Override
            public boolean handleMessage(Element message, String senderClassName, boolean isModality) {
                // No messages are handled here; the method always reports false.
                return false;
            }

            @Override
            public boolean setSequenceSelection(SequenceSelection sequenceSelection, String senderClassName) {
                // A newer selection overwrites an older pending one. If the queue flag cannot be
                // taken, the selection stays pending until applyPendingSelection runs; either way
                // true is returned.
                synchronized (selectionLock) {
                    pendingSequenceSelection = sequenceSelection;
                    // apply the selection now unless the selection update queue is busy
                    if (selectionUpdateQueue.tryLock()) {
                        applyPendingSelection();
                        selectionUpdateQueue.unlock();
                    }
                }
                return true;
            }
        };
    }

    /**
     * Applies the pending selection, if any, and then clears it, all under selectionLock.
     */
    public void applyPendingSelection() {
        synchronized (selectionLock) {
            if (pendingSequenceSelection != null) {
                selectAnnotationInTable();
                pendingSequenceSelection = null;
            }
        }
    }

    /**
     * The selection model's selected and deselected lists together cover the whole filtered list,
     * so a combined size of 0 means there are no rows yet; the annotation is then just cached in
     * selectedAnnotation.
     */
    private boolean selectAnnotationInTable() {
        SequenceAnnotation annotation = pendingSequenceSelection.getAnnotation();
        if (selectionModel.getSelected().size() + selectionModel.getDeselected().size() == 0) {
            //nothing in the selection model yet, so just remember the annotation
            selectedAnnotation = annotation;
            return true;
        }
        if (annotation == null) {
            //the user wants to deselect it
            ignoreSelectionEvents = true;
            selectionModel.clearSelection();
            ignoreSelectionEvents = false;
            return true;
        }
        final SequenceSelection.SequenceIndex sequenceIndex = pendingSequenceSelection.getAnnotationSequenceIndex();
        final SequenceDocument sequenceDocument;
        try {
            // The sequence index is resolved against the opened documents to find which sequence
            // the annotation belongs to.
            sequenceDocument = sequenceIndex.getSequence(Arrays.asList(annotatedDocuments));
        } catch (DocumentOperationException e) {
            throw new RuntimeException(e); //I'm not sure how we can recover from this.
        }
        boolean rowFound = false;
        try {
            // The read lock keeps the filtered list from changing during the scan and is released
            // in the finally block even if the scan throws.
            filteredList.getReadWriteLock().readLock().lock();
            //todo: figure out which is more efficient: searching through the whole eventTableModel, or SequenceDocument.getSequenceAnnotations();
            for (int i = 0; i < filteredList.size(); i++) {
                final AnnotationRow ar = filteredList.get(i);
                // A row matches only when both its document and its annotation are equal to the
                // requested ones; the first match is selected by its filtered-list index, scrolled
                // into view, and the scan stops.
                if (ar.document.equals(sequenceDocument)) {
                    if (ar.annotation.equals(annotation)) {
                        ignoreSelectionEvents = true;
                        selectionModel.setSelectionInterval(i, i);
                        ignoreSelectionEvents = false;
                        table.scrollRectToVisible(table.getCellRect(i, 0, false));
                        rowFound = true;
                        break;
                    }
                }
            }
        } finally {
            filteredList.getReadWriteLock().readLock().unlock();
        }
        // When no visible row matches, for example because the row is filtered out, the table
        // selection is cleared.
        if (!rowFound) {
            //the annotation is not in the table
            ignoreSelectionEvents = true;
            selectionModel.clearSelection();
            ignoreSelectionEvents = false;
        }
        return true;
    }

    public NoLongerViewedListener getNoLongerViewedListener() {
        return new NoLongerViewedListener() {
            // Nothing happens while the viewer is being dragged; otherwise the sorted list is
            // marked no longer viewed and the panel is disposed.
            public void noLongerViewed(boolean dragging) {
                if (!dragging) {
                    sortedList.setNoLongerViewed(true);
                    annotationTablePanel.dispose();
                }
            }
        };
    }

    /**
     * Printing uses the scroll pane created in initTableComponents.
     */
    public JComponent getPrintableComponent() {
        return tableScrollPane;
    }

    /**
     * Send a selection event to the Geneious DocumentViewerMessageHandler based on the rows that are selected in the GTable
     * @param eventSelectionModel the source of the selection information
     * @param messageHandler sends the selection information using this handler
     * @return whether or not the message was processed successfully
     */
    @SuppressWarnings({"deprecation"})
    public static boolean sendSelectionToHandler(final EventSelectionModel1_6<AnnotationRow> eventSelectionModel, final DocumentViewerMessageHandler messageHandler) {
        ThreadChecks.checkThread();
        //make a new empty SequenceSelection, for selecting a blank (also when we have to abort)
        SequenceSelection sequenceSelection = new SequenceSelection(new ArrayList<SequenceSelection.SelectionInterval>());
        final EventList<AnnotationRow> selectedEvents = eventSelectionModel.getSelected();
        try {
            // No rows gives an empty selection; one row keeps the annotation itself; several rows
            // are flattened into one interval per annotation interval, so two rows with 2 and 1
            // intervals send 3 intervals.
            if (selectedEvents.size() == 0) {
                // nothing is selected, so make an empty sequence selection
                sequenceSelection = new SequenceSelection(new ArrayList<SequenceSelection.SelectionInterval>());
            } else if (selectedEvents.size() == 1) {
                // a single annotation was selected
                final AnnotationRow singleSelectedRow = selectedEvents.get(0);
                sequenceSelection = new SequenceSelection(singleSelectedRow.sequenceIndex, singleSelectedRow.annotation);
            } else {
                // multiple annotations have been selected
                final List<SequenceSelection.SelectionInterval> sequenceIntervals = new ArrayList<SequenceSelection.SelectionInterval>();
                for (AnnotationRow ar : selectedEvents) {
                    for (SequenceAnnotationInterval sai : ar.annotation.getIntervals()) {
                        sequenceIntervals.add(new SequenceSelection.SelectionInterval(ar.sequenceIndex, sai.asInterval()));
                    }
                }
                sequenceSelection = new SequenceSelection(sequenceIntervals);
            }
        } catch (IndexOutOfBoundsException e) {
            // On this exception the selection sent is the empty one built before the try block,
            // and the error is both logged and reported.
            final String msg = "AnnotationTable eventSelectionModel IndexOutOfBoundsException (GEN-15150): " + e.getMessage();
            PerformanceLogger.logError(msg);
            TalkbackReporter.report(msg + " class=" + AnnotationTableViewer.class.getName());
        }
        //tell the messageHandler about it.
        return messageHandler.setSequenceSelection(sequenceSelection, AnnotationTableViewer.class.getName());
    }

    // wraps FakeConsensusSequenceDocument with the AminoAcid/NucleotideSequenceDocument interfaces
    static class FakeNucleotideConsensusSequenceDocument extends FakeConsensusSequenceDocument implements NucleotideSequenceDocument {
        /**
         * Adds the nucleotide document type to the consensus document without new behaviour.
         */
        FakeNucleotideConsensusSequenceDocument(SequenceCharSequence chars, List<SequenceAnnotation> annotations, SequenceTrack.Manager trackManager) {
            super(chars, annotations, trackManager);
        }
    }

    /**
     * Adds the amino acid document type to the consensus document without new behaviour.
     */
    static class FakeAminoAcidConsensusSequenceDocument extends FakeConsensusSequenceDocument implements AminoAcidSequenceDocument {
        FakeAminoAcidConsensusSequenceDocument(SequenceCharSequence chars, List<SequenceAnnotation> annotations, SequenceTrack.Manager trackManager) {
            super(chars, annotations, trackManager);
        }
    }

    /**
     * A minimal consensus SequenceDocument holding only its characters, annotations and track manager.
     * Most other methods are not implemented.
     */
    public static abstract class FakeConsensusSequenceDocument implements SequenceDocument, SequenceTrack.Manager.Provider {
        /**
         * The three fields are stored as given and returned by their getters.
         */
        private final SequenceCharSequence sequenceChars;
        private final List<SequenceAnnotation> sequenceAnnotations;
        private final SequenceTrack.Manager trackManager;


        /**
         * Create a new consensus sequence from sequence characters, annotations and a track manager.
         *
         * @param sequenceChars the sequence characters
         */
        protected FakeConsensusSequenceDocument(SequenceCharSequence sequenceChars, List<SequenceAnnotation> sequenceAnnotations, SequenceTrack.Manager trackManager) {
            super();
            this.sequenceChars = sequenceChars;
            this.sequenceAnnotations = sequenceAnnotations;
            this.trackManager = trackManager;
        }

        @Override
        public SequenceTrack.Manager getTrackManager(boolean loadUnloadedTracks) {
            // Only a true argument is expected; with assertions off the argument is ignored and
            // the stored manager is returned.
            assert loadUnloadedTracks;
            return trackManager;
        }

        public String getSequenceString() {
            // Calling this or any of the other throwing methods below raises a RuntimeException,
            // so code using this document may call only the getters for characters, annotations,
            // track manager and name, or isCircular.
            throw new RuntimeException("Not Implemented!");
        }

        @Override
        public int getSequenceLength() {
            throw new RuntimeException("Not Implemented!");
        }

        @Override
        public SequenceCharSequence getCharSequence() {
            return sequenceChars;
        }

        @Override
        public List<SequenceAnnotation> getSequenceAnnotations() {
            return sequenceAnnotations;
        }

        @Override
        public boolean isCircular() {
            // The consensus is always treated as linear.
            return false;
        }

        public List<DocumentField> getDisplayableFields() {
            throw new RuntimeException("Not Implemented!");
        }

        public Object getFieldValue(String fieldCodeName) {
            throw new RuntimeException("Not Implemented!");
        }

        @Override
        public String getName() {
            // Every instance reports the fixed name "Consensus".
            return "Consensus";
        }

        public URN getURN() {
            throw new RuntimeException("Not Implemented!");
        }

        public Date getCreationDate() {
            throw new RuntimeException("Not Implemented!");
        }

        public String getDescription() {
            throw new RuntimeException("Not Implemented!");
        }

        public String toHTML() {
            throw new RuntimeException("Not Implemented!");
        }

        public Element toXML() {
            throw new RuntimeException("Not Implemented!");
        }

        public void fromXML(Element element) throws XMLSerializationException {
            throw new RuntimeException("Not Implemented!");
        }
    }
}
