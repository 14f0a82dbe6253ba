package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Vertical list of WidgetHolder items. The cursor widget draws a frame around the selected item.
 */
public class MenuScreen extends Widget {

    protected Vector items;
    private boolean wrapAround = false;
    private WidgetHolder focused;
    private FrameDrawer listener;
    /**
     * Maximum y coordinate - used for menus inside scroll bars, scrolling of which is triggered on MenuScreen bottom bound
     */
    protected int maxHeight = -1;
    private Handler scrollListener;
    /**
     * Static, so it is shared by every menu. The cursor extends this many pixels beyond the item
     * on each side.
     */
    private static int borderWidth = 1;
    WidgetHolder selected;
    Widget cursor;

    public MenuScreen(Container window, int x, int y, int w, int h) {
        super(window, x, y, w, h);

        items = new Vector();

        // listener is read at paint time, so assigning it after this block, or later through
        // setListener, takes effect.
        cursor = new Widget(this, 0, 0, 0, 0) {
            public final boolean paintContent() {
                listener.drawFrame(painter, 0, 0, width - 1, height - 1);
                return false;
            }
        };

        cursor.painter.setColor(0x00000000);

        listener = new DefaultFrameDrawer();

        // The cursor stays hidden until the first select().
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

    public final void setListener(FrameDrawer listener) {
        this.listener = listener;
    }

    public final WidgetHolder getFocused() {
        return focused;
    }

    public final void setScrollListener(Handler listener) {
        scrollListener = listener;
    }

    public final void setEnabled2(boolean prefs) {
        cursor.setEnabled(prefs);
    }

    public boolean paintContent() {
        return true;
    }

    /**
     * If nothing is selected, indexOf gives -1 and the forward search starts at item 0. Returns
     * the newly selected item, or null.
     */
    public final WidgetHolder focusNext() {
        int itemIndex = items.indexOf(selected);

        // try to select next item..
        for (int i = itemIndex + 1; i < items.size(); i++) {
            WidgetHolder curr = (WidgetHolder) items.elementAt(i);

            if (curr.autoFocus) {
                select(curr);

                // upewnienie... sprawdza, czy aktualnie zaznaczony obiekt nie jest poza scroll-barem (no musi byæ nieraz)
                if (selected.getWidget().getPosY() + selected.getWidget().getHeight() + getPosY() > maxHeight && parent instanceof ScrollBar) {
                    ScrollBar sb = (ScrollBar) parent;
                    sb.scrollDown();
                }
                return selected;
            }
        }

        // nie da³o rady? ok, jeœli w³¹czone jest kupwienie...
        if (wrapAround) {
            // sprawd¿ od razu od pocz¹tku listy obiektów
            for (int i = 0; i < itemIndex; i++) {
                WidgetHolder curr = (WidgetHolder) items.elementAt(i);

                if (curr.autoFocus) {
                    select(curr);
                    return selected;
                }
            }
        } else if (parent instanceof ScrollBar) // mo¿e jednak jest parentem scroll-bar??
        {
            ScrollBar sb = (ScrollBar) parent;
            // With no further focusable item, the parent is scrolled instead. The selection is
            // refreshed only if it is still fully inside 0..maxHeight.
            sb.scrollDown();

            if (maxHeight != -1) {
                if ((selected != null) && (selected.getWidget().getPosY() + getPosY() >= 0) && (selected.getWidget().getPosY() + selected.getWidget().getHeight() + getPosY() <= maxHeight)) {
                    refresh();
                }
            }
        }
        return null;
    }

    /**
     * Mirror of focusNext. With no selection, the backward loop does not run and the wrap loop
     * scans every item.
     */
    public final WidgetHolder focusPrevious() {
        int itemIndex = items.indexOf(selected);

        // try to select previous item..
        for (int i = itemIndex - 1; i >= 0; i--) {
            WidgetHolder curr = (WidgetHolder) items.elementAt(i);

            if (curr.autoFocus) {
                select(curr);

                // upewnienie...
                if (selected.getWidget().getPosY() + getPosY() < 0 && parent instanceof ScrollBar) {
                    ((ScrollBar) parent).scrollUp();
                }
                return selected;
            }
        }

        // nie da³o rady? ok, jeœli w³¹czone jest kupwienie...
        if (wrapAround) {
            // sprawdzimy to drzwi b¹d umieszczone od koñca listy!
            for (int i = items.size() - 1; i > itemIndex; i--) {
                WidgetHolder curr = (WidgetHolder) items.elementAt(i);

                if (curr.autoFocus) {
                    select(curr);
                    return selected;
                }
            }
        } else if (parent instanceof ScrollBar) // mo¿e jednak jest parentem scroll-bar??
        {
            ScrollBar sb = (ScrollBar) parent;
            sb.scrollUp();

            if (maxHeight != -1) {
                if ((selected == null) || (selected.getWidget().getPosY() + getPosY() < 0) || (selected.getWidget().getPosY() + selected.getWidget().getHeight() + getPosY() > maxHeight)) {
                    // The selected item is outside the visible range, so the menu itself is
                    // attached instead.
                    attachChild(this);
                } else {
                    refresh();
                }
            }
        }
        return null;
    }

    /**
     * focused becomes the first autoFocus item. It is left unchanged when there is none.
     */
    private void updateFocus() {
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
        // Disable and repaint before moving, so the frame is cleared at the old place. It is then
        // drawn at the new bounds.
        cursor.update();
        // For example, an item at (10,20) sized 50x12 with border 1 gives cursor bounds (9,19)
        // sized 52x14.
        cursor.setBounds2(item.widget.posX - borderWidth, item.widget.posY - borderWidth, item.widget.width + 2 * borderWidth, item.widget.height + 2 * borderWidth);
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

        // The first autoFocus item added becomes the selection.
        if (selected == null && item.autoFocus) {
            select(item);
        }
        updateFocus();
    }

    public final void removeItem(WidgetHolder item) {
        // The selection moves forward before removal. If there is no next item, the cursor is
        // hidden and the menu itself is attached.
        if (selected == item) {
            if (null == focusNext()) {
                cursor.enabled = false;
                selected = null;
                attachChild(this);
            }
        }
        items.removeElement(item);
        if (focused == item) {
            focused = null;
            updateFocus();
        }
        children.removeElement(item.widget);
        item.widget.parent = null;
    }

    /**
     * Key codes -6 and -7 and RIGHT are consumed without action. UP and DOWN move the focus. Every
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
        return handleKeyPress(keyReleased, gameAction);
    }

    protected void onFocus(boolean b) {
        if (b) {
            if (scrollListener != null) {
                scrollListener.handle(null);
            }

            if (selected != null) {
                // Refresh only when there is no bound or the selected item lies fully inside it.
                if (maxHeight == -1 || (selected.getWidget().getPosY() + getPosY() >= 0 && selected.getWidget().getPosY() + selected.getWidget().getHeight() + getPosY() <= maxHeight)) {
                    refresh();
                }
            }
        }
    }

    static FrameDrawer getListener(MenuScreen ms) {
        return ms.listener;
    }
}
