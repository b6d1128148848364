/* Stand-in for the Geneious host: the document interface, with the members the plug-in calls or overrides. */
package com.nordedex.geneious.publicapi.documents;

import java.util.Date;
import java.util.List;

import org.jdom.Element;

public interface PluginDocument {

    String getName();

    URN getURN();

    Date getCreationDate();

    String getDescription();

    String toHTML();

    List<DocumentField> getDisplayableFields();

    Object getFieldValue(String fieldCodeName);

    Element toXML();

    void fromXML(Element element) throws XMLSerializationException;
}
