package com.nordedex.plugins.annotationTableInSequenceViewer;

import com.nordedex.geneious.launcher.DocumentReader;
import com.nordedex.geneious.launcher.SequenceViewerStandIn;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.Test;

public class AnnotationTableInSequenceViewerTest {
    private static final String DOCUMENTS = "document alignment | aln\n"
            + "sequence s1 | nucleotide\n"
            + "residues --ACGTACGT--ACGTACGTAC\n"
            + "annotation CDS | geneA | 3-10 | gene=a;note=x\n"
            + "annotation misc_feature | rev | 20-13\n"
            + "annotation exon | split | 4-5,13-16 | track Exons\n"
            + "sequence s2 | nucleotide\n"
            + "residues ACGTACGTACGTACGTACGTAC\n"
            + "annotation CDS | geneB | 1-4 | gene=b\n"
            + "consensus primer_bind | cons | 2-6\n";

    private AnnotationTableInSequenceViewer open(final AnnotatedPluginDocument[] documents) throws Exception {
        final AnnotationTableInSequenceViewer[] viewer = new AnnotationTableInSequenceViewer[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                viewer[0] = (AnnotationTableInSequenceViewer)new SequenceViewerStandIn(documents).getExtension();
            }
        });
        return viewer[0];
    }

    @Test
    public void explore() throws Exception {
        List<AnnotatedPluginDocument> docs = DocumentReader.read(new StringReader(DOCUMENTS));
        AnnotationTableInSequenceViewer v = open(docs.toArray(new AnnotatedPluginDocument[0]));
        JTable t = v.getAnnotationTable();
        AnnotationTableInSequenceViewerTableModel m = v.getTableModel();
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < m.getColumnCount(); c++) sb.append(m.getColumnName(c)).append(" | ");
        System.out.println(sb);
        for (int r = 0; r < m.getRowCount(); r++) {
            sb = new StringBuilder();
            for (int c = 0; c < m.getColumnCount(); c++) sb.append(m.getValueAt(r, c)).append(" | ");
            System.out.println(sb);
        }
        for (TableColumn c : Collections.list(t.getColumnModel().getColumns())) System.out.print(c.getIdentifier() + "(" + c.getPreferredWidth() + ") ");
        System.out.println();
    }
}
