/* Stand-in for the Geneious host: a small animated busy indicator. */
package com.nordedex.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

public class AnimatedIcon implements Icon {

    private static final int SIZE = 16;
    private static final int SPOKES = 8;
    private static final int FRAME_MILLIS = 100;

    private static final AnimatedIcon activityIcon = new AnimatedIcon();

    public static AnimatedIcon getActivityIcon() {
        return activityIcon;
    }

    /**
     * @return a component showing this icon, animated while it is displayed
     */
    public JComponent createComponent() {
        return new JLabel(this) {
            private final Timer timer = new Timer(FRAME_MILLIS, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    repaint();
                }
            });

            public void addNotify() {
                super.addNotify();
                timer.start();
            }

            public void removeNotify() {
                timer.stop();
                super.removeNotify();
            }
        };
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.translate(x + SIZE / 2.0, y + SIZE / 2.0);
        int lead = (int) ((System.currentTimeMillis() / FRAME_MILLIS) % SPOKES);
        for (int i = 0; i < SPOKES; i++) {
            int age = (lead - i + SPOKES) % SPOKES;
            g2.setColor(new Color(80, 80, 80, 255 - age * 28));
            double angle = 2 * Math.PI * i / SPOKES;
            g2.drawLine((int) Math.round(Math.cos(angle) * 3), (int) Math.round(Math.sin(angle) * 3),
                    (int) Math.round(Math.cos(angle) * 7), (int) Math.round(Math.sin(angle) * 7));
        }
        g2.dispose();
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }
}
