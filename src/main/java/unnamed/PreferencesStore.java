/*
 * The constructor chooses one Java user-preferences node from the number of annotation types the
 * column provider reports. putValue and getValue then read and write string pairs in a fixed child
 * of that node, named after the escaped below-viewer location. All cases with zero types share one
 * node. One type gets a node per escaped type name, and several types get a node per escaped
 * preferences suffix. Settings therefore follow the annotation type when there is exactly one.
 */
package unnamed;

import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.plugins.annotationTableInSequenceViewer.AnnotationColumnProvider;
import com.nordedex.plugins.annotationTableInSequenceViewer.AnnotationTableInSequenceViewer;

import java.util.prefs.Preferences;

public class PreferencesStore {
    private static final String NO_ANNOTATIONS_NODE = "NoAnnotationsSelected";
    private static final String PER_ANNOTATION_TYPE_NODE = "PerAnnotationType";
    private static final String PER_DOCUMENTS_NODE = "PerSelectedDocumentsType";
    private static final String BELOW_VIEWER_NAME = SequenceViewerExtension.ComponentLocation.BelowSequenceViewer.name();

    private Preferences node;

    private static Preferences getPreferences() {
        return Preferences.userNodeForPackage(AnnotationTableInSequenceViewer.class);
    }

    public PreferencesStore(AnnotationColumnProvider annotationTypes, SequenceViewerExtension.PropertyRetrieverAndEditor propertyRetrieverAndEditor) {
        int numberOfTypes = annotationTypes.getAnnotationTypes().size();

        Preferences preferences = getPreferences();
        // Example: types ["CDS"] gives
        // PerAnnotationType/escaped("CDS")/escaped(BelowSequenceViewer), while two or more types
        // ignore the type names and use the suffix.
        if (numberOfTypes == 0) {
            node = preferences.node(NO_ANNOTATIONS_NODE);
        } else if (numberOfTypes == 1) {
            String annotationType = annotationTypes.getAnnotationTypes().get(0);
            // Names are escaped before becoming node names, because Preferences.node reads a '/'
            // in its argument as a path separator.
            node = preferences.node(PER_ANNOTATION_TYPE_NODE).node(SettingsEncoder.escapePath(annotationType));
        } else {
            String preferencesSuffix = propertyRetrieverAndEditor.getPreferencesSuffix();
            node = preferences.node(PER_DOCUMENTS_NODE).node(SettingsEncoder.escapePath(preferencesSuffix));
        }

    }


    public synchronized void putValue(String key, String value) {
        getNode().put(key, value);
    }

    public String getValue(String key) {
        // Returns null when the key has never been stored in this node.
        return getNode().get(key, null);
    }

    private Preferences getNode() {
        // The child node is resolved again on every read and write instead of being cached in a
        // field.
        String encoded = SettingsEncoder.escapePath(BELOW_VIEWER_NAME);
        return node.node(encoded);
    }
}
