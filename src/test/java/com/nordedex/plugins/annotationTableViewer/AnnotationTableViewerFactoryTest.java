/*
 * Checks which document sets the viewer factory accepts, once with the static isViewerEnabled flag
 * off and once on, putting the flag back afterwards. The inputs are a plain sequence with no
 * annotations, an alignment whose only annotation is on the consensus, a list whose only
 * annotation is on a track, and a folder document.
 */
package com.nordedex.plugins.annotationTableViewer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.nordedex.geneious.launcher.DocumentReader;
import com.nordedex.geneious.publicapi.databaseservice.FolderViewDocument;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;

public class AnnotationTableViewerFactoryTest {

    @Test
    public void viewerOnlyForAnnotatedDocumentsAndNotForWhatTheSequenceViewerShows() throws Exception {
        List<AnnotatedPluginDocument> read = DocumentReader.read(new StringReader("document sequence | plain\n"
                + "sequence s | nucleotide\nresidues ACGT\n"
                + "document alignment | consensus only\nsequence a1 | nucleotide\nresidues AC-T\n"
                + "sequence a2 | nucleotide\nresidues ACGT\nconsensus CDS | c | 1-3\n"
                + "document list | track only\nsequence l1 | protein\nresidues MKV\nannotation region | r | 1-2 | track T\n"));
        AnnotatedPluginDocument plain = read.get(0);
        AnnotatedPluginDocument alignment = read.get(1);
        AnnotatedPluginDocument list = read.get(2);
        // A dynamic proxy implementing FolderViewDocument, whose methods all return null, wrapped
        // as a document named folder.
        AnnotatedPluginDocument folder = new AnnotatedPluginDocument((PluginDocument) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {FolderViewDocument.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                }), "folder");
        AnnotationTableViewerFactory factory = new AnnotationTableViewerFactory();
        // The flag is static and shared, so its value is kept here and restored in the finally
        // block, leaving other tests unaffected even when an assertion fails.
        boolean enabled = AnnotationTableViewerPlugin.isViewerEnabled;
        try {
            AnnotationTableViewerPlugin.isViewerEnabled = false;
            // With the flag off, the alignment alone and plain plus list give no viewer, but
            // alignment plus list does.
            assertNull(factory.createViewer(new AnnotatedPluginDocument[] {alignment}));
            assertNull(factory.createViewer(new AnnotatedPluginDocument[] {plain, list}));
            assertNotNull(factory.createViewer(new AnnotatedPluginDocument[] {alignment, list}));
            AnnotationTableViewerPlugin.isViewerEnabled = true;
            // With the flag on, the alignment and the list each get a viewer, while the
            // unannotated plain sequence and the folder still do not.
            assertNotNull(factory.createViewer(new AnnotatedPluginDocument[] {alignment}));
            assertNotNull(factory.createViewer(new AnnotatedPluginDocument[] {list}));
            assertNull(factory.createViewer(new AnnotatedPluginDocument[] {plain}));
            assertNull(factory.createViewer(new AnnotatedPluginDocument[] {folder}));
        } finally {
            AnnotationTableViewerPlugin.isViewerEnabled = enabled;
        }
    }
}
