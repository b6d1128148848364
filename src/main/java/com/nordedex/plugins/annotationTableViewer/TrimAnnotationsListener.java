/*
 * Action listener that tells the user trim annotations were left out of the table because there
 * are more of them than the viewer's maxNumTrimAnnotations limit, and how to raise that limit
 * through an advanced preference.
 */
package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.publicapi.components.Dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrimAnnotationsListener implements ActionListener {
    final AnnotationLoadingThread loadingThread;

    TrimAnnotationsListener(final AnnotationLoadingThread loadingThread) {
        this.loadingThread = loadingThread;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // "%,d" adds locale grouping separators, e.g. 10000 shows as 10,000 in an English locale;
        // the message is HTML.
        Dialogs.showMessageDialog("<b>Trim Annotations are not available in the table because there are more than " + String
                .format("%,d", this.loadingThread.viewer.maxNumTrimAnnotations) + ".</b><br><br>" +
                "This can be adjusted by setting the \"" + "AnnotationTable.maxNumTrimAnnotations" + "\" advanced preference (via Tools->Preferences->General->Advanced).<br>" +
                "Be careful as having large number of trim annotations in the table will use more memory, especially on 2nd-gen read lists.",
                "Trim Annotations Not Available In Table");
    }
}
