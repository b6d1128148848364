/* Stand-in for the Geneious host: actions on tables, here exporting a table as CSV. */
package com.nordedex.geneious.common;

import com.nordedex.geneious.publicapi.plugin.GeneiousAction;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TableActions {

    private TableActions() {
    }

    /**
     * @param table the table to export; its visible columns and its rows are written
     * @param suggestedFileName the file name first offered to the user, or null
     * @return an "Export table" action that writes the table as CSV to a file the user picks
     */
    public static GeneiousAction createExportAction(final JTable table, final String suggestedFileName) {
        return new GeneiousAction("Export table", "Export the table to a CSV file", IconUtilities.getIcons("export16.png")) {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("Export table");
                if (suggestedFileName != null) {
                    chooser.setSelectedFile(new File(suggestedFileName));
                }
                if (chooser.showSaveDialog(table) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                try {
                    writeCsv(table, chooser.getSelectedFile());
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(table, "Could not export the table: " + ex.getMessage(), "Export table", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }

    public static void writeCsv(JTable table, File file) throws IOException {
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            writeCsv(table, writer);
        } finally {
            writer.close();
        }
    }

    /**
     * Writes the headers of the table's visible columns, then its rows, as CSV.
     */
    public static void writeCsv(JTable table, Writer writer) throws IOException {
        int columnCount = table.getColumnCount();
        for (int c = 0; c < columnCount; c++) {
            TableColumn column = table.getColumnModel().getColumn(c);
            Object header = column.getHeaderValue() != null ? column.getHeaderValue() : table.getColumnName(c);
            writeField(writer, header, c);
        }
        writer.write("\n");
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < columnCount; c++) {
                writeField(writer, table.getValueAt(r, c), c);
            }
            writer.write("\n");
        }
        writer.flush();
    }

    private static void writeField(Writer writer, Object value, int column) throws IOException {
        if (column > 0) {
            writer.write(",");
        }
        String text = value == null ? "" : value.toString();
        if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            text = "\"" + text.replace("\"", "\"\"") + "\"";
        }
        writer.write(text);
    }
}
