/*
 * Base for drawable elements: each widget has its own Painter, registers with its parent on
 * construction, and keeps its position and size in the parent's coordinates. paint draws the
 * widget through paintContent and, when that returns true, draws each child that meets the current
 * bounds, clipped and translated to the child's origin. Repaint requests travel the other way
 * through repaintArea, shifted into each parent's coordinates.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget extends Container {

    protected Container parent;
    protected Painter painter;
    /**
     * Changed only through setState.
     */
    private byte state;
    private boolean tiled;
    private Image tileImage;

    public Widget(Container parent, int posX, int posY, int width, int height) {
        tiled = false;
        painter = new Painter();
        this.parent = parent;
        if(parent != null)
            parent.addChild(this);
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        state = 0;
    }

    public abstract boolean paintContent();

    public final void paint(Graphics g) {
        if(!enabled)
            return;
        if(g == null)
            return;
        painter.graphics = g;
        
        // Returning false from paintContent skips both the children and the tile overlay.
        if(paintContent()) {
		    for(int i = 0; i < children.size(); i++) {
		        Widget widget = (Widget)children.elementAt(i);
		        if(!bounds.intersects(widget.posX, widget.posY, widget.width, widget.height))
		            continue;
		        int clipX = g.getClipX();
		        int clipY = g.getClipY();
		        int clipWidth = g.getClipWidth();
		        int clipHeight = g.getClipHeight();
		        int posX = widget.getPosX();
		        int posY = widget.getPosY();
		        g.clipRect(posX, posY, widget.getWidth(), widget.getHeight());
		        g.translate(posX, posY);
		        // The dirty area is moved into the child's coordinates: parent bounds with left 50
		        // and a child at posX 20 give the child a left of 30.
		        widget.bounds.set(bounds.left - widget.posX, bounds.right - widget.posX, bounds.top - widget.posY,
		                bounds.bottom - widget.posY);
		        widget.paint(g);
		        g.translate(-posX, -posY);
		        // Clip and translation are restored so that the next child starts from the
		        // parent's state.
		        g.setClip(clipX, clipY, clipWidth, clipHeight);
		    }
		
		    if(tiled) {
		        // The loops run past width and height by one tile so a partly covered last cell is
		        // still filled.
		        for(int j = 0; j < height + 16; j += 16) {
		            for(int k = 0; k < width + 16; k += 16)
		                painter.drawImageUntranslated(tileImage, k, j, Graphics.TOP | Graphics.LEFT);
		
		        }
		
		    }
        }
    }

    public final void setTiled(boolean tiled, int color) {
        this.tiled = tiled;
        if(tiled) {
            int pixels[] = new int[257];
            for(int j = 0; j < pixels.length; j++)
                pixels[j] = color;

            // A 16×16 image reads 256 of these values, each the ARGB colour, with alpha kept.
            tileImage = Image.createRGBImage(pixels, 16, 16, true);
        }
    }

    /**
     * parent must not be null, because it is added to right away.
     */
    public final void setParent(Container parent) {
        if(this.parent != null)
            this.parent.removeChild(this);
        this.parent = parent;
        parent.addChild(this);
    }

    public final void update() {
        repaintArea(0, width, 0, height);
    }

    public final void repaintArea(int left, int right, int top, int bottom) {
        // Each level adds its own position: a widget at (10, 20) calling update with width 30 and
        // height 5 asks its parent to repaint 10..40 by 20..25; with no parent nothing happens.
        if(parent != null)
            parent.repaintArea(left + posX, right + posX, top + posY, bottom + posY);
    }

    public void setBounds(int posX, int posY, int width, int height) {
        this.posX = posX;
        this.posY = posY;      
        this.width = width;
        this.height = height;
    }

    public final byte getState() {
        return state;
    }

    public final void setState(byte state) {
        if(this.state == state)
            return;
        // A changed state removes and re-adds the widget in its parent; setting the same state
        // does nothing.
        this.state = state;
        if(parent != null) {
            parent.removeChild(this);
            parent.addChild(this);
        }
    }

    protected void onFocus(boolean focused) {}

    public final void attachChild(Widget w) {
        // Passed up to the parent; without a parent the widget is dropped.
        if(parent != null)
            parent.attachChild(w);
    }

    public final Container getContainer() {
        return parent;
    }
}
