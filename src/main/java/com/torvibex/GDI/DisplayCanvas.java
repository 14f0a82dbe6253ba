/*
 * Adapts one lcdui Canvas to this widget Container. An anonymous Canvas subclass forwards the
 * platform's paint and key callbacks into this object's children and its focused field. update and
 * repaintArea ask the platform for repaints, which come back through paint. The focus is a single
 * widget that only attachChild changes, with onFocus calls to the old and new holders.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Root of the widget tree. It owns the lcdui Canvas, paints its children into the area the canvas
 * is asked to repaint, and passes keys to the focused widget. A key handler that returns true has
 * not handled the key, so it goes on to the container above, up to this root. Presses go to
 * handleKeyPress, repeats to handleKeyRelease and releases to handleAction.
 */
public final class DisplayCanvas extends Container {

    private final Display display;
    private final Canvas canvas;
    /**
     * Null when unbuffered. Otherwise it is created once, at the canvas size read in the
     * constructor, and never resized.
     */
    private Image buffer;
    /**
     * Null until something takes the focus. The key loops stop at once on null, so keys are
     * dropped until then.
     */
    private Widget focused;

    /**
     * fullScreen hides the phone's command area, so the soft keys reach the widgets. buffered
     * paints into an off-screen image first.
     */
    public DisplayCanvas(Display display, boolean fullScreen, boolean buffered) {
        this.display = display;
        canvas = new Canvas() {
            protected void paint(Graphics g) {
                if (buffer == null) {
                    paintChildren(g);
                } else {
                    // The buffer gets the same clip as the screen, so only the dirty area is
                    // redrawn into it. Pixels outside it keep their last contents, and g's own
                    // clip limits what drawImage copies.
                    Graphics bg = buffer.getGraphics();
                    bg.setClip(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
                    paintChildren(bg);
                    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            }

            protected void keyPressed(int keyCode) {
                // Walks up the containers until a handler returns false or getContainer returns
                // null, as this root does.
                Container c = focused;
                int action = gameAction(keyCode);
                while (c != null && c.handleKeyPress(keyCode, action))
                    c = c.getContainer();
            }

            protected void keyRepeated(int keyCode) {
                Container c = focused;
                int action = gameAction(keyCode);
                while (c != null && c.handleKeyRelease(keyCode, action))
                    c = c.getContainer();
            }

            protected void keyReleased(int keyCode) {
                Container c = focused;
                // Releases are passed on without a game action, unlike presses and repeats.
                while (c != null && c.handleAction(keyCode))
                    c = c.getContainer();
            }

            // Soft keys have no game action; some phones throw for them.
            private int gameAction(int keyCode) {
                try {
                    return getGameAction(keyCode);
                } catch (IllegalArgumentException e) {
                    return 0;
                }
            }
        };
        canvas.setFullScreenMode(fullScreen);
        // The size is read after setFullScreenMode, so it matches the mode chosen.
        width = canvas.getWidth();
        height = canvas.getHeight();
        if (buffered)
            buffer = Image.createImage(width, height);
    }

    /**
     * Each child is clipped to its own rectangle and drawn in its own coordinates, with the dirty
     * area shifted into them, as Widget.paint does for its children.
     */
    private void paintChildren(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Container bounds take left, right, top and bottom, not x, y, width and height.
        bounds.set(clipX, clipX + clipWidth, clipY, clipY + clipHeight);
        for (int i = 0; i < children.size(); i++) {
            Widget w = (Widget) children.elementAt(i);
            // Children entirely outside the dirty area are not painted.
            if (!bounds.intersects(w.posX, w.posY, w.width, w.height))
                continue;
            g.clipRect(w.posX, w.posY, w.width, w.height);
            g.translate(w.posX, w.posY);
            // Example: a clip spanning x 0..240 and y 100..200, with a child at (0, 80), gives the
            // child bounds x 0..240 and y 20..120.
            w.bounds.set(bounds.left - w.posX, bounds.right - w.posX, bounds.top - w.posY, bounds.bottom - w.posY);
            w.paint(g);
            g.translate(-w.posX, -w.posY);
            // clipRect only narrows the clip, so the original clip is restored before the next
            // child.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public final Container getContainer() {
        return null;
    }

    public final void update() {
        canvas.repaint();
    }

    public final void repaintArea(int left, int right, int top, int bottom) {
        // Converts edges to x, y, width and height. Left 10, right 50, top 20 and bottom 30 become
        // repaint(10, 20, 40, 10).
        canvas.repaint(left, top, right - left, bottom - top);
    }

    /**
     * Moves the focus: the old widget hears onFocus(false), then the new one onFocus(true), which may
     * pass the focus on to one of its own children.
     */
    public final void attachChild(Widget child) {
        // Refocusing the current widget sends no focus calls.
        if (child == focused)
            return;
        Widget old = focused;
        focused = child;
        if (old != null)
            old.onFocus(false);
        if (child != null)
            child.onFocus(true);
    }

    public final void setFocus(Widget widget) {
        attachChild(widget);
    }

    /**
     * Takes the given screen off the display; the screen shown in its place is the one the caller
     * enables and attaches next.
     */
    public final void setCurrent(Widget screen) {
        removeChild(screen);
        update();
    }

    public final void show() {
        // Puts this canvas on the display; until then nothing it paints is seen.
        display.setCurrent(canvas);
    }
}
