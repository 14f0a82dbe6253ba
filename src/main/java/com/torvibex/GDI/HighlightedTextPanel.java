/*
 * A text panel that, once onFocus(true) has set its flag, underlines each of its lines after the
 * inherited painting, and calls start() on its listener, if one is set, when the FIRE action
 * arrives.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;

public final class HighlightedTextPanel extends TextPanel {

    private boolean highlighted = false;
    private int linkColor = 0xFF;

    public HighlightedTextPanel(Container parent, int x, int y, int w, int h, String text) {
        super(parent, x, y, w, h, text);
        setTextColor(linkColor);
    }

    public final boolean paintContent() {
        super.paintContent();

        if (highlighted) {
            // i counts lines from 1 so that it also gives the line's y offset; i - 1 indexes the
            // line itself.
            for (int i = 1; i <= lines.size(); i++) {

                int len = painter.getFont().stringWidth((String) lines.elementAt(i - 1));
                if (!horizontalCenter) {
                    painter.drawLine(0, painter.getFont().getLineHeight() * i - 1, len, painter.getFont().getLineHeight() * i - 1);
                } else {
                    // Centered lines are underlined from width/2 - len/2 to width/2 + len/2; for
                    // width 100 and len 31 that is 35 to 65.
                    painter.drawLine(width / 2 - len / 2, painter.getFont().getLineHeight() * i - 1, width / 2 + len / 2, painter.getFont().getLineHeight() * i - 1);
                }
            }
        }
        return false;
    }

    protected final synchronized boolean handleKeyPress(int keyPressed, int gameAction) {
        // Keys -6 and -7, and every game action except FIRE, return true; FIRE returns false.
        switch (keyPressed) {
            case -7:
            case -6:
                return true;
            default:
                switch (gameAction) {
                    case Canvas.FIRE:
                        if (listener != null) {
                            listener.start();
                        }
                        break;
                    default:
                        return true;
                }
        }
        return false;
    }

    public final void setFont(BitmapFont font) {
        painter.setFont(font);
        setText(text.toString());
        onFocus(highlighted);
        update();
    }

    protected final void onFocus(boolean b) {
        highlighted = b;
    }
}
