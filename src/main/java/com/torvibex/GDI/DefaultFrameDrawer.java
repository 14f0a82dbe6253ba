/*
 * Implements FrameDrawer with plain rectangles: drawFrame outlines the given area and fillFrame
 * fills it through the Painter.
 */
package com.torvibex.GDI;

public final class DefaultFrameDrawer implements FrameDrawer {

    public final void drawFrame(Painter painter, int posX, int posY, int width, int height) {
        painter.drawRect(posX, posY, width, height);
    }

    public final void fillFrame(Painter painter, int posX, int posY, int width, int height) {
        painter.fillRect(posX, posY, width, height);
    }
}
