/*
 * Shows one string from a list inside an EditField, with two triangle arrows at the right; LEFT
 * and RIGHT step through the list, and the chosen string is written with setText. The selection is
 * held in selectedIndex, and key presses change it through setSelectedIndex, which updates the
 * text and tells the listener. Focus does nothing here, so no caret blinks and no text is
 * highlighted.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;

import java.util.Vector;

public final class OptionPicker extends EditField{

	private int selectedIndex = 0;
	/**
	 * Field initializers run after EditField's constructor, so this copies the background colour
	 * already set there.
	 */
	private int background = backColor;
	private int unselectedColor = 0;
	private int arrowGap = 3;
	private int arrowSize;
	private int padding = 2;
	private int selectedColor = 0x00bebebe;
	private Vector items;

	public OptionPicker(Container parent,int posX,int posY,int width,int height, Vector list) {
		super(parent,posX,posY, width,height,"");
		running = false;
		// Rounded up to an even size: height 21 with border 1 gives 17, then 18.
		arrowSize = height - borderWidth * 4;
		if(arrowSize % 2 != 0){
			arrowSize++;
		}
		// The arrow box and the gaps are taken out of the text width, so the text stops short of
		// the arrows.
		textWidthLimit -= arrowSize + padding + arrowGap + horizontalPad;
        setItems(list);
	}

    public final void setItems(Vector list) {
        // null is ignored; a non-null list must have at least one element, since the first is
        // shown at once without notifying the listener.
        if(list != null) {
            this.items = list;
            setText((String) list.elementAt(0));
            selectedIndex = 0;
        }
    }

    public final int getSelectedIndex() {
		return selectedIndex;
	}

    public final void updateLayout(boolean layoutChanged) {
        super.updateLayout(layoutChanged);
		arrowSize = height - borderWidth * 4;
        if(arrowSize % 2 != 0){
            arrowSize++;
        }
        update();
    }

    public final boolean paintContent() {
    	super.paintContent();
    	painter.setColor(background); //background of the arrow box
    	painter.fillRect(width - arrowSize - padding, borderWidth,
    	                 arrowSize,arrowSize - borderWidth);
        // The left arrow takes selectedColor while the first item is chosen, and the right arrow
        // does the same while the last item is chosen.
        if(selectedIndex == 0){
        	painter.setColor(selectedColor);
        }
        else{
        	painter.setColor(unselectedColor);
        }
        int triangleLeft = width - arrowSize-padding;
        triangleLeft -= arrowGap; //draw first arrow
        // edgeSize is half the arrow box less one, e.g. 8 for 18; the first triangle has its tip
        // at the left, and the second, shifted by arrowGap, has its tip at the right.
        int edgeSize = (int)(arrowSize * 0.5)-1;
        painter.fillTriangle(triangleLeft, edgeSize + borderWidth+1,
        		             edgeSize + triangleLeft, borderWidth+1,
        		             edgeSize + triangleLeft, 2*edgeSize + borderWidth+1);
        if(selectedIndex == items.size()-1){
        	painter.setColor(selectedColor);
        }
        else{
        	painter.setColor(unselectedColor);
        }
        triangleLeft += arrowGap; //draw second arrow
        painter.fillTriangle(triangleLeft+2*edgeSize, edgeSize + borderWidth+1,
        		             edgeSize + triangleLeft, borderWidth+1,
        		             edgeSize + triangleLeft, 2*edgeSize + borderWidth+1);
    	return true;
    }

    public final void setSelectedIndex(int index) {
		// An out-of-range index is ignored; a valid one notifies the listener even if it equals
		// the current index.
		if(index >= items.size() || index < 0){
			return;
		}
		selectedIndex = index;
		setText((String)items.elementAt(index));
		if(listener != null){
			listener.onItemSelected(this);
		}
	}

    public final Vector getItems() {
        return items;
    }

    /**
     * The key-code switch falls
     * through to the game-action switch for every other code. Only an actual change of selection
     * returns false; every other key returns true.
     */
    protected final synchronized boolean handleKeyPress(int keyCode, int gameAction) {
        switch(keyCode) {
            case -7:
            case -6:
                return true;
            default:

        switch(gameAction) {
            case Canvas.UP:
            case Canvas.DOWN:
                return true;
            case Canvas.LEFT:
                if(selectedIndex > 0) {
                    setSelectedIndex(selectedIndex - 1);
                    update();
                    return false;
                }
                return true;
            // FIRE reports onItemCancelled to the listener and leaves the selection as it is.
            case Canvas.FIRE:
                if (listener != null)
                    listener.onItemCancelled(this);
                return true;
            case Canvas.RIGHT:
                if(selectedIndex < items.size()-1) {
                    setSelectedIndex(selectedIndex + 1);
                    update();
                    return false;
                }
                return true;
        }

            return true;
        }
    }

    /**
     * Empty, so EditField's blink thread and whole-text highlight are never started.
     */
    protected final void onFocus(boolean focused) {}
}
