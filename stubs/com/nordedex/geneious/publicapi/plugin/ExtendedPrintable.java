/* Stand-in for the Geneious host: something the host can print. */
package com.nordedex.geneious.publicapi.plugin;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;

public abstract class ExtendedPrintable implements Printable {

    public static class Factory {

        private Factory() {
        }

        /**
         * @return a printable that prints the component on one page, scaled down to fit
         */
        public static ExtendedPrintable createExtendedPrintable(final JComponent component) {
            return new ExtendedPrintable() {
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
                    if (pageIndex > 0) {
                        return NO_SUCH_PAGE;
                    }
                    Graphics2D g = (Graphics2D) graphics;
                    g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
                    double scale = Math.min(1.0, Math.min(pageFormat.getImageableWidth() / Math.max(1, component.getWidth()),
                            pageFormat.getImageableHeight() / Math.max(1, component.getHeight())));
                    g.scale(scale, scale);
                    component.printAll(g);
                    return PAGE_EXISTS;
                }
            };
        }
    }
}
