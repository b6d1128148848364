/*
 * Stores one filter-track name per viewer in Java user preferences, in a child node named by the
 * viewer's preferences suffix. The getter and setter resolve the same node, so a value is read
 * back only through the same suffix.
 */
package unnamed;

import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.plugins.annotationTableInSequenceViewer.AnnotationTableInSequenceViewer;

import java.util.prefs.Preferences;

public class FilterTrackPreferences {

    public static final String FILTER_TRACK_KEY = "FilterTrack";

    private static Preferences getPreferences() {
        return Preferences.userNodeForPackage(AnnotationTableInSequenceViewer.class);
    }

    private FilterTrackPreferences() {}

    public static String getFilterTrack(SequenceViewerExtension.PropertyRetrieverAndEditor propertyRetrieverAndEditor) {
        Preferences node = getPreferences().node(propertyRetrieverAndEditor.getPreferencesSuffix());
        // Returns null when nothing has been stored for this suffix.
        return node.get(FILTER_TRACK_KEY, null);
    }

    public static void setFilterTrack(String filterTrack, SequenceViewerExtension.PropertyRetrieverAndEditor propertyRetrieverAndEditor) {
        Preferences node = getPreferences().node(propertyRetrieverAndEditor.getPreferencesSuffix());
        // Null removes the key, because Preferences.put rejects null values; after that the getter
        // returns null again.
        if(filterTrack == null) {
            node.remove(FILTER_TRACK_KEY);
        } else {
            node.put(FILTER_TRACK_KEY, filterTrack);
        }
    }
}
