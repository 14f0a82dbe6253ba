package com.torvibex.GDI;

public final class GradientPanel extends Widget {

    int fillColor;
    int markerColor;
    private boolean vertical;
    private int accent;
    int fillWidth;
    int fillHeight;
    FrameDrawer strategy;
    int arcHeight;
    int arcWidth;

    /**
     * The painted area is fillWidth × fillHeight, which can differ from the widget size. Arc sizes
     * come from a RoundRectStyle and stay 0 for any other drawer.
     */
    public GradientPanel(Container parent, int posX, int posY, int width, int height, FrameDrawer strategy, int fillWidth, int fillHeight) {
        super(parent, posX, posY, width, height);
        fillColor = 0;
        markerColor = -1;
        vertical = false;
        arcHeight = 0;
        arcWidth = 0;
        this.strategy = strategy;
        this.fillWidth = fillWidth;
        this.fillHeight = fillHeight;
        if(strategy instanceof RoundRectStyle) {
            arcHeight = ((RoundRectStyle)strategy).arcHeight;
            arcWidth = ((RoundRectStyle)strategy).arcWidth;
        }

    }

    public final boolean paintContent() {
        synchronized(this) {
            // In vertical mode, the top half is drawn in fillColor and the bottom half in accent,
            // split at fillHeight >> 1.
            if(!vertical) {
                painter.fillRectArgb(0, 0, fillWidth, fillHeight, fillColor);
            } else {
                painter.setColor(fillColor);
                painter.fillRoundRectLower(0, 0, fillWidth, fillHeight >> 1, arcWidth, arcHeight);
                painter.setColor(accent);
                painter.fillRoundRectUpper(0, fillHeight >> 1, fillWidth, fillHeight >> 1, arcWidth, arcHeight);
            }
            // A markerColor of -1 means no outline frame.
            if(markerColor != -1) {
                painter.setColor(markerColor);
                strategy.drawFrame(painter, 0, 0, fillWidth - 1, fillHeight - 1);
            }
        }
        // Returning false makes Widget.paint skip children and tiling.
        return false;
    }

    public final void refresh(int unused) {
        synchronized(this) {}
    }

    public final void setMarkerColor(int color) {
        synchronized(this) {
            markerColor = color;
        }
    }

    /**
     * vertical picks the two-tone mode, color is the main fill colour, and lowerColor is the
     * lower-half colour.
     */
    public final void setStyle(boolean vertical, int i, int j, int color, int lowerColor, int j1, int k1) {
        synchronized(this) {
            fillColor = color;
            accent = lowerColor;
            this.vertical = vertical;
        }
    }
}
