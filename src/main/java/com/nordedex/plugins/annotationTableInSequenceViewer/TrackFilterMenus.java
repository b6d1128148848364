/*
 * Builds the track-filter submenu for the annotation table viewer: first an entry for a null
 * track, then one for an empty-named track if the set holds one, then a divider and one entry per
 * remaining name. Each entry, when chosen, sets the viewer's filter, refreshes its annotations and
 * saves the choice in preferences.
 */
package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.FilterTrackPreferences;

public class TrackFilterMenus {
    
    private TrackFilterMenus() { }

    public static void populateFilterSubMenu(GeneiousAction.SubMenu parent, Set<String> trackNames, final AnnotationTableInSequenceViewer annotationTableInSequenceViewer) {
        List<GeneiousAction> allItems = new ArrayList<GeneiousAction>();
        // Copying into a LinkedHashSet keeps the caller's iteration order and lets the empty name
        // be removed without changing the caller's set.
        Set<String> allTrackNamesNotNull = new LinkedHashSet<String>(trackNames);


        // The null entry is always added first, so the menu is never empty, even for an empty set.
        allItems.add(createFilterAction(AnnotationTableInSequenceViewer.trackDisplayName(null), null, annotationTableInSequenceViewer));
        if(allTrackNamesNotNull.contains("")) {
            allItems.add(createFilterAction(AnnotationTableInSequenceViewer.trackDisplayName(""), "", annotationTableInSequenceViewer));
            allTrackNamesNotNull.remove("");
        }

        // A set holding only "" gives two entries and no divider.
        if(allTrackNamesNotNull.size() > 0) {
            allItems.add(new GeneiousAction.Divider());
        }
        for(final String trackName : allTrackNamesNotNull) {
            allItems.add(createFilterAction(trackName, trackName, annotationTableInSequenceViewer));
        }
        parent.setSubMenuActions(allItems);
    }

    private static GeneiousAction createFilterAction(String track, final String trackToFilterOn, final AnnotationTableInSequenceViewer annotationTableInSequenceViewer) {
        return new GeneiousAction(new GeneiousActionOptions(track)) {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // The filter is set before the refresh so the refresh uses the new filter; it
                    // is saved only afterwards.
                    annotationTableInSequenceViewer.setTrackFilter(trackToFilterOn);
                    annotationTableInSequenceViewer.updateAnnotations();
                    FilterTrackPreferences.setFilterTrack(trackToFilterOn, annotationTableInSequenceViewer.getRetrieverEditor());
                }
            };
    }
}
