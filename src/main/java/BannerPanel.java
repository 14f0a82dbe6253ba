/*
 * Draws a header row on a parent widget: two tinted bands, a truncated text line, an optional icon
 * at the right and two thin rule lines at the row's edges. The bands are static and built by the
 * first show, so all instances share them. Later show and refresh calls record the top band's
 * current container, and restoreBackground moves both bands back into it. refresh reuses this
 * instance's text field and image box, so show must run on it first.
 */
import com.torvibex.GDI.BitmapFont;
import com.torvibex.GDI.Container;
import com.torvibex.GDI.FontRegistry;
import com.torvibex.GDI.ImageBox;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;

import java.io.IOException;

public final class BannerPanel {
    protected static int margin = 9;
    protected static int rowHeight = 45;
    private ImageBox imageView;
    private static int textStyle;
    private TextPanel valueField;
    private static TextPanel topBand;
    private static TextPanel bottomBand;
    private static Container savedBackground;

    public final void show(Widget parent, String imagePath, String text, int inset, int rightInset) {
        BitmapFont font = FontRegistry.getMediumFont();
        if (topBand == null) {
            // With rowHeight 45 and margin 9, the top band runs from y 9 to 33 and the bottom
            // band from 32 to 54. The two overlap by one pixel and together fill the row.
            topBand = new TextPanel(null, 0, margin, parent.getWidth(), rowHeight / 2 + 1 + 1, "");
            topBand.setTopLineColor(0xD7D7D7);
            bottomBand = new TextPanel(null, 0, margin + rowHeight / 2 + 1, parent.getWidth(), rowHeight / 2, "");
            bottomBand.setTopLineColor(0xE9E9E9);
        } else {
            savedBackground = topBand.getContainer();
        }

        topBand.setParent(parent);
        topBand.setState((byte)1);
        bottomBand.setParent(parent);
        bottomBand.setState((byte)1);
        imageView = new ImageBox(parent, 0, 0, 36, 36);
        // The field is centered on margin + rowHeight / 2; with a 14 pixel line height that is y
        // 31 - 7 = 24. Its width leaves 36 pixels for the icon only when a path is given.
        this.valueField = new TextPanel(parent, inset, margin + rowHeight / 2 - font.getLineHeight() / 2, parent.getWidth() - inset - rightInset - (imagePath != null ? 36 : 0), font.getLineHeight(), text);
        this.valueField.setFont(font);
        // Truncation must come after setFont, so the text is measured with the medium font.
        this.valueField.setText(this.valueField.truncateText(this.valueField.getWidth()));
        this.valueField.setTextColor(textStyle);
        if (imagePath != null) {
            try {
                imageView.loadImage(imagePath);
                // The icon is right-aligned against rightInset, centered in the row, then shifted
                // 5 pixels down; a 36 pixel image lands at y 9 + 4 + 5 = 18.
                imageView.setBounds(parent.getWidth() - rightInset - imageView.getImageWidth(), margin + (rowHeight - imageView.getImageHeight()) / 2 + 5, imageView.getImageWidth(), imageView.getImageHeight());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With the default sizes these rules sit at y 53 and y 9, the row's bottom and top edges.
        new TextPanel(parent, 0, rowHeight + margin - 1, parent.getWidth(), 2, "").setTopLineColor(0x83AEC5);
        new TextPanel(parent, 0, margin, parent.getWidth(), 2, "").setTopLineColor(0x83AEC5);
        parent.update();
    }

    public final void refresh(MenuScreen screen, String imagePath, String text, int inset, int rightInset) {
        // Only the width is recomputed, from the given screen, so the field keeps the position
        // show gave it.
        this.valueField.setBounds(this.valueField.getPosX(), this.valueField.getPosY(), screen.getWidth() - inset - rightInset - (imagePath != null ? 36 : 0), this.valueField.getHeight());
        this.valueField.setText(text);
        this.valueField.setText(this.valueField.truncateText(this.valueField.getWidth()));
        // Only the top band is moved to the screen here; the bottom band keeps its parent.
        savedBackground = topBand.getContainer();
        topBand.setParent(screen);
        topBand.setState((byte)1);

        try {
            if (imagePath != null) imageView.loadImage(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static void restoreBackground() {
        topBand.setParent(savedBackground);
        topBand.setState((byte)1);
        bottomBand.setParent(savedBackground);
        bottomBand.setState((byte)1);
    }

    public static void drawBackground(Container container) {
        topBand.setParent(container);
        topBand.setState((byte)1);
        bottomBand.setParent(container);
        bottomBand.setState((byte)1);
    }
}
