/* Stand-in for the Geneious host: an action for menus and toolbars, with sub-menus, toggles and dividers. */
package com.nordedex.geneious.publicapi.plugin;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

public abstract class GeneiousAction extends AbstractAction {
    private final GeneiousActionOptions options;
    private boolean enabledRequested = true;
    private boolean proOnly = false;

    public GeneiousAction(String name) {
        this(new GeneiousActionOptions(name));
    }

    public GeneiousAction(String name, String description, Icons icons) {
        this(new GeneiousActionOptions(name, description, icons));
    }

    public GeneiousAction(GeneiousActionOptions options) {
        super(options.getName());
        this.options = options;
        putValue(SHORT_DESCRIPTION, options.getDescription());
        if (options.getIcons() != null) {
            putValue(SMALL_ICON, options.getIcons().getIcon16());
        }
    }

    public GeneiousActionOptions getOptions() {
        return options;
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public void setName(String name) {
        putValue(NAME, name);
    }

    /**
     * A Pro-only action stays disabled without a Pro licence.
     */
    public void setEnabled(boolean enabled) {
        enabledRequested = enabled;
        super.setEnabled(enabled && (!proOnly || License.isProLicensed()));
    }

    public void setProOnly(boolean proOnly) {
        this.proOnly = proOnly;
        setEnabled(enabledRequested);
    }

    /**
     * This host has no main tool bar: the plug-in's own tool bars show the action.
     */
    public void setInMainToolbar(boolean inMainToolbar, double priority) {
    }

    /**
     * An action whose only job is to offer other actions in a pop-up menu.
     */
    public static class SubMenu extends GeneiousAction {
        private List<GeneiousAction> subMenuActions;

        public SubMenu(GeneiousActionOptions options, List<? extends GeneiousAction> subMenuActions) {
            super(options);
            this.subMenuActions = new ArrayList<GeneiousAction>(subMenuActions);
        }

        public void setSubMenuActions(List<? extends GeneiousAction> subMenuActions) {
            List<GeneiousAction> old = this.subMenuActions;
            this.subMenuActions = new ArrayList<GeneiousAction>(subMenuActions);
            firePropertyChange("subMenuActions", old, this.subMenuActions);
        }

        public List<GeneiousAction> getSubMenuActions() {
            return subMenuActions;
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * An action with a selected state, shown as a check box.
     */
    public static abstract class ToggleAction extends GeneiousAction {

        public ToggleAction(GeneiousActionOptions options) {
            super(options);
            setSelected(false);
        }

        public abstract void actionToggled(ActionEvent e, boolean isSelected);

        public void setSelected(boolean selected) {
            putValue(SELECTED_KEY, selected);
        }

        public boolean isSelected() {
            return Boolean.TRUE.equals(getValue(SELECTED_KEY));
        }

        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            boolean selected;
            if (source instanceof JToggleButton || source instanceof JCheckBoxMenuItem || source instanceof JRadioButtonMenuItem) {
                selected = ((AbstractButton) source).isSelected();
            } else {
                selected = !isSelected();
            }
            setSelected(selected);
            actionToggled(e, selected);
        }
    }

    /**
     * A separator between actions in a menu.
     */
    public static class Divider extends GeneiousAction {

        public Divider() {
            super(new GeneiousActionOptions(""));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
}
