/*
 * Shows a box with a centred title, a scrollable wrapped message and, for style 0, one "Ok" button
 * along the bottom. The constructor stores the settings and calls rebuild. rebuild throws away all
 * children and recreates the title panel, buttons and message panel from the current fields, so
 * setters that change text or layout take effect only after the next rebuild. paintContent draws
 * the optional two-tone fill, the header band and a rounded white border, then lets the children
 * paint on top.
 */
package com.torvibex.GDI;

import java.util.Vector;

public final class AlertDialog extends MenuScreen {

    private int gradientMode;
    private int borderColor;
    private int headerColor;
    private int dividerColor;
    private int topColor;
    private static String okLabel = "Ok";
    private int titleX;
    private int buttonHeight;
    private int buttonWidth;
    private TextPanel titleBar;
    private int titleHeight;
    private int bottomMargin;
    private int buttonGap;
    private Vector buttons;
    private WidgetHolder contentSlot;
    TextPanel content;
    private int style;
    private String message;
    private String title;
    private FrameDrawer frame;
    private FrameDrawer buttonFrame;
    private int arcHeight;
    private int arcWidth;

    public AlertDialog(Container parent,int posX,int posY,int width,int height,int style,String message, String title) {
        super(parent,posX,posY,width,height);
        // -1 turns off the two-tone background in paintContent; setGradient with any other mode
        // turns it on.
        gradientMode = -1;
        borderColor = 0xffffff;
        // This also starts as -1, so no header band is painted until setHeaderColor stores a
        // colour.
        headerColor = gradientMode;
        dividerColor = 0xAFAEAE;
        titleHeight = 33;
        bottomMargin = 10;
        buttonGap = 2;
        titleX = 0;
        buttonHeight = 25;
        
        this.style = style;
        this.message = message;
        this.title = title;
        frame = new RoundRectStyle(20, 20);
        buttonFrame = new RoundRectStyle(8, 8);
        // One third of the dialog width, e.g. 80 for a 240-pixel dialog.
        buttonWidth = width / 3;
        // The corner arcs are copied from the frame, so the background fills round their corners
        // the same way as the border.
        if(frame instanceof RoundRectStyle) {
            arcHeight = ((RoundRectStyle)frame).arcHeight;
            arcWidth = ((RoundRectStyle)frame).arcWidth;
        }
        rebuild();
    }

    public final boolean paintContent() {

        if(gradientMode != -1) {
            painter.setColor(topColor);
            // The top half uses topColor and the bottom half dividerColor; each half is height >>
            // 1 tall, so a height of 201 gives two halves of 100.
            painter.fillRoundRectLower(0, 0, width, height >> 1, arcWidth, arcHeight);
            painter.setColor(dividerColor);
            painter.fillRoundRectUpper(0, height >> 1, width, height >> 1, arcWidth, arcHeight);
        }
        if(headerColor != -1) {
            painter.setColor(headerColor);
            painter.fillRoundRectLower(0, 0, width, titleHeight, arcWidth, arcHeight);
        }
        painter.setColor(0xffffff);
        frame.drawFrame(painter, 0, 0, width - 1, height - 1);
        // Returning true makes Widget.paint draw the children over this background.
        return true;
    }

    /**
     * mode is only compared with -1, so passing -1 turns the gradient off again.
     */
    public final void setGradient(int top, int bottom, int mode) {
        gradientMode = mode;
        dividerColor = bottom;
        topColor = top;
    }

    /**
     * Only stores the string. The shown panels pick it up when rebuild is called.
     */
    public final void setTitle(String text) {
        title = text;
    }

    /**
     * Like setTitle, the new text reaches the message panel only on the next rebuild.
     */
    public final void setMessage(String text) {
        message = text;
    }

    public final void setHeaderColor(int top, int bottom) {
        headerColor = top;
    }

    public final void setContentItem(Startable listener) {
        content.setListener(listener);  
    }

    public final void rebuild() {
        // Fresh vectors drop every earlier child and button; the TextPanel constructors below
        // register themselves in the new children list.
        children = new Vector();
        buttons = new Vector();
        // The title row is never shorter than one line of the default font.
        if(titleHeight < FontRegistry.getDefaultFont().getLineHeight())
            titleHeight = FontRegistry.getDefaultFont().getLineHeight();
        // The title is centred vertically in the title row: titleHeight 33 with a 15-pixel line
        // gives y = 16 - 7 = 9.
        titleBar = new TextPanel(this, titleX, titleHeight / 2 - FontRegistry.getDefaultFont().getLineHeight() / 2, width - 1, FontRegistry.getDefaultFont().getLineHeight(), title);
        titleBar.setFont(FontRegistry.getDefaultFont());
        titleBar.setHorizontalCenter(true);
        titleBar.setTextColor(borderColor);
        MenuItem menuitem;
        // Only style 0 adds a button; any other style leaves buttons empty, and the message then
        // fills the rest of the dialog.
        switch(style) {

        default:
            break;

        case 0:
            menuitem = new MenuItem(okLabel);
            menuitem.width = buttonWidth;
            menuitem.height = painter.getFont().getLineHeight();
            menuitem.setHorizontalCenter(true);
            menuitem.setEnabled(true);
            menuitem.setState((byte)-2);
            menuitem.setTopLineColor(0xffffff);
            buttons.addElement(menuitem);
            break;
        }
        // Buttons form a centred row: with width 240, buttonWidth 80 and gap 2, one button gets
        // posX (240 - 82) / 2 = 79, and posY = height - 25 - 10.
        for(int i = 0; i < buttons.size(); i++) {
            menuitem = (MenuItem)buttons.elementAt(i);
            menuitem.height = buttonHeight;
            menuitem.posX = (width - buttons.size() * (buttonWidth + buttonGap)) / 2 + i * (buttonWidth + buttonGap);
            menuitem.posY = height - menuitem.height - bottomMargin;
			addItem(new WidgetHolder(menuitem, false));
			menuitem.setBackgroundEffect(buttonFrame);
			menuitem.setTopLineColor(-1);
			menuitem.setUnfocusedStyle(0xdbeffe, 0xffffff);
        }


        // With a button present, the message height leaves room for it: height 200 gives 200 - 33
        // - 3 - 25 - 10 = 129 pixels.
        if(buttons.size() == 0)
            content = new TextPanel(this, 1, titleHeight + 1, width - 2, height - titleHeight, message);
        else
            content = new TextPanel(this, 1, titleHeight + 2, width - 2, height - titleHeight - 3 - ((MenuItem) buttons.elementAt(0)).height - bottomMargin, message);
        content.setHorizontalCenter(true);
        content.setScrollable(true);
        content.setWrapping(true);
        content.setTextColor(borderColor);
        // WidgetHolder removes the panel from this dialog's child list and clears its parent
        // before addItem takes it.
        contentSlot = new WidgetHolder(content, true);
        addItem(contentSlot);
        update();
    }

    /**
     * Returns false for every key, the same value EditField returns after it has handled a key.
     */
    protected final boolean handleKeyPress(int keyCode,int gameAction) {
         return false;
    }

    protected final boolean handleKeyRelease(int keyCode,int gameAction) {
        return false;
    }

    /**
     * On gaining focus the message panel is selected, so keys reach the scrolling text and not the
     * button.
     */
    protected final void onFocus(boolean focused) {
        if(focused) {
            select(contentSlot);
        }
    }
}
