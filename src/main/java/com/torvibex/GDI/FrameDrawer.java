/*
 * A strategy for outlining and filling a rectangular area on a Painter.
 */
package com.torvibex.GDI;

public interface FrameDrawer {

    void drawFrame(Painter painter, int posX, int posY, int width, int height);

    void fillFrame(Painter painter, int posX, int posY, int width, int height);
}
