/* Stand-in for the Geneious host: the common part of the launcher's plain documents. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.DocumentField;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.URN;
import com.nordedex.geneious.publicapi.documents.XMLSerializationException;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 * A document with a name, a fresh URN and a creation date.
 */
public abstract class DefaultPluginDocument implements PluginDocument {
    private final String name;
    private final URN urn = new URN();
    private final Date creationDate = new Date();

    protected DefaultPluginDocument(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public URN getURN() {
        return urn;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getDescription() {
        return "";
    }

    public String toHTML() {
        return "<html>" + name + "</html>";
    }

    public List<DocumentField> getDisplayableFields() {
        return Collections.emptyList();
    }

    public Object getFieldValue(String fieldCodeName) {
        return null;
    }

    public Element toXML() {
        return new Element("document").setAttribute("name", name);
    }

    /**
     * This stub always throws, unlike a Geneious document, whose fromXML restores what its toXML
     * wrote; toXML here keeps only the name.
     */
    public void fromXML(Element element) throws XMLSerializationException {
        throw new XMLSerializationException("The launcher's documents are not read from XML");
    }

    @Override
    public String toString() {
        return name;
    }
}
