package com.torvibex.GDI;

public final class GradientPanel extends Widget {

    int fillColor;
    int markerColor;
    private boolean vertical;
    private int accent;
    int width2;
    int height2;
    FrameDrawer strategy;
    int colorTop;
    int colorBottom;

    /**
     * The painted area is msgWidth × msgHeight, which can differ from the widget size. Arc sizes
     * come from a RoundRectStyle and stay 0 for any other drawer.
     */
    public GradientPanel(Container widget, int posX, int posY, int deviceWidth, int deviceHeight, FrameDrawer strategy, int msgWidth, int msgHeight) {
        super(widget, posX, posY, deviceWidth, deviceHeight);
        fillColor = 0;
        markerColor = -1;
        vertical = false;
        colorTop = 0;
        colorBottom = 0;
        this.strategy = strategy;
        width2 = msgWidth;
        height2 = msgHeight;
        if(strategy instanceof RoundRectStyle) {
            colorTop = ((RoundRectStyle)strategy).arcHeight;
            colorBottom = ((RoundRectStyle)strategy).arcWidth;
        }

    }

    public final boolean paintContent() {
        synchronized(this) {
            // In vertical mode, the top half is drawn in fillColor and the bottom half in accent,
            // split at height2 >> 1.
            if(!vertical) {
                painter.fillRectArgb(0, 0, width2, height2, fillColor);
            } else {
                painter.setColor(fillColor);
                painter.fillRoundRectLower(0, 0, width2, height2 >> 1, colorBottom, colorTop);
                painter.setColor(accent);
                painter.fillRoundRectUpper(0, height2 >> 1, width2, height2 >> 1, colorBottom, colorTop);
            }
            // A markerColor of -1 means no outline frame.
            if(markerColor != -1) {
                painter.setColor(markerColor);
                strategy.drawFrame(painter, 0, 0, width2 - 1, height2 - 1);
            }
        }
        // Returning false makes Widget.paint skip children and tiling.
        return false;
    }

    public final void refresh(int i) {
        synchronized(this) {}
    }

    public final void setMarkerColor(int i) {
        synchronized(this) {
            markerColor = i;
        }
    }

    /**
     * flag picks the two-tone mode, k is the main fill colour, and i1 is the lower-half colour.
     */
    public final void setStyle(boolean flag, int i, int j, int k,int i1, int j1, int k1) {
        synchronized(this) {
            fillColor = k;
            accent = i1;
            vertical = flag;
        }
    }
}
