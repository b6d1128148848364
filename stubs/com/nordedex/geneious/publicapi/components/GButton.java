/* Stand-in for the Geneious host: the host's JButton, which can be drawn small. */
package com.nordedex.geneious.publicapi.components;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.UIManager;

public class GButton extends JButton {

    public GButton(String text) {
        super(text);
    }

    public void setSmall(boolean small) {
        Font font = UIManager.getFont("Button.font");
        if (font != null) {
            setFont(small ? font.deriveFont(font.getSize2D() - 2) : font);
        }
    }
}
