/* Stand-in for the Geneious host: the sequence viewer, plain text of the sequences with the plug-in's sequence-viewer extension beside or below. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationQualifier;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentType;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableViewerPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import jebl.util.ProgressListener;
import org.jdom.Element;
import org.virion.jam.util.SimpleListener;

/**
 * Shows the sequences of the documents (a sequence document's sequence, each sequence of a list or an
 * alignment, in document order; that order gives the sequence indexes) and holds the plug-in's
 * sequence-viewer extension, made by the plug-in's own factory, in the extension's location.
 * Annotations on an alignment's consensus have sequence index -1.
 */
public class SequenceViewerStandIn extends DocumentViewer {
    private final AnnotatedPluginDocument[] documents;
    private final List<SequenceDocument> sequences = new ArrayList<SequenceDocument>();
    private final List<AnnotatedPluginDocument> sequenceDocuments = new ArrayList<AnnotatedPluginDocument>();
    private final List<List<SequenceTrack>> sequenceTracks = new ArrayList<List<SequenceTrack>>();
    private final List<AnnotationWrapper> wrappers = new ArrayList<AnnotationWrapper>();
    private final Map<Integer, SequenceGapInformation> gapInformation = new HashMap<Integer, SequenceGapInformation>();
    private final List<SimpleListener> visibleListeners = new ArrayList<SimpleListener>();
    private final List<SimpleListener> selectedListeners = new ArrayList<SimpleListener>();
    private final List<Integer> lineStarts = new ArrayList<Integer>();
    private AnnotatedPluginDocument consensusDocument;
    private SequenceViewerExtension.PropertyRetrieverAndEditor.DiscardReferencesCallback discardCallback;

    private final RetrieverEditor retrieverEditor = new RetrieverEditor();
    private final SequenceViewerExtension extension;
    private final JTextArea sequenceText = new JTextArea();
    private final JScrollPane sequenceScrollPane = new JScrollPane(sequenceText);
    private final JComponent extensionComponent;
    private final JPanel panel = new JPanel(new BorderLayout());

    public SequenceViewerStandIn(AnnotatedPluginDocument[] documents) {
        this.documents = documents;
        for (AnnotatedPluginDocument document : documents) {
            PluginDocument pluginDocument = document.getDocumentOrCrash();
            if (DocumentType.isAlignment(pluginDocument)) {
                SequenceAlignmentDocument alignment = (SequenceAlignmentDocument) pluginDocument;
                if (consensusDocument == null) {
                    consensusDocument = document;
                }
                addAnnotations(alignment.getAnnotationsOnConsensus(), -1, -1);
                addSequences(alignment.getSequences(), document);
            } else if (DocumentType.isSequenceList(pluginDocument)) {
                SequenceListDocument list = (SequenceListDocument) pluginDocument;
                addSequences(list.getAminoAcidSequences(), document);
                addSequences(list.getNucleotideSequences(), document);
            } else if (DocumentType.isSequence(pluginDocument)) {
                addSequences(Arrays.asList((SequenceDocument) pluginDocument), document);
            }
        }

        StringBuilder text = new StringBuilder();
        for (SequenceDocument sequence : sequences) {
            text.append(sequence.getName()).append('\n');
            lineStarts.add(text.length());
            text.append(sequence.getSequenceString()).append("\n\n");
        }
        sequenceText.setText(text.toString());
        sequenceText.setEditable(false);
        sequenceText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

        // This stub takes only the first extension factory of this one plug-in, whereas the host's
        // own sequence viewer holds the extensions of the plug-ins it has loaded.
        extension = new AnnotationTableViewerPlugin().getSequenceViewerExtensionFactories()[0].createSequenceViewerExtension(this, documents, retrieverEditor);
        extensionComponent = extension.createComponent();
        extension.addComponentLocationChangedListener(new SequenceViewerExtension.ComponentLocationChangedListener() {
            public void componentLocationChanged() {
                placeExtension();
            }
        });
        placeExtension();
        fire(visibleListeners);
    }

    private void addSequences(List<? extends SequenceDocument> list, AnnotatedPluginDocument document) {
        for (SequenceDocument sequence : list) {
            int sequenceIndex = sequences.size();
            sequences.add(sequence);
            sequenceDocuments.add(document);
            List<SequenceTrack> tracks = new ArrayList<SequenceTrack>();
            if (sequence instanceof SequenceTrack.Manager.Provider) {
                SequenceTrack.Manager manager = ((SequenceTrack.Manager.Provider) sequence).getTrackManager(true);
                if (manager != null) {
                    tracks = manager.getTracks();
                }
            }
            sequenceTracks.add(tracks);
            for (int trackIndex = 0; trackIndex < tracks.size(); trackIndex++) {
                addAnnotations(tracks.get(trackIndex).getSequenceAnnotations(ProgressListener.EMPTY), sequenceIndex, trackIndex);
            }
            addAnnotations(sequence.getSequenceAnnotations(), sequenceIndex, -1);
        }
    }

    private void addAnnotations(List<SequenceAnnotation> annotations, int sequenceIndex, int trackIndex) {
        for (SequenceAnnotation annotation : annotations) {
            wrappers.add(new AnnotationWrapper(annotation, annotations, sequenceIndex, trackIndex));
        }
    }

    private void placeExtension() {
        panel.removeAll();
        boolean below = extension.getComponentLocation() == SequenceViewerExtension.ComponentLocation.BelowSequenceViewer;
        JSplitPane split = new JSplitPane(below ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT, sequenceScrollPane, extensionComponent);
        split.setResizeWeight(0.5);
        panel.add(split, BorderLayout.CENTER);
        panel.revalidate();
        panel.repaint();
    }

    private static void fire(List<SimpleListener> listeners) {
        for (SimpleListener listener : new ArrayList<SimpleListener>(listeners)) {
            listener.objectChanged();
        }
    }

    private void selectionChanged() {
        sequenceText.getHighlighter().removeAllHighlights();
        DefaultHighlighter.DefaultHighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 220, 120));
        for (AnnotationWrapper wrapper : wrappers) {
            if (!wrapper.selected || wrapper.sequenceIndex < 0) {
                continue;
            }
            int start = lineStarts.get(wrapper.sequenceIndex);
            int length = sequences.get(wrapper.sequenceIndex).getSequenceLength();
            for (SequenceAnnotationInterval interval : wrapper.annotation.getIntervals()) {
                try {
                    sequenceText.getHighlighter().addHighlight(start + Math.min(interval.getMinimumIndex() - 1, length),
                            start + Math.min(interval.getMaximumIndex(), length), painter);
                } catch (BadLocationException ignore) {
                }
            }
        }
        fire(selectedListeners);
    }

    /**
     * Selects the annotations a selection from another viewer names: its one annotation, or the annotations
     * whose interval is one of its intervals; none for an empty selection.
     */
    private void select(SequenceSelection selection) {
        for (AnnotationWrapper wrapper : wrappers) {
            wrapper.selected = false;
            if (selection.getAnnotation() != null) {
                wrapper.selected = wrapper.annotation == selection.getAnnotation();
                continue;
            }
            for (SequenceSelection.SelectionInterval selected : selection.getIntervals()) {
                SequenceDocument sequence;
                try {
                    sequence = selected.getSequenceIndex().getSequence(Arrays.asList(documents));
                } catch (DocumentOperationException e) {
                    continue;
                }
                if (wrapper.sequenceIndex >= 0 && sequences.get(wrapper.sequenceIndex) == sequence) {
                    for (SequenceAnnotationInterval interval : wrapper.annotation.getIntervals()) {
                        wrapper.selected |= interval.asInterval().equals(selected.getInterval());
                    }
                }
            }
        }
        selectionChanged();
    }

    private synchronized SequenceGapInformation getGapInformation(int sequenceIndex) {
        SequenceGapInformation information = gapInformation.get(sequenceIndex);
        if (information == null) {
            information = new SequenceGapInformation(sequences.get(sequenceIndex).getCharSequence());
            gapInformation.put(sequenceIndex, information);
        }
        return information;
    }

    private int ungappedIndexOfThisOrNext(int sequenceIndex, int gappedIndex) {
        return getGapInformation(sequenceIndex).getUngappedIndexOfThisOrNextResidue(gappedIndex);
    }

    private int ungappedIndexOfThisOrPrevious(int sequenceIndex, int gappedIndex) {
        return getGapInformation(sequenceIndex).getUngappedIndexOfThisOrNextResidue(gappedIndex + 1) - 1;
    }

    public JComponent getComponent() {
        return panel;
    }

    public DocumentViewerMessageHandler getIncomingMessageHandler() {
        return new DocumentViewerMessageHandler() {
            public boolean handleMessage(Element message, String senderClassName, boolean isModality) {
                return false;
            }

            public boolean setSequenceSelection(SequenceSelection sequenceSelection, String senderClassName) {
                select(sequenceSelection);
                return true;
            }
        };
    }

    public SequenceViewerExtension getExtension() {
        return extension;
    }

    private class AnnotationWrapper extends SequenceViewerExtension.SequenceAnnotationWrapper {
        private final SequenceAnnotation annotation;
        private final List<SequenceAnnotation> owner;
        private final int sequenceIndex;
        private final int trackIndex;
        private boolean selected;

        AnnotationWrapper(SequenceAnnotation annotation, List<SequenceAnnotation> owner, int sequenceIndex, int trackIndex) {
            this.annotation = annotation;
            this.owner = owner;
            this.sequenceIndex = sequenceIndex;
            this.trackIndex = trackIndex;
        }

        public SequenceAnnotation a_2() {
            return annotation;
        }

        public int getSequenceIndex() {
            return sequenceIndex;
        }

        public boolean isSelected() {
            return selected;
        }

        public int getTrackIndex() {
            return trackIndex;
        }

        public List<SequenceAnnotationQualifier> b() {
            return annotation.getQualifiers();
        }

        public List<SequenceAnnotationInterval> a() {
            return annotation.getIntervals();
        }

        public String e() {
            return annotation.getType();
        }

        public int getNumberOfIntervals() {
            return annotation.getIntervals().size();
        }

        public SequenceAnnotationInterval getInterval(int index) {
            return annotation.getIntervals().get(index);
        }

        @Override
        public String toString() {
            return annotation.toString();
        }
    }

    private class RetrieverEditor extends SequenceViewerExtension.PropertyRetrieverAndEditor {

        public List<SequenceViewerExtension.SequenceAnnotationWrapper> getVisibleAnnotations(DiscardReferencesCallback callback) {
            if (callback != null) {
                discardCallback = callback;
            }
            return new ArrayList<SequenceViewerExtension.SequenceAnnotationWrapper>(wrappers);
        }

        public void addVisibleAnnotationsChangedListener(SimpleListener listener) {
            visibleListeners.add(listener);
        }

        public void addSelectedAnnotationsChangedListener(SimpleListener listener) {
            selectedListeners.add(listener);
        }

        public void setSelectedAnnotations(List<? extends SequenceViewerExtension.SequenceAnnotationWrapper> annotations) {
            for (AnnotationWrapper wrapper : wrappers) {
                wrapper.selected = annotations.contains(wrapper);
            }
            selectionChanged();
        }

        /**
         * Shows the selected annotations in a plain dialog (printed where there is no display).
         */
        public void editSelectedAnnotations() {
            StringBuilder text = new StringBuilder();
            for (AnnotationWrapper wrapper : wrappers) {
                if (wrapper.selected) {
                    text.append(wrapper.annotation).append(' ').append(wrapper.annotation.getQualifiers()).append('\n');
                }
            }
            if (GraphicsEnvironment.isHeadless()) {
                System.out.println("Edit annotations:\n" + text);
            } else {
                JOptionPane.showMessageDialog(panel, text.toString(), "Edit Annotations", JOptionPane.PLAIN_MESSAGE);
            }
        }

        public void deleteSelectedAnnotations() {
            List<AnnotationWrapper> deleted = new ArrayList<AnnotationWrapper>();
            for (AnnotationWrapper wrapper : wrappers) {
                if (wrapper.selected) {
                    deleted.add(wrapper);
                    for (int i = 0; i < wrapper.owner.size(); i++) {
                        if (wrapper.owner.get(i) == wrapper.annotation) {
                            wrapper.owner.remove(i);
                            break;
                        }
                    }
                }
            }
            if (deleted.isEmpty()) {
                return;
            }
            wrappers.removeAll(deleted);
            if (discardCallback != null) {
                discardCallback.discardReferences(false);
            }
            fire(visibleListeners);
            selectionChanged();
        }

        public boolean isDedicatedExtensionViewer() {
            return false;
        }

        public String getPreferencesSuffix() {
            StringBuilder urns = new StringBuilder();
            for (AnnotatedPluginDocument document : documents) {
                urns.append(document.getURN()).append(' ');
            }
            return UUID.nameUUIDFromBytes(urns.toString().getBytes()).toString();
        }

        public AnnotatedPluginDocument getAnnotatedPluginDocument(int sequenceIndex) {
            if (sequenceIndex < 0) {
                return consensusDocument;
            }
            return sequenceDocuments.get(sequenceIndex);
        }

        public String getSequenceName(int sequenceIndex) {
            if (sequenceIndex < 0) {
                return "Consensus";
            }
            return sequences.get(sequenceIndex).getName();
        }

        public SequenceCharSequence getSequenceCharSequence(int sequenceIndex) {
            return sequences.get(sequenceIndex).getCharSequence();
        }

        public SequenceDocument.Alphabet getAlphabet() {
            if (!sequences.isEmpty() && !(sequences.get(0) instanceof NucleotideSequenceDocument)) {
                return SequenceDocument.Alphabet.PROTEIN;
            }
            return SequenceDocument.Alphabet.NUCLEOTIDE;
        }

        public boolean isCircularSequence(int sequenceIndex) {
            return sequences.get(sequenceIndex).isCircular();
        }

        public boolean isAlignmentOrContig() {
            return consensusDocument != null;
        }

        public String getTrackName(int sequenceIndex, int trackIndex) {
            if (sequenceIndex < 0 || trackIndex < 0) {
                return null;
            }
            return sequenceTracks.get(sequenceIndex).get(trackIndex).getName();
        }

        public int getUngappedIndexOfThisOrNextResidue(int sequenceIndex, int gappedIndex, boolean waitForResult, SimpleListener callback) {
            return ungappedIndexOfThisOrNext(sequenceIndex, gappedIndex);
        }

        public int getUngappedIndexOfThisOrPreviousResidue(int sequenceIndex, int gappedIndex, boolean waitForResult, SimpleListener callback) {
            return ungappedIndexOfThisOrPrevious(sequenceIndex, gappedIndex);
        }

        public int getUngappedIndexFromExtractedRegion(int sequenceIndex, int gappedIndex, boolean waitForResult, SimpleListener callback) {
            int ungappedIndex = ungappedIndexOfThisOrNext(sequenceIndex, gappedIndex);
            for (SequenceAnnotation annotation : SequenceUtilities.getAnnotationsOfType(sequences.get(sequenceIndex), "extracted region", false)) {
                String extractedInterval = annotation.getQualifierValue("Extracted interval");
                if (extractedInterval == null) {
                    continue;
                }
                for (SequenceAnnotationInterval interval : annotation.getIntervals()) {
                    if (interval.contains(gappedIndex + 1)) {
                        SequenceAnnotationInterval original = new SequenceAnnotationInterval(extractedInterval);
                        int offset = ungappedIndex - ungappedIndexOfThisOrNext(sequenceIndex, interval.getMinimumIndex() - 1);
                        return (original.getFrom() < original.getTo() ? original.getFrom() + offset : original.getFrom() - offset) - 1;
                    }
                }
            }
            return ungappedIndex;
        }
    }
}
