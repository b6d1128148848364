/* Stand-in for the Geneious host: settings kept per set of documents, as XML files under the user's home. */
package com.nordedex.utilities;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Saves and loads a JDOM element per name, set of documents and key. The set of documents is known by their
 * sorted URNs, so the same documents find the same settings in any order and in later runs.
 */
public class DocumentSettingsStore {

    private static final Logger logger = Logger.getLogger(DocumentSettingsStore.class.getName());

    private final File directory;
    private final String documentsKey;

    public DocumentSettingsStore(String name, AnnotatedPluginDocument[] documents) {
        List<String> urns = new ArrayList<String>();
        for (AnnotatedPluginDocument document : documents) {
            urns.add(document.getURN().toString());
        }
        Collections.sort(urns);
        documentsKey = urns.toString();
        directory = new File(new File(new File(System.getProperty("user.home"), ".nordedex"), "documentSettings"), name);
    }

    /**
     * @return the element last saved under the key for these documents, or null if there is none
     */
    public Element load(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            return (Element) new SAXBuilder().build(file).getRootElement().detach();
        } catch (JDOMException e) {
            logger.log(Level.WARNING, "Could not read document settings from " + file, e);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not read document settings from " + file, e);
        }
        return null;
    }

    public void save(Element element, String key) {
        File file = getFile(key);
        directory.mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                new XMLOutputter(Format.getRawFormat()).output(element, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not save document settings to " + file, e);
        }
    }

    private File getFile(String key) {
        return new File(directory, sha1(documentsKey + "\n" + key) + ".xml");
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
