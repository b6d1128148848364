/*
 * Checks that the plugin offers exactly one document viewer, named Annotations and marked
 * pro-only, and exactly one sequence viewer extension factory. It then reads a one-sequence
 * document from text, builds a sequence viewer over it and checks that the extension it gets is
 * the annotation table, holding one row.
 */
package com.nordedex.plugins.annotationTableViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordedex.geneious.launcher.DocumentReader;
import com.nordedex.geneious.launcher.SequenceViewerStandIn;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.SequenceViewerExtension;
import com.nordedex.plugins.annotationTableInSequenceViewer.AnnotationTableInSequenceViewer;

import java.io.StringReader;

import org.junit.Test;

public class AnnotationTableViewerPluginTest {

    @Test
    public void registersTheProOnlyAnnotationsViewerAndTheTableUnderTheSequenceViewer() throws Exception {
        AnnotationTableViewerPlugin plugin = new AnnotationTableViewerPlugin();
        DocumentViewerFactory[] viewerFactories = plugin.getDocumentViewerFactories();
        assertEquals(1, viewerFactories.length);
        assertEquals("Annotations", viewerFactories[0].getName());
        assertTrue(viewerFactories[0].isProOnly());

        assertEquals(1, plugin.getSequenceViewerExtensionFactories().length);
        // The text gives one nucleotide sequence s with residues ACGT and a single CDS annotation
        // c over 1-3, so the table is expected to hold exactly one row.
        AnnotatedPluginDocument[] documents = DocumentReader.read(new StringReader(
                "document sequence | s\nsequence s | nucleotide\nresidues ACGT\nannotation CDS | c | 1-3\n")).toArray(new AnnotatedPluginDocument[0]);
        SequenceViewerExtension extension = new SequenceViewerStandIn(documents).getExtension();
        assertTrue(extension instanceof AnnotationTableInSequenceViewer);
        assertEquals("Annotations Table", extension.getName());
        assertEquals(1, ((AnnotationTableInSequenceViewer) extension).getAnnotationTable().getRowCount());
    }
}
