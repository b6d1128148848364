package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;

/**
 * Refreshes the toolbar when the extension moves between its locations.
 */
class ToolbarRefresher implements SequenceViewerExtension.ComponentLocationChangedListener {
    private final AnnotationTableInSequenceViewer viewer;

    ToolbarRefresher(AnnotationTableInSequenceViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Any change of location rebuilds the viewer's toolbar; the new location itself is not read
     * here.
     */
    public void componentLocationChanged() {
        viewer.refreshToolbar();
    }
}
