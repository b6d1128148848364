/* Stand-in for the Geneious host: a component that a plug-in adds to the sequence viewer, and what the viewer tells it. */
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.components.GeneiousActionToolbar;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationQualifier;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.virion.jam.util.SimpleListener;

public abstract class SequenceViewerExtension {

    /**
     * Where the sequence viewer shows an extension's component.
     */
    public enum ComponentLocation {
        AnnotationControls,
        BelowSequenceViewer
    }

    /**
     * Told when the sequence viewer moves the extension's component.
     */
    public interface ComponentLocationChangedListener {
        void componentLocationChanged();
    }

    /**
     * Makes an extension for a sequence viewer.
     */
    public interface Factory {
        SequenceViewerExtension createSequenceViewerExtension(DocumentViewer viewer, AnnotatedPluginDocument[] documents, PropertyRetrieverAndEditor propertyRetrieverAndEditor);
    }

    private ComponentLocation componentLocation;
    private final List<ComponentLocationChangedListener> locationListeners = new ArrayList<ComponentLocationChangedListener>();

    public abstract String getName();

    public abstract JComponent createComponent();

    public List<GeneiousAction> getToolbarActions() {
        return Collections.emptyList();
    }

    public ExtendedPrintable getExtendedPrintable() {
        return null;
    }

    public abstract ComponentLocation getDefaultComponentLocation();

    public boolean getComponentFillAvailableSpace() {
        return false;
    }

    /**
     * @return where the component is shown now; its default location until the viewer moves it.
     */
    public ComponentLocation getComponentLocation() {
        if (componentLocation == null) {
            return getDefaultComponentLocation();
        }
        return componentLocation;
    }

    /**
     * Moves the component (the sequence viewer listens and places it) and tells the listeners.
     */
    public void setComponentLocation(ComponentLocation location) {
        if (location == getComponentLocation()) {
            return;
        }
        componentLocation = location;
        for (ComponentLocationChangedListener listener : new ArrayList<ComponentLocationChangedListener>(locationListeners)) {
            listener.componentLocationChanged();
        }
    }

    public void addComponentLocationChangedListener(ComponentLocationChangedListener listener) {
        locationListeners.add(listener);
    }

    /**
     * Adds an action to the toolbar that moves the component between the two locations.
     */
    public void addComponentPositionPopInOrOutAction(GeneiousActionToolbar toolbar, final ComponentLocation inLocation, final ComponentLocation outLocation) {
        final GeneiousAction action = new GeneiousAction(new GeneiousActionOptions("Pop Out", "Move between " + inLocation + " and " + outLocation)) {
            public void actionPerformed(ActionEvent e) {
                setComponentLocation(getComponentLocation() == outLocation ? inLocation : outLocation);
            }
        };
        addComponentLocationChangedListener(new ComponentLocationChangedListener() {
            public void componentLocationChanged() {
                action.setName(getComponentLocation() == outLocation ? "Pop In" : "Pop Out");
            }
        });
        action.setName(getComponentLocation() == outLocation ? "Pop In" : "Pop Out");
        toolbar.addAction(action);
    }

    /**
     * One annotation that the sequence viewer shows.
     */
    public static abstract class SequenceAnnotationWrapper {

        public abstract SequenceAnnotation a_2();

        /**
         * @return the index of the annotation's sequence in the viewer, or -1 for one not on a sequence (the consensus)
         */
        public abstract int getSequenceIndex();

        public abstract boolean isSelected();

        /**
         * @return the index of the annotation's track on its sequence, or -1 for none
         */
        public abstract int getTrackIndex();

        public abstract List<SequenceAnnotationQualifier> b();

        public abstract List<SequenceAnnotationInterval> a();

        public abstract String e();

        public abstract int getNumberOfIntervals();

        public abstract SequenceAnnotationInterval getInterval(int index);
    }

    /**
     * What the sequence viewer tells an extension about its sequences and annotations, and what it does for it.
     * Indexes of residues are 0-based.
     */
    public static abstract class PropertyRetrieverAndEditor {

        /**
         * Told when the wrappers handed out may no longer be used.
         */
        public interface DiscardReferencesCallback {
            void discardReferences(boolean warnUserIfNeeded);
        }

        public abstract List<SequenceAnnotationWrapper> getVisibleAnnotations(DiscardReferencesCallback callback);

        public abstract void addVisibleAnnotationsChangedListener(SimpleListener listener);

        public abstract void addSelectedAnnotationsChangedListener(SimpleListener listener);

        public abstract void setSelectedAnnotations(List<? extends SequenceAnnotationWrapper> annotations);

        public abstract void editSelectedAnnotations();

        public abstract void deleteSelectedAnnotations();

        public abstract boolean isDedicatedExtensionViewer();

        public abstract String getPreferencesSuffix();

        public abstract AnnotatedPluginDocument getAnnotatedPluginDocument(int sequenceIndex);

        public abstract String getSequenceName(int sequenceIndex);

        public abstract SequenceCharSequence getSequenceCharSequence(int sequenceIndex);

        public abstract SequenceDocument.Alphabet getAlphabet();

        public abstract boolean isCircularSequence(int sequenceIndex);

        public abstract boolean isAlignmentOrContig();

        /**
         * @return the track's name, or null for no track
         */
        public abstract String getTrackName(int sequenceIndex, int trackIndex);

        /**
         * @return the ungapped index of the residue at gappedIndex or of the next residue after it,
         * or Integer.MIN_VALUE while that is still being calculated (the callback is told when it is done)
         */
        public abstract int getUngappedIndexOfThisOrNextResidue(int sequenceIndex, int gappedIndex, boolean waitForResult, SimpleListener callback);

        /**
         * @return the ungapped index of the residue at gappedIndex or of the residue before it,
         * or Integer.MIN_VALUE while that is still being calculated (the callback is told when it is done)
         */
        public abstract int getUngappedIndexOfThisOrPreviousResidue(int sequenceIndex, int gappedIndex, boolean waitForResult, SimpleListener callback);

        /**
         * @return the index on the sequence that the residue at gappedIndex was extracted from ("extracted region"
         * annotations), otherwise its ungapped index; Integer.MIN_VALUE while that is still being calculated
         */
        public abstract int getUngappedIndexFromExtractedRegion(int sequenceIndex, int gappedIndex, boolean waitForResult, SimpleListener callback);
    }
}
