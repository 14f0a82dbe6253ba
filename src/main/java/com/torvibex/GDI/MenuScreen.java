/*
 * Keeps an ordered list of WidgetHolder items and moves a selection cursor among those whose
 * autoFocus flag is set, driven by UP and DOWN game actions. select() stores the item, fits the
 * cursor widget around the item's bounds and attaches the item's widget, then notifies the scroll
 * listener. When the menu's parent is a ScrollBar, focusNext and focusPrevious also scroll it,
 * using maxHeight as the bottom edge of the visible area. focused holds the first auto-focusable
 * item and is recomputed when items are added or the focused one is removed.
 */
package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class MenuScreen extends Widget {

    protected Vector items;
    private boolean wrapAround = false;
    private WidgetHolder focused;
    private FrameDrawer cursorDrawer;
    /**
     * Maximum y coordinate - used for menus inside scroll bars, scrolling of which is triggered on MenuScreen bottom bound
     */
    protected int maxHeight = -1;
    private Handler scrollListener;
    /**
     * Static, so setBorderWidth changes the cursor margin for every menu at its next select().
     */
    private static int borderWidth = 1;
    /**
     * Null until an auto-focusable item is added, and again after removing the selected item
     * leaves nothing else to select.
     */
    WidgetHolder selected;
    /**
     * A child widget that only draws the frame around the selection; it stays disabled until the
     * first select().
     */
    Widget cursor;

    public MenuScreen(Container parent, int x, int y, int w, int h) {
        super(parent, x, y, w, h);

        items = new Vector();

        // cursorDrawer is read at paint time, so assigning it after this block, or later through
        // setCursorDrawer, takes effect.
        cursor = new Widget(this, 0, 0, 0, 0) {
            public final boolean paintContent() {
                cursorDrawer.drawFrame(painter, 0, 0, width - 1, height - 1);
                return false;
            }
        };

        cursor.painter.setColor(0x00000000);

        cursorDrawer = new DefaultFrameDrawer();

        cursor.enabled = false;
        cursor.setState((byte) 2);
    }

    public static void setBorderWidth(int width) {
        borderWidth = width;
    }

    public final void refresh() {
        if (selected != null) {
            attachChild(selected.getWidget());
        }

        if (scrollListener != null) {
            scrollListener.handle(selected);
        }
    }

    public final void setCursorDrawer(FrameDrawer cursorDrawer) {
        this.cursorDrawer = cursorDrawer;
    }

    public final WidgetHolder getFocused() {
        return focused;
    }

    public final void setScrollListener(Handler listener) {
        scrollListener = listener;
    }

    public final void setCursorEnabled(boolean enabled) {
        cursor.setEnabled(enabled);
    }

    public boolean paintContent() {
        return true;
    }

    public final WidgetHolder focusNext() {
        // indexOf gives -1 when nothing is selected, so the search then starts at item 0.
        int itemIndex = items.indexOf(selected);

        // try to select next item..
        for (int i = itemIndex + 1; i < items.size(); i++) {
            WidgetHolder curr = (WidgetHolder) items.elementAt(i);

            if (curr.autoFocus) {
                select(curr);

                // Scrolls down when the newly selected item ends below the scroll bar's view.
                if (selected.getWidget().getPosY() + selected.getWidget().getHeight() + getPosY() > maxHeight && parent instanceof ScrollBar) {
                    ScrollBar sb = (ScrollBar) parent;
                    sb.scrollDown();
                }
                return selected;
            }
        }

        // Nothing found; with wrap-around on, the search goes round the ends.
        if (wrapAround) {
            // Search again from the start of the list.
            for (int i = 0; i < itemIndex; i++) {
                WidgetHolder curr = (WidgetHolder) items.elementAt(i);

                if (curr.autoFocus) {
                    select(curr);
                    return selected;
                }
            }
        } else if (parent instanceof ScrollBar) // or the parent is a scroll bar
        {
            ScrollBar sb = (ScrollBar) parent;
            sb.scrollDown();

            if (maxHeight != -1) {
                if ((selected != null) && (selected.getWidget().getPosY() + getPosY() >= 0) && (selected.getWidget().getPosY() + selected.getWidget().getHeight() + getPosY() <= maxHeight)) {
                    refresh();
                }
            }
        }
        // Null means no new item was selected.
        return null;
    }

    public final WidgetHolder focusPrevious() {
        // With nothing selected itemIndex is -1, so the first loop does not run and the wrap loop
        // scans the whole list from the end.
        int itemIndex = items.indexOf(selected);

        // try to select previous item..
        for (int i = itemIndex - 1; i >= 0; i--) {
            WidgetHolder curr = (WidgetHolder) items.elementAt(i);

            if (curr.autoFocus) {
                select(curr);

                // Scrolls up when the newly selected item starts above the view.
                if (selected.getWidget().getPosY() + getPosY() < 0 && parent instanceof ScrollBar) {
                    ((ScrollBar) parent).scrollUp();
                }
                return selected;
            }
        }

        // Nothing found; with wrap-around on, the search goes round the ends.
        if (wrapAround) {
            // Search again from the end of the list.
            for (int i = items.size() - 1; i > itemIndex; i--) {
                WidgetHolder curr = (WidgetHolder) items.elementAt(i);

                if (curr.autoFocus) {
                    select(curr);
                    return selected;
                }
            }
        } else if (parent instanceof ScrollBar) // or the parent is a scroll bar
        {
            ScrollBar sb = (ScrollBar) parent;
            sb.scrollUp();

            if (maxHeight != -1) {
                // When the selection is absent or outside 0 to maxHeight, the menu itself is
                // attached instead of the item's widget.
                if ((selected == null) || (selected.getWidget().getPosY() + getPosY() < 0) || (selected.getWidget().getPosY() + selected.getWidget().getHeight() + getPosY() > maxHeight)) {
                    attachChild(this);
                } else {
                    refresh();
                }
            }
        }
        return null;
    }

    private void updateFocus() {
        // Picks the first auto-focusable item; if there is none, focused keeps its current value.
        for (int i = 0; i < items.size(); ++i) {
            WidgetHolder curr = (WidgetHolder) items.elementAt(i);

            if (curr.autoFocus) {
                focused = (WidgetHolder) items.elementAt(i);
                break;
            }
        }
    }

    protected final void select(WidgetHolder item) {
        selected = item;

        //highlight the selected item.
        cursor.setEnabled(false);
        // The cursor is updated once while disabled at its old bounds and once enabled at the new
        // ones.
        cursor.update();
        // For an item at (10, 20) sized 50x12 with borderWidth 1, the cursor is placed at (9, 19)
        // sized 52x14.
        cursor.setBounds(item.widget.posX - borderWidth, item.widget.posY - borderWidth, item.widget.width + 2 * borderWidth, item.widget.height + 2 * borderWidth);
        cursor.setEnabled(true);
        cursor.update();

        attachChild(selected.widget);

        if (scrollListener != null) {
            scrollListener.handle(selected);
        }
    }

    public final void addItem(WidgetHolder item) {
        item.widget.parent = this;
        addChild(item.widget);
        items.addElement(item);

        // Only the first auto-focusable item added becomes the selection; later ones wait for key
        // moves.
        if (selected == null && item.autoFocus) {
            select(item);
        }
        updateFocus();
    }

    public final void removeItem(WidgetHolder item) {
        // Removing the selected item first tries focusNext; if that finds nothing, the cursor is
        // hidden and the selection cleared.
        if (selected == item) {
            if (null == focusNext()) {
                cursor.enabled = false;
                selected = null;
                attachChild(this);
            }
        }
        items.removeElement(item);
        // focused is cleared before updateFocus so that a list with no auto-focusable item leaves
        // it null.
        if (focused == item) {
            focused = null;
            updateFocus();
        }
        children.removeElement(item.widget);
        item.widget.parent = null;
    }

    /**
     * Keys -6 and -7 and the RIGHT action return at once; UP and DOWN move the selection; every
     * path returns true.
     */
    protected boolean handleKeyPress(int keyPressed, int gameAction) {
        switch (keyPressed) {
            case -7:
            case -6:
                return true;
            default:
                switch (gameAction) {
                    case Canvas.RIGHT:
                        return true;
                    case Canvas.UP:
                        {
                            focusPrevious();
                            break;
                        }
                    case Canvas.DOWN:
                        {
                            focusNext();
                            break;
                        }
                }
        }
        return true;
    }

    protected boolean handleKeyRelease(int keyReleased, int gameAction) {
        // A release goes through the same handling, so releasing UP or DOWN also moves the
        // selection.
        return handleKeyPress(keyReleased, gameAction);
    }

    protected void onFocus(boolean focused) {
        // On gaining focus the listener gets null, then the selection is refreshed if the menu has
        // no maxHeight (-1) or the item lies wholly between 0 and maxHeight.
        if (focused) {
            if (scrollListener != null) {
                scrollListener.handle(null);
            }

            if (selected != null) {
                if (maxHeight == -1 || (selected.getWidget().getPosY() + getPosY() >= 0 && selected.getWidget().getPosY() + selected.getWidget().getHeight() + getPosY() <= maxHeight)) {
                    refresh();
                }
            }
        }
    }
}
