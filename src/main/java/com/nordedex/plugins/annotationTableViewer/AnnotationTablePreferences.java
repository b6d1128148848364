/*
 * Keeps the annotation table's settings for one set of documents as child elements of a single XML
 * element, which a DocumentSettingsStore loads and saves for those documents. Every read goes
 * through getValue, which first looks in the Java user preferences under a key built from the
 * sorted URN list; a value found there is removed from the preferences and written into the XML
 * element, so from then on it is read from the element. Every write replaces the named child with
 * a CDATA value and saves a clone of the whole element. Column widths are packed into one string
 * setting.
 */
package com.nordedex.plugins.annotationTableViewer;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.utilities.Base64Coder;
import com.nordedex.geneious.publicapi.utilities.StringUtilities;
import com.nordedex.plugins.annotationTableShared.AnnotationTableSettings;
import com.nordedex.utilities.DocumentSettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * Stores settings for a particular document table
 */
public class AnnotationTablePreferences implements AnnotationTableSettings {

    private Element settingsElement;
    private final DocumentSettingsStore store;
    /**
     * The URN strings sorted case-insensitively and joined by List.toString, e.g. "[urn:a,
     * urn:b]"; it serves only as the prefix of the Preferences key.
     */
    private final String documentUrns;//sorted list of URNs

    private static Preferences userPreferences() {
        return Preferences.userNodeForPackage(AnnotationTableViewer.class);
    }

    /**
     * A class to store various user preferences for the annotation table
     *
     * @param documents the documents the preferences are for.
     */
    public AnnotationTablePreferences(AnnotatedPluginDocument[] documents) {

        ArrayList<String> urnStrings = new ArrayList<String>();
        for (AnnotatedPluginDocument doc : documents) {
            urnStrings.add(doc.getURN().toString());
        }
        // Sorting makes the key the same whatever order the documents were selected in.
        Collections.sort(urnStrings, String.CASE_INSENSITIVE_ORDER);
        documentUrns = urnStrings.toString();

        store = new DocumentSettingsStore("annotationTable", documents);
        // A null load means nothing was stored yet, so an empty root element is used instead.
        Element element = store.load("");
        if (element == null) {
            settingsElement = new Element("annotationTablePreferences");
        } else {
            settingsElement = element;
        }
    }

    @Override
    public String getSetting(String settingName) {
        return getValue(settingName);
    }

    @Override
    public void setSetting(String settingName, String value) {
        setValue(settingName, value);
    }

    @Override
    public String getTypesFilter() {
        return getSetting("TypesFilter");

    }

    @Override
    public void setSortColumn(String sortColumn) {
        setValue("SortColumn", sortColumn);
    }

    @Override
    public String getColumnOrder() {
        return getSetting("ColumnOrder");
    }

    @Override
    public void setColumnOrder(String columnOrder) {
        setSetting("ColumnOrder", columnOrder);
    }

    @Override
    public String getVisibleColumns() {
        return getSetting("VisibleColumns");
    }

    @Override
    public Boolean isSortReversed() {
        String reversed = getSetting("SortColumn.Reversed");
        // Only "true", ignoring case and surrounding whitespace, counts as reversed; a missing
        // setting gives false, never null.
        return reversed != null && reversed.toLowerCase().trim().equals("true");
    }

    @Override
    public void setSortReversed(String sortColumn, boolean reversedOrder) {
        // Column and direction are written as two separate settings, and each write triggers its
        // own save.
        setSetting("SortColumn", sortColumn);
        setSetting("SortColumn.Reversed", Boolean.toString(reversedOrder));
    }


    @Override
    public Map<String, Integer> getColumnWidths() {
        Map<String, Integer> columnWidthMap = new HashMap<String, Integer>();
        String widths = getSetting("ColumnWidths");
        if (widths == null || widths.length() == 0) {
            return columnWidthMap;
        }
        // Each entry is "<Base64 name>-><width>", e.g. {"Name"=120} is stored as "TmFtZQ==->120";
        // Base64 cannot contain ',' or '>', so splitting on them cannot cut a name. A width that
        // is not a number makes parseInt throw.
        String[] entries = widths.split(",");
        for (String entry : entries) {
            String[] pair = entry.split("->");
            assert pair.length == 2;
            columnWidthMap.put(new String(Base64Coder.decode(pair[0].toCharArray())), Integer.parseInt(pair[1]));
        }
        return columnWidthMap;
    }

    @Override
    public void setColumnWidths(Map<String, Integer> columnWidthMap) {
        List<String> columnWidthAndNames = new ArrayList<String>();
        for (Map.Entry<String, Integer> entry : columnWidthMap.entrySet()) {
            // The name is encoded with the platform default charset, which is also the charset new
            // String uses when decoding in getColumnWidths.
            String columnName = new String(Base64Coder.encode((entry.getKey()).getBytes()));
            Integer width = entry.getValue();
            columnWidthAndNames.add(columnName + "->" + width);
        }

        // An empty map is saved as an empty string, which getColumnWidths reads back as an empty
        // map.
        setSetting("ColumnWidths", StringUtilities.join(",", columnWidthAndNames));
    }

    private String getValue(String elementName) {
        // a value still held in the Java preferences is moved over into the stored settings
        String key = documentUrns + "." + elementName;
        Preferences preferences = userPreferences();
        // Preferences key has the form documentUrns + "." + setting name.
        String existingVal = preferences.get(key, null);
        if (existingVal != null) {
            preferences.remove(key);
            // setValue saves to the store, so the next read of this setting finds it in the XML
            // element.
            setValue(elementName, existingVal);//move it over
        } else { 
            Element child = settingsElement.getChild(elementName);
            if (child != null) {
                existingVal = child.getText();
            }
        }
        return existingVal;
    }

    /**
     * Synchronized so that the remove, add and clone of one write are not interleaved with another
     * write.
     */
    private synchronized void setValue(final String elementName, final String value) {
        settingsElement.removeChildren(elementName);
        final Element element = new Element(elementName);
        // Wrapping in CDATA keeps markup characters in the value as plain text.
        element.setContent(new CDATA(value));
        settingsElement.addContent(element);
        // A clone is saved, so later changes to settingsElement do not alter what was handed to
        // the store.
        store.save((Element) settingsElement.clone(), "");
    }
}
