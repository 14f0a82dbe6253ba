/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves; see DirectGraphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /**
     * Wraps a Graphics. A plain Graphics draws opaque, so the alpha byte is dropped.
     */
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void setARGBColor(int argbColor) {
                // Unlike Nokia's class, which draws with alpha, this stub masks the alpha off.
                graphics.setColor(argbColor & 0xFFFFFF);
            }
        };
    }
}
