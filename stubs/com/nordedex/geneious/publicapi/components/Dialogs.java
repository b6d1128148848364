/* Stand-in for the Geneious host: message dialogs, printed instead where there is no display. */
package com.nordedex.geneious.publicapi.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Dialogs {

    private Dialogs() {
    }

    public enum DialogIcon {
        INFORMATION(JOptionPane.INFORMATION_MESSAGE);

        private final int messageType;

        DialogIcon(int messageType) {
            this.messageType = messageType;
        }
    }

    public static class DialogOptions {
        private final String[] buttons;
        private final String title;
        private final Component owner;
        private final DialogIcon icon;

        public DialogOptions(String[] buttons, String title, Component owner, DialogIcon icon) {
            this.buttons = buttons;
            this.title = title;
            this.owner = owner;
            this.icon = icon;
        }
    }

    private static String html(String message) {
        return message.startsWith("<html>") ? message : "<html>" + message + "</html>";
    }

    public static void showMessageDialog(String message, String title) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(title + ": " + message);
            return;
        }
        JOptionPane.showMessageDialog(null, html(message), title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows the message with a check box; once the user ticks it, the dialog for this key is not shown again.
     *
     * @return the button chosen, the first button when the dialog is no longer shown, or null if closed
     */
    public static Object showDialogWithDontShowAgain(DialogOptions options, String message, String key, String checkboxText) {
        Preferences preferences = Preferences.userNodeForPackage(Dialogs.class).node("dontShowAgain");
        if (preferences.getBoolean(key, false)) {
            return options.buttons[0];
        }
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(options.title + ": " + message);
            return options.buttons[0];
        }
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.add(new JLabel(html(message)), BorderLayout.CENTER);
        JCheckBox dontShowAgain = new JCheckBox(checkboxText);
        panel.add(dontShowAgain, BorderLayout.SOUTH);
        int choice = JOptionPane.showOptionDialog(options.owner, panel, options.title, JOptionPane.DEFAULT_OPTION,
                options.icon.messageType, null, options.buttons, options.buttons[0]);
        if (dontShowAgain.isSelected()) {
            preferences.putBoolean(key, true);
        }
        return choice < 0 ? null : options.buttons[choice];
    }
}
