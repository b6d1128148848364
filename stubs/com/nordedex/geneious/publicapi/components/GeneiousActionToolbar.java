/* Stand-in for the Geneious host: a tool bar with a button per action and a pop-up menu per sub-menu. */
package com.nordedex.geneious.publicapi.components;

import com.nordedex.geneious.publicapi.plugin.GeneiousAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class GeneiousActionToolbar extends JToolBar {

    /**
     * The preferences, large-icon and show-labels arguments are ignored, so each button is a plain
     * Swing button with the action's own text and icon, unlike the host's tool bar, which applies
     * these settings.
     */
    public GeneiousActionToolbar(Preferences preferences, boolean largeIcons, boolean showLabels) {
        setFloatable(false);
    }

    /**
     * Labels always show in this host.
     */
    public void setAutoHideLabels(boolean autoHideLabels) {
    }

    /**
     * The tool bar has no pop-up of its own in this host.
     */
    public void setPopupEnabled(boolean popupEnabled) {
    }

    /**
     * @return the button made for the action
     */
    public AbstractButton addAction(final GeneiousAction action) {
        final AbstractButton button;
        if (action instanceof GeneiousAction.ToggleAction) {
            button = new JToggleButton(action);
        } else {
            button = new JButton(action);
        }
        if (action instanceof GeneiousAction.SubMenu) {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JPopupMenu popup = new JPopupMenu();
                    addMenuItems(popup, (GeneiousAction.SubMenu) action);
                    popup.show(button, 0, button.getHeight());
                }
            });
        }
        button.setFocusable(false);
        add(button);
        return button;
    }

    private static void addMenuItems(JComponent menu, GeneiousAction.SubMenu subMenu) {
        for (GeneiousAction action : subMenu.getSubMenuActions()) {
            if (action instanceof GeneiousAction.Divider) {
                menu.add(new JPopupMenu.Separator());
            } else if (action instanceof GeneiousAction.SubMenu) {
                JMenu nested = new JMenu(action);
                addMenuItems(nested, (GeneiousAction.SubMenu) action);
                menu.add(nested);
            } else if (action instanceof GeneiousAction.ToggleAction) {
                menu.add(new JCheckBoxMenuItem(action));
            } else {
                menu.add(new JMenuItem(action));
            }
        }
    }
}
