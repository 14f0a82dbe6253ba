/*
 * Pops up a list of MenuItem children with numbered labels, a rounded background and keypad
 * navigation. items and enabledFlags are parallel vectors: addItem appends to both, so one index
 * names the same entry in each. layoutItems gives every item the tallest height and widest width,
 * stacks them between top and bottom margins of cornerRadius, then resizes the menu. Resizing
 * rebuilds the corner images when useCorners is set. The menu starts disabled; gaining focus
 * enables it and selects the first item, after which digit keys fire items directly and UP and
 * DOWN move the selection.
 */
package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu extends Widget {
    private int color = 0x0;
    private Image topImage;
    private Image bottomImage;
    private boolean useCorners = false;
    private int disabledColor = 0x564663;
    private int selectedIndex;
    private boolean showNumbers = true;
    Vector items;
    Vector enabledFlags;
    protected MenuItem headerItem;
    /**
     * Static, so every menu shares one radius; it is also the top and bottom margin used by
     * layoutItems.
     */
    protected static int cornerRadius = 10;
    /**
     * layoutItems widens items to this width when the widest item is narrower.
     */
    protected int minimumWidth = 70;

    public ItemMenu() {
        // initialize to be an empty rectangle
        super(null, 0, 0, 0, 0);
        // Stays disabled until onFocus(true) enables it.
        setEnabled(false);
        items = new Vector();
        enabledFlags = new Vector();
    }

    public final boolean paintContent() {
        // Uses the prebuilt corner images only when useCorners is set and the Nokia DirectGraphics
        // class is absent. With height 60 and radius 10, the bottom image is drawn at y 50 and the
        // middle fill covers y 10 to 50.
        if (useCorners && !DeviceCheck.hasDirectGraphics) {
            painter.drawImageUntranslated(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            painter.drawImageUntranslated(bottomImage, 0, height - cornerRadius, Graphics.TOP | Graphics.LEFT);
            painter.fillRectArgb(0, cornerRadius, width, height - 2 * (cornerRadius), this.color);
        } else {
            painter.setColor(this.color);
            painter.fillRoundRectAlpha(0, 0, width - 1, height - 1, cornerRadius, cornerRadius);
        }

        return true;
    }

    public final void addItem(MenuItem item) {
        // Detaches the item from any earlier container before it is reparented here.
        if (item.parent != null) {
            item.parent.removeChild(item);
        }
        item.setParent(this);
        this.items.addElement(item);
        this.enabledFlags.addElement(Boolean.TRUE);
        item.setSingleLine();
        if (showNumbers) {
            // Seven leading spaces leave room for the number panel; two trailing spaces pad the
            // right side.
            item.setLabel("       " + item.getLabel() + "  ");
            // The number is 1-based: it uses the size after the append, so the third item added
            // shows "3", drawn at x = cornerRadius and as wide as that digit string.
            TextPanel number = new TextPanel(item, 0, 0, 0, 0, String.valueOf(items.size()));
            number.setBounds(cornerRadius, 0, painter.getFont().stringWidth(String.valueOf(items.size())), item.height);
        }
    }

    public final void setX(int x) {
        // Goes through the overriding setBounds, so corner images are rebuilt for the unchanged
        // size.
        setBounds(x, posY, width, height);
    }
    
    private void buildCornerImages(){
        Image image = Image.createImage(width, cornerRadius);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        // The round rect is twice as tall as the image, so only its rounded top half falls inside
        // it.
        graphics.fillRoundRect(0, 0, width, 2 * cornerRadius, cornerRadius, cornerRadius);

        int[] array = new int[width * cornerRadius];
        image.getRGB(array, 0, width, 0, 0, width, cornerRadius);
        for (int i = 0; i < array.length; i++) {
            // A new mutable image starts opaque white. Pixels still white lie outside the arc and
            // become transparent; all others take color.
            if (array[i] != 0xffffffff) {
                array[i] = color;
            } else {
                array[i] = 0x00000000;
            }
        }
        topImage = Image.createRGBImage(array, width, cornerRadius, true);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < cornerRadius; j++) {
                // Mirrors rows for the bottom image. A pair is swapped when the visited pixel is
                // nonzero; in each column transparent pixels lie above opaque ones, so each column
                // ends up flipped.
                if (array[j * width + i] != 0) {
                    int rgb = array[j * width + i];
                    array[j * width + i] = array[(cornerRadius - j - 1) * width + i];
                    array[(cornerRadius - j - 1) * width + i] = rgb;
                }
            }
        }
        this.bottomImage = Image.createRGBImage(array, width, cornerRadius, true);
    }

    public final void setItemEnabled(MenuItem item, boolean enabled) {
        // Items not in this menu are ignored.
        if (items.indexOf(item) == -1) {
            return;
        }
        enabledFlags.setElementAt(new Boolean(enabled), items.indexOf(item));
        if (!enabled) {

            item.itemColor = disabledColor;
        } else {
            // On enabling, the item copies the itemColor of the last enabled entry, which may be
            // the item itself.
            for (int i = 0; i < items.size(); i++) {
                if (enabledFlags.elementAt(i).equals(Boolean.TRUE)) {
                    item.itemColor = ((MenuItem) items.elementAt(i)).itemColor;
                }
            }
        }
        // Reapplies the unfocused colors so the new itemColor shows.
        item.onFocusChanged(false);
    }

    public final void setCornerColor(int color, boolean useCorners) {
        this.color = color;
        this.useCorners = useCorners;
        
        if(useCorners){
            // The images use the current width; later setBounds calls rebuild them.
            buildCornerImages();
        }
        
    }

    public final void setFont(BitmapFont font) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = ((MenuItem) items.elementAt(i));
            // Updates each item's font and its number panel, which is its first TextPanel child.
            item.painter.setFont(font);

            if (item.children.size() > 0 && item.children.elementAt(0) instanceof TextPanel) {
                ((TextPanel) item.children.elementAt(0)).setFont(font);
            }
        }
        // headerItem is dereferenced here, so it must be set before this call.
        headerItem.layoutSubMenu();
        layoutItems();
    }

    public final void setItemsStyle(int textColor) {
        for (int i = 0; i < items.size(); i++) {
            ((MenuItem) items.elementAt(i)).setItemTextColor(textColor);
        }
    }

    /**
     * For three items 14 high and 50, 80 and 60 wide, with radius 10: itemWidth is 80, items sit
     * at y 11, 25 and 39 with width 79, and the menu becomes 81 by 62.
     */
    public final void layoutItems() {

        if (this.items.size() > 0) {
            int itemHeight = ((Widget) (items.elementAt(0))).getHeight();
            int itemWidth = ((Widget) (items.elementAt(0))).getWidth();

            for (int i = 1; i < items.size(); i++) {
                if (((Widget) (items.elementAt(i))).getHeight() > itemHeight) {
                    itemHeight = ((Widget) (items.elementAt(i))).getHeight();
                }
                if (((Widget) (items.elementAt(i))).getWidth() > itemWidth) {
                    itemWidth = ((Widget) (items.elementAt(i))).getWidth();
                }

            }

            if (minimumWidth > itemWidth) {
                itemWidth = minimumWidth;
            }

            ((MenuItem) items.elementAt(0)).setBounds(1, cornerRadius + 1, itemWidth - 1, itemHeight);

            for (int i = 1; i < items.size(); i++) {
                ((MenuItem) items.elementAt(i)).setBounds(1, cornerRadius + 1 + i * itemHeight, itemWidth - 1, itemHeight);
            }
            // Keeps the position and only resizes.
            setBounds(this.posX, this.posY, itemWidth + 1, itemHeight * items.size() + 2 * cornerRadius);
        }
    }

    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if(useCorners){
            buildCornerImages();
        }
    }

    public final void setItemListener(SelectionListener listener) {
        for (int i = 0; i < items.size(); i++) {
            ((MenuItem) items.elementAt(i)).setSelectListener(listener);
        }
    }

    public final void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            ((MenuItem) items.elementAt(i)).layoutSubMenu();
        }
    }

    protected final boolean handleKeyRelease(int keyCode, int gameKey) {
        // A release is handled exactly like a press.
        return handleKeyPress(keyCode, gameKey);
    }

    protected final boolean handleKeyPress(int keyCode, int gameKey) {
        switch (keyCode) {
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                if (this.showNumbers) {
                    // keyCode minus KEY_NUM1 maps key '1' to index 0. The item must exist and be
                    // enabled; otherwise control drops to the gameKey switch.
                    if (this.items.size() > keyCode - Canvas.KEY_NUM1 && enabledFlags.elementAt(keyCode - Canvas.KEY_NUM1).equals(Boolean.TRUE)) {
                        ((MenuItem) items.elementAt(keyCode - Canvas.KEY_NUM1)).handleKeyPress(0, Canvas.FIRE);
                        // The item's FIRE handling hides this menu, so the parent is repainted
                        // below and just above it.
                        this.parent.repaintArea(0, parent.width, posY - 1, parent.height);
                        return false;
                    }
                }

        }
        switch (gameKey) {
            case Canvas.UP:
                // Scans upwards from the item above, wrapping from -1 to the last item, and skips
                // disabled entries, once round the menu at most.
                for (int i = selectedIndex - 1, n = 0; n < items.size(); i--, n++) {
                    if (i == -1) {
                        i = items.size() - 1;
                    }
                    if (!enabledFlags.elementAt(i).equals(Boolean.TRUE)) {
                        continue;
                    }
                    // The previous item is captured before selectedIndex changes, so both the old
                    // and new item get update() to redraw their focus state.
                    Widget previous = (Widget) items.elementAt(selectedIndex);
                    selectedIndex = i;
                    attachChild(((MenuItem) (items.elementAt(selectedIndex))));
                    previous.update();
                    ((MenuItem) items.elementAt(selectedIndex)).update();
                    break;
                }
                // With four items, 0 selected and 3 disabled, i wraps to 3, skips it and selects
                // 2.
                return false;
            case Canvas.DOWN:
                // Scans downwards from the item below, wrapping to index 0, and skips disabled
                // entries, once round the menu at most.
                for (int i = selectedIndex + 1, n = 0; n < items.size(); i++, n++) {
                    // With three items and 2 selected, i reaches 3 and wraps to select 0.
                    if (i == items.size()) {
                        i = 0;
                    }

                    if (!enabledFlags.elementAt(i).equals(Boolean.TRUE)) {
                        continue;
                    }
                    Widget previous = (Widget) items.elementAt(selectedIndex);
                    selectedIndex = i;
                    attachChild(((MenuItem) (items.elementAt(selectedIndex))));
                    previous.update();
                    ((MenuItem) items.elementAt(selectedIndex)).update();
                    break;
                }
                return false;
            default:
                return true;

        }
    }

    protected final void onFocus(boolean hasFocus) {
        if (hasFocus) {
            setEnabled(true);
            if (items.size() > 0) {
                // Selects index 0 without checking its enabled flag.
                attachChild(((MenuItem) (items.elementAt(0))));
                selectedIndex = 0;
            }
            this.update();
        }
    }
}
