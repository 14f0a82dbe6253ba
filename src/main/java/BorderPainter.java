/*
 * Outlines a box with a two-pixel border in one fixed colour and leaves its interior unpainted.
 */
import com.torvibex.GDI.FrameDrawer;
import com.torvibex.GDI.Painter;

public final class BorderPainter implements FrameDrawer {

    private int color;

    public BorderPainter(int color) {
        this.color = color;
    }

    public final void drawFrame(Painter painter, int x, int y, int width, int height) {
        painter.setColor(this.color);
        painter.drawRect(x, y, width, height);
        // The second rectangle, inset one pixel per side, thickens the border inward.
        painter.drawRect(x + 1, y + 1, width - 2, height - 2);
    }

    public final void fillFrame(Painter painter, int x, int y, int width, int height) {
    }
}
