/* Stand-in for the Geneious host: measuring text. */
package com.nordedex.utilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TextSizeUtilities {

    private TextSizeUtilities() {
    }

    /**
     * @param graphics the graphics the text is drawn with, or null when there are none yet
     * @return the width and height of the text in the given font
     */
    public static Dimension getTextSize(String text, Font font, Graphics2D graphics) {
        Graphics2D g = graphics;
        if (g == null) {
            g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        }
        FontMetrics metrics = g.getFontMetrics(font);
        Dimension size = new Dimension(metrics.stringWidth(text), metrics.getHeight());
        if (graphics == null) {
            g.dispose();
        }
        return size;
    }
}
