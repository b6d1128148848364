/*
 * Placeholder annotation wrapper whose accessors return fixed empty or neutral values, giving
 * callers a wrapper with no intervals, qualifiers or text.
 */
package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationQualifier;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;

import java.util.Collections;
import java.util.List;

public class DummySequenceAnnotationWrapper extends SequenceViewerExtension.SequenceAnnotationWrapper {

    /**
     * Built once from two empty strings; a_2 returns this same instance on every call.
     */
    private SequenceAnnotation annotation = new SequenceAnnotation("", "");

    @Override
    public SequenceAnnotation a_2() {
        return annotation;
    }

    @Override
    public int getSequenceIndex() {
        return 0;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public int getTrackIndex() {
        // Returns -1 for the track, unlike the sequence index, which is 0.
        return -1;
    }

    @Override
    public List<SequenceAnnotationQualifier> b() {
        return Collections.emptyList();
    }

    @Override
    public List<SequenceAnnotationInterval> a() {
        return Collections.emptyList();
    }

    @Override
    public String e() {
        return "";
    }

    @Override
    public int getNumberOfIntervals() {
        // Zero intervals agrees with the empty list from a(), so getInterval has no valid index.
        return 0;
    }

    public String toDisplayText(String text) {
        // The argument is ignored; every input yields an empty string.
        return "";
    }

    @Override
    public SequenceAnnotationInterval getInterval(int index) {
        // Returns null for any index, so callers must check before using the result.
        return null;
    }
}
