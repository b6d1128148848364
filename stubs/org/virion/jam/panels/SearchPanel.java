/* Stand-in for JAM (org.virion.jam), the user-interface library Geneious uses: a search text field. */
package org.virion.jam.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that tells its listeners the search text: as it is typed for a live search, otherwise when Enter
 * is pressed. Clearing the text stops the search.
 */
public class SearchPanel extends JPanel {

    private final List<SearchPanelListener> listeners = new ArrayList<SearchPanelListener>();
    private final JTextField searchText;

    /**
     * @param emptyLabel the text shown in the empty field
     * @param icon shown before the field, or null
     * @param liveSearch whether typing searches at once
     */
    public SearchPanel(final String emptyLabel, Icon icon, boolean liveSearch) {
        super(new BorderLayout(2, 0));
        setOpaque(false);
        searchText = new JTextField(12) {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getText().length() == 0 && emptyLabel != null) {
                    Insets insets = getInsets();
                    g.setColor(Color.GRAY);
                    g.drawString(emptyLabel, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
                }
            }
        };
        if (icon != null) {
            add(new JLabel(icon), BorderLayout.WEST);
        }
        add(searchText, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder());

        if (liveSearch) {
            searchText.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    fireSearch();
                }

                public void removeUpdate(DocumentEvent e) {
                    fireSearch();
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
        } else {
            searchText.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireSearch();
                }
            });
        }
    }

    private void fireSearch() {
        String text = searchText.getText();
        for (SearchPanelListener listener : new ArrayList<SearchPanelListener>(listeners)) {
            if (text.length() == 0) {
                listener.searchStopped();
            } else {
                listener.searchStarted(text);
            }
        }
    }

    public void addSearchPanelListener(SearchPanelListener listener) {
        listeners.add(listener);
    }

    public void clearSearchText() {
        searchText.setText("");
    }
}
