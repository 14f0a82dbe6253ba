package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Text panel can display a text on two ways:
 * - simple way wherein text is displayed as is and word wrapping does not occour
 * - wrapping way, wherein word-wrapped text is displayed with the use of a scroll bar
 * 
 * Text panels can be customized just a bit, by setting color of the top line, changing the top right panel color
 * or changing the word-wrap character (default is space)
 */
public class TextPanel extends Widget {

    protected StringBuffer text;
    private boolean wrap = false;
    boolean verticalCenter = false;
    boolean horizontalCenter = false;
    protected Startable listener;
    private int topLineColor = -1;
    /**
     * Frame color, with -1 meaning none. When set, text is also shifted 1 px right and the text
     * width loses 1 px.
     */
    private int frameColor = -1;
    private char wordSeparator = ' ';
    private int textColor = 0;
    Vector lines = new Vector();    // must not be null, because of setText() used in constructor
    private ScrollIndicator scrollBar;
    /**
     * Index of the first drawn line. visibleLines is the count drawn in full.
     */
    private int firstLine = 0;
    private int visibleLines = 0;
    private FrameDrawer frameDrawer = new DefaultFrameDrawer();

    public TextPanel(Container parent, int x, int y, int w, int h, String text) {
        super(parent, x, y, w, h);
        setText(text);
    }

    public boolean paintContent() {
        // Shares the lock with setText, so lines is not rebuilt while being painted.
        synchronized(this) {
            // Fill the top line colour.
            if (topLineColor != -1) {
                painter.setColor(topLineColor);

                frameDrawer.fillFrame(painter, 0, 0, width - (scrollBar != null ? ScrollIndicator.getArrowWidth() : 0), height - 1);
            }

            // Draw the frame.
            // One is taken off the width so the last vertical line is not drawn outside the panel.
            if (frameColor != -1) {
                painter.setColor(frameColor);

                frameDrawer.drawFrame(painter, 0, 0, width - 1 - (scrollBar != null ? ScrollIndicator.getArrowWidth() : 0), height - 1);
            }

            // The text must fit between the edges: its width less the scroll arrow and the frame
            // line must stay above 0.
            int textWidth = width - (wrap ? ScrollIndicator.getArrowWidth() : 0) - (frameColor != -1 ? 1 : 0);

            if (textWidth <= 0) {
                return false;
            }

            // Set the text colour before drawing.
            painter.setColor(textColor);

            if (text != null) {
                // Draws visibleLines lines plus one partial line when it exists. For example,
                // firstLine 2, visibleLines 3 and 10 lines draw 2..5, while 5 lines draw 2..4.
                for (int i = firstLine; i < visibleLines + firstLine + (i < lines.size() ? 1 : 0); i++) {
                    if (horizontalCenter) {
                        // With verticalCenter, y starts from the panel middle minus half of the
                        // whole text height and adds i line heights.
                        painter.drawString((String) lines.elementAt(i), (textWidth / 2) - (painter.getFont().stringWidth((String) lines.elementAt(i)) / 2) + (frameColor == -1 ? 0 : 1), verticalCenter ? (height / 2) - getTextHeight() / 2 + i * painter.getFont().getLineHeight() : (i - firstLine) * painter.getFont().getLineHeight());
                    } else {
                        painter.drawString((String) lines.elementAt(i), frameColor == -1 ? 0 : 1, verticalCenter ? (height / 2) - getTextHeight() / 2 + i * painter.getFont().getLineHeight() : (i - firstLine) * painter.getFont().getLineHeight());
                    }
                }
            }

            return true;
        }
    }

    /**
     * Returns the whole text when it fits or maxWidth <= 0. Otherwise the prefix grows until "..."
     * plus the prefix exceeds maxWidth, then loses one character.
     */
    public final String truncateText(int maxWidth) {
        if (maxWidth > 0) {
            if (painter.getFont().stringWidth(text.toString()) > maxWidth) {
                int idx = 0;
                String tmp = text.toString();

                while (painter.getFont().stringWidth("..." + tmp.substring(0, idx)) <= maxWidth) {
                    idx++;

                    if (idx == tmp.length()) {
                        break;
                    }
                }
                idx = Math.max(idx - 1, 0);
                return text.toString().substring(0, idx) + "...";
            }
        }
        return text.toString();
    }

    /**
     * Resizes the panel to exactly one line of the current text and resets scrolling to that line.
     */
    public final void setSingleLine() {
        setBounds(posX, posY, painter.getFont().stringWidth(text.toString()), painter.getFont().getLineHeight());

        lines.setSize(0);
        lines.addElement(text.toString());
        firstLine = 0;
        visibleLines = 1;
    }

    public void setFont(BitmapFont font) {
        painter.setFont(font);
        setText(text.toString());
    }

    public final void setTopLineColor(int color) {
        topLineColor = color;
    }

    public final void setScrollable(boolean scrollable) {
        if (scrollable && scrollBar == null) {
            verticalCenter = scrollable;
        }
    }

    public final void setWrapping(boolean wrap) {
        this.wrap = wrap;
        setText(text.toString());
    }

    public final void setWordSeparator(char wordSeparator) {
        this.wordSeparator = wordSeparator;
    }

    public final int getTextHeight() {
        return painter.getFont().getLineHeight() * lines.size();
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    public void setText(String text) {
        synchronized(this) {
            // Null leaves the previous text and lines untouched.
            if (text == null) {
                return;
            }


            // Drop the previous lines.
            if (this.lines != null) {
                lines.setSize(0);
            }

            if (this.text == null) {
                this.text = new StringBuffer();
            }

            this.text.setLength(0);
            this.text.append(text);

            String textToAdd = this.text.toString();

            // Number of characters that fit on one line, counted from 0.
            int numChars = 0;

            // Length of the text already added.
            int textAddedLength = 0;

            // The text must fit between the edges: its width less the scroll arrow and the frame
            // line must stay above 0.
            int textWidth = width - (wrap ? ScrollIndicator.getArrowWidth() : 0) - (frameColor != -1 ? 1 : 0);

            // There is no room for text, so the whole text is kept as a single unsplit line.
            if (textWidth <= 0) {
                lines.addElement(this.text.toString());
                return;
            }

            firstLine = 0;
            while (true) {
                // The remaining text changes on every pass, so it is measured again.
                if (painter.getFont().stringWidth(textToAdd) <= textWidth) {
                    // The rest fits on one line, so it is not split further.
                    lines.addElement(textToAdd);

                    // Wrapped text taller than the panel gets a scroll bar.
                    if (wrap && lines.size() > 2 && lines.size() * painter.getFont().getLineHeight() > height) {

                        // Replace any old scroll bar with a new one.
                        if (scrollBar != null) {
                            removeChild(scrollBar);
                        }

                        scrollBar = new ScrollIndicator(this, 0);

                        updateVisibleLines();

                        // For example, height 60 and 10 lines of 12 px give a thumb ratio of
                        // 60/120 = 0.5.
                        double ratio = (double) height / (lines.size() * painter.getFont().getLineHeight());
                        scrollBar.setThumbRatio(ratio);

                        verticalCenter = false;
                    } else {
                        // A scroll bar left from a longer text goes with it.
                        if (scrollBar != null) {
                            removeChild(scrollBar);
                            scrollBar = null;
                        }
                        // All lines are visible.
                        visibleLines = lines.size();
                    }
                    break;
                }

                // The remainder is wider than textWidth here, so this stops before running past
                // its end. The decrement below then leaves the longest prefix strictly narrower
                // than textWidth, or one character where even that one is too wide.
                while (painter.getFont().stringWidth(textToAdd.substring(0, numChars)) < textWidth) {
                    numChars++;
                }

                // Not even one character fits.
                if (numChars == 0) {
                    return;
                }

                if (numChars > 1) {
                    numChars--;
                }

                boolean addSpace = false;

                // A separator in the slice means the line ends before the last word.
                if (textToAdd.substring(0, numChars).indexOf(wordSeparator) != -1) {
                    if (numChars <= 0) {
                        return;
                    }

                    // Break at the last separator.
                    numChars = numChars - (textToAdd.substring(0, numChars).length() - textToAdd.substring(0, numChars).lastIndexOf(wordSeparator));

                    if (wordSeparator == ' ') {
                        // Only a space separator is skipped. Any other separator starts the next
                        // line.
                        addSpace = true;
                    }
                }

                // Add the line, cut at the separator when there is one.
                lines.addElement(textToAdd.substring(0, numChars));
                textAddedLength += textToAdd.substring(0, numChars).length() + (addSpace ? 1 : 0);
                // The offset is always taken from the full text, so skipped separators and added
                // lines stay in step.
                textToAdd = this.text.toString().substring(textAddedLength);
                numChars = 0;
            }
        }

        // After rebuilding, the thumb returns to the top. The early returns above skip this,
        // update() and listener.stop().
        if (scrollBar != null) {
            scrollBar.setScrollPosition(0);
        }

        update();

        if (listener != null) {
            listener.stop();
        }
    }

    public final void setHorizontalCenter(boolean value) {
        horizontalCenter = value;
    }

    /**
     * Called only when the lines exceed the height, so the break is always reached. Otherwise
     * visibleLines would keep its old value.
     */
    protected final void updateVisibleLines() {
        int i = 0;

        // Count the lines that fit in the panel height.
        while (i < lines.size()) {
            i++;

            if (i * painter.getFont().getLineHeight() > height) {
                i--;
                visibleLines = i;
                break;
            }
        }
    }

    public final void setListener(Startable listener) {
        this.listener = listener;
    }

    public final String getText() {
        return text.toString();
    }

    public void setBounds(int posX, int posY, int width, int height) {
        super.setBounds(posX, posY, width, height);
    }

    /**
     * UP and DOWN scroll only when wrapping with a scroll bar. The thumb position is
     * firstLine*height/scrollMax. For example, height 60, 10 lines and 5 visible give scrollMax 5,
     * and firstLine 2 gives 24.
     */
    protected synchronized boolean handleKeyPress(int keyPressed, int gameAction) {
        switch (keyPressed) {
            case -7:
            case -6:
                return true;
            default:
                switch (gameAction) {
                    case Canvas.UP://scroll up.
                        if (!wrap || scrollBar == null) {
                            break;
                        }
                        firstLine--;
                        //firstVisibleTextLineOnScreen*heightOfTheContentPanel/Max scroll means: take the first visible text line on screen and multiply it by the height of the content panel
                        //to know where the position of the thumb is on the screen.
                        int scrollMax = lines.size() - visibleLines;
                        int position = (firstLine * height) / scrollMax;
                        scrollBar.setScrollPosition(position);
                        // Stepping above line 0 gives a negative position, so everything is
                        // clamped back to the top.
                        if (position < 0) {
                            firstLine = 0;
                            scrollBar.setScrollPosition(0);
                            update();

                            return false;
                        }
                        update();
                        return false;
                    case Canvas.DOWN://scroll down.              
                        if (!wrap || scrollBar == null) {
                            break;
                        }
                        firstLine++;
                        //firstVisibleTextLineOnScreen*heightOfTheContentPanel/Max scroll means: take the first visible text line on screen and multiply it by the height of the content panel
                        //to know where the position of the thumb is on the screen.
                        scrollMax = lines.size() - visibleLines;
                        position = (firstLine * height) / scrollMax;
                        scrollBar.setScrollPosition(position);
                        // Reaching firstLine == scrollMax gives position == height. This clamps to
                        // the last page and puts the thumb at height-1.
                        if (position >= height) {
                            firstLine = lines.size() - visibleLines;
                            scrollBar.setScrollPosition(height - 1);
                            update();

                            return true;
                        }
                        update();
                        return false;
                    // FIRE notifies the listener. Any other action falls through to return true.
                    case Canvas.FIRE:
                        if (listener != null) {
                            listener.start();
                        }
                        return false;
                }
        }
        return true;
    }

    protected final boolean handleKeyRelease(int keyReleased, int gameAction) {
        return handleKeyPress(keyReleased, gameAction);
    }
}
