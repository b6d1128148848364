package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;

/**
 * Refreshes the toolbar when the extension moves between its locations.
 */
class AnnotationTableInSequenceViewerClosure12 implements SequenceViewerExtension.ComponentLocationChangedListener {
    private final AnnotationTableInSequenceViewer viewer;

    AnnotationTableInSequenceViewerClosure12(AnnotationTableInSequenceViewer viewer) {
        this.viewer = viewer;
    }

    public void componentLocationChanged() {
        viewer.refreshToolbar();
    }
}
