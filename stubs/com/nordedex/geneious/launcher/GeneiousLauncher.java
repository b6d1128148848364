/* Stand-in for the Geneious host: starts the plug-in on the documents read from the files named on the command line. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.components.ProOnlyComponents;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.License;
import com.nordedex.plugins.annotationTableViewer.AnnotationTableViewerPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Opens a window with the sequence viewer (holding the plug-in's sequence-viewer extension) and, beside it,
 * the plug-in's document viewer as the licence allows.
 */
public class GeneiousLauncher {

    public static void main(String[] args) throws Exception {
        List<AnnotatedPluginDocument> documents = new ArrayList<AnnotatedPluginDocument>();
        for (String fileName : args) {
            documents.addAll(DocumentReader.read(new File(fileName)));
        }
        final AnnotatedPluginDocument[] selected = documents.toArray(new AnnotatedPluginDocument[documents.size()]);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AnnotationTableViewerPlugin plugin = new AnnotationTableViewerPlugin();
                SequenceViewerStandIn sequenceViewer = new SequenceViewerStandIn(selected);
                DocumentViewerFactory factory = plugin.getDocumentViewerFactories()[0];
                JComponent documentView;
                if (factory.isProOnly() && !License.isProLicensed()) {
                    documentView = new ProOnlyComponents.Panel(new JPanel(), License.proOnlyName(factory.getName()));
                } else {
                    DocumentViewer viewer = factory.createViewer(selected);
                    if (viewer != null) {
                        viewer.setOutgoingMessageHandler(new OutgoingMessageHandlerStandIn(sequenceViewer));
                    }
                    documentView = viewer == null ? new JPanel() : viewer.getComponent();
                }
                JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sequenceViewer.getComponent(), documentView);
                split.setResizeWeight(0.7);
                JFrame frame = new JFrame(plugin.getName() + " " + plugin.getVersion());
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(split);
                frame.setSize(1200, 700);
                frame.setVisible(true);
            }
        });
    }
}
