/*
 * Edits a single line of numeric text typed on the phone keypad: digits insert at the cursor, '*'
 * adds a decimal point or toggles a leading minus sign, '#' deletes, and LEFT/RIGHT move the
 * cursor. The full string lives in text, and scrollOffset is the index of its first shown
 * character. updateVisible recomputes visibleText (the part that fits textWidthLimit) and
 * cursorPixelX from these, so every change to text, cursorPos or scrollOffset is followed by
 * updateVisible. Focus sets selecting, which highlights the whole text so the next key replaces
 * it, and starts a thread that blinks the caret while running is true.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;

public class EditField extends Widget implements Runnable {

    protected StringBuffer text;
    /**
     * -1 means no length limit; setText and insertChar check it.
     */
    protected int maxLength;
    protected long blinkDelay;
    /**
     * The pixels left for text inside the padding and borders: width 100 gives 100 - 12 - 2 = 86.
     */
    protected int textWidthLimit;
    protected boolean running;
    /**
     * Set when handleAction sees '*'; the delayed '*' thread does nothing if this is true by the
     * time it wakes.
     */
    protected boolean longPressed;
    /**
     * These record whether the last '*' press inserted a '0' and a '.', so the delayed thread
     * removes exactly those.
     */
    protected boolean zeroAdded;
    protected boolean dotAdded;
    protected int borderColor;
    protected int backColor;
    protected int textColor;
    protected int focusColor;
    protected int selectedTextColor;
    protected int borderWidth;
    protected int caretColor;
    protected int verticalPad;
    protected int horizontalPad;
    protected StringBuffer visibleText;
    protected int visibleWidth;
    protected int fontHeight;
    /**
     * True while the whole text is highlighted; the next digit or '*' then replaces the text
     * instead of inserting.
     */
    protected boolean selecting;
    /**
     * Index into text, from 0 to text.length(); it must not drop below scrollOffset, because
     * updateVisible measures the text from scrollOffset up to here.
     */
    protected int cursorPos;
    protected int cursorPixelX;
    private boolean cursorVisible;
    /**
     * Index in text of the first character shown.
     */
    int scrollOffset;
    /**
     * The blink thread keeps running only while it is the thread stored here.
     */
    protected Thread cursorThread;
    protected MenuListener listener;

    public EditField(Container parent,int x,int y,int width,int height,String text) { 
        super(parent,x,y,width,height);
        maxLength = -1;
        blinkDelay = 800L;
        running = false;
        longPressed = false;
        zeroAdded = false;
        dotAdded = false;
        borderColor = 0;
        backColor = 0xFFFDFF;
        textColor = 0;
        focusColor = 0x0000FF;
        selectedTextColor = 0xFFFFFF;
        borderWidth = 1;
        caretColor = textColor;
        verticalPad = 1;
        horizontalPad = 6;
        visibleText = new StringBuffer();
        selecting = false;
        cursorPos = 0;
        cursorPixelX = 0;
        cursorVisible = false;
        scrollOffset = 0;
        this.text = new StringBuffer(text);
        textWidthLimit = this.width - 2 * horizontalPad - borderWidth * 2;
        fontHeight = painter.getFont().getLineHeight();
        updateVisible();
    }

    protected final void updateVisible() {
        synchronized(this) {
            // Characters are added from scrollOffset until the string grows wider than
            // textWidthLimit, then the overflowing one is removed; with a limit of 86 and 10-pixel
            // digits, eight fit and the ninth is dropped.
            visibleText.setLength(0);
            for(int i = scrollOffset; i < text.length(); i++)
            {
                visibleText.append(text.charAt(i));
                if(painter.getFont().stringWidth(visibleText.toString()) > textWidthLimit)
                {
                    visibleText.setLength(visibleText.length() - 1);
                    break;
                }
            }

            visibleWidth = painter.getFont().stringWidth(visibleText.toString());
            // The caret's offset in pixels from the first shown character; substring needs
            // scrollOffset <= cursorPos <= text.length().
            cursorPixelX = painter.getFont().stringWidth(text.toString().substring(scrollOffset, cursorPos));
        }
    }

    public final void setListener(MenuListener listener)
    {
        this.listener = listener;
    }

    public void updateLayout(boolean layoutChanged) {
        // The height becomes one font line plus vertical padding and border on both sides, e.g. 14
        // + 2 + 2 = 18.
        if(layoutChanged)
            setBounds(posX, posY, getWidth(), painter.getFont().getLineHeight() + 2 * verticalPad + 2 * borderWidth);    
    }

    public boolean paintContent() {
        synchronized(this) {
            painter.setColor(backColor);
            painter.fillRect(0, 0, width - 1, height - 1);
            
            painter.setColor(borderColor);
            painter.drawRect(0, 0, width - 1, height - 1); 

            // The highlight spans only the width of the shown text.
            if(selecting)
            {
                painter.setColor(focusColor);
                painter.fillRect(borderWidth + horizontalPad, borderWidth, visibleWidth, fontHeight + verticalPad + horizontalPad);
            }

            if(selecting)
                painter.setColor(selectedTextColor);
            else
                painter.setColor(textColor);

		    painter.drawString(visibleText.toString(), horizontalPad + borderWidth,height / 2 - fontHeight / 2);  
		    // The caret is drawn only while the blink thread runs and is in its visible phase.
		    if(isRunning() && cursorVisible)
		    {
		        painter.setColor(caretColor);
		        painter.drawLine(horizontalPad + cursorPixelX, height - verticalPad - fontHeight, horizontalPad + cursorPixelX, height - verticalPad);
		    }
        }
        return true;
    }

    public final void setTextColor(int textColor)
    {
        synchronized(this) {
            this.textColor = textColor;
        }
    }
        
    public final String getText() {
        synchronized(this) {
            return text.toString();
        }
    }

    public final void setMaxLength(int length)
    {
        synchronized(this) {
            maxLength = length;
            // Cursor and scroll are clamped to the shorter text so that updateVisible stays in
            // range.
            if(text.length() > length) {
                text.setLength(length);
                cursorPos = Math.min(cursorPos, length);
                scrollOffset = Math.min(scrollOffset, length);
            }
        }
        updateVisible();
    }

    public final void setText(String text) 
    {
        synchronized(this) {
            this.text.setLength(0);
            if(maxLength != -1 && text.length() > maxLength)
                this.text.append(text.substring(0, maxLength));
            else
                this.text.append(text);
            // The cursor always returns to the start, so callers that want it elsewhere save it
            // first, as the '*' threads do.
            cursorPos = 0;
            scrollOffset = 0;
            updateVisible();
            selecting = false;
        }
    }

    public final boolean insertChar(char c) {
        synchronized(this) {
            // At the limit nothing changes, false is returned and the listener is not told.
            if(maxLength >= 0 && text.length() >= maxLength)
                return false;
            text.insert(cursorPos++, c);
            // Scrolls forward until the text from scrollOffset to the new cursor fits the width,
            // which keeps the caret in view.
            for(; scrollOffset < text.length() - 1 && painter.getFont().substringWidth(text.toString(), scrollOffset, cursorPos - scrollOffset) > textWidthLimit; scrollOffset++)
                ;
        }
        updateVisible();
        if(listener != null)
            listener.onItemSelected(this);
        return true;
    }

    public final void setCursorPos(int pos)
    {
        synchronized(this) {
            // The caret is hidden while the position changes; pos is not range-checked.
            cursorVisible = false;
            cursorPos = pos;
            updateVisible();
            cursorVisible = true;
        } 
    }

    public final void deleteChar() {
        synchronized(this) {
            if(cursorPos == 0)
                return;
            text.deleteCharAt(cursorPos - 1);
            cursorPos--;
            // After a deletion, scrolls back while the part before the cursor still fits, then one
            // step forward if that went too far, so the view fills with earlier characters.
            while(scrollOffset > 0 && painter.getFont().substringWidth(text.toString(), scrollOffset, cursorPos - scrollOffset) < textWidthLimit) {
                scrollOffset--;
            }
            if(painter.getFont().substringWidth(text.toString(), scrollOffset, cursorPos - scrollOffset) > textWidthLimit)
                scrollOffset++;
            updateVisible();
        }
    }

	/**
	 * Marks a '*' long press, which cancels the sign toggle still pending from that press.
	 */
	protected final boolean handleAction(int keyCode) {
    	if(keyCode == Canvas.KEY_STAR) {
		    longPressed = true;
        }
		return false;
	}

    protected synchronized boolean handleKeyPress(int keyCode, int gameAction) {
        switch(keyCode)
        {
            default:
                break;

            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
            case Canvas.KEY_STAR:
                // Canvas number and star key codes equal their character codes, so the cast yields
                // '0' to '9' or '*'.
                final char c = (char)keyCode;
                zeroAdded = false;
                dotAdded = false;
                // '*' inserts "0."; after a delay, unless longPressed was set meanwhile,
                // that insertion is undone and a leading minus sign is toggled instead
                if(selecting)
                {
                	setText(""); 
                    if(keyCode != Canvas.KEY_STAR) {
                        insertChar(c);
                    } else {
                        if(insertChar('0'))
                            zeroAdded = true;
                        if(insertChar('.'))
                            dotAdded = true;
                        longPressed = false;
                        // Worked case while selecting: the text is cleared and becomes "0." with
                        // the cursor at 2. If longPressed stays false for 700 ms, the '.' and '0'
                        // are deleted, leaving "", which then becomes "-" with the cursor at 1.
                        new Thread(new Runnable() {

                            private long delay;
                            private final EditField owner;

                            public final void run() {
                                try {
                                    Thread.sleep(delay);
                                } catch(InterruptedException e) { }
                                if(!owner.longPressed) {
                                    owner.selecting = false;
                                    if(owner.text.toString().indexOf('-') == -1) {
                                        if(owner.dotAdded)
                                            owner.deleteChar();
                                        if(owner.zeroAdded)
                                            owner.deleteChar();
                                        // setText moves the cursor to 0, so its position is saved
                                        // here and restored one place to the right to account for
                                        // the new '-'.
                                        int j = owner.cursorPos;
                                        // The limit grows by one so that the added '-' does not
                                        // push out a digit.
                                        if(owner.maxLength != -1)
                                            owner.setMaxLength(owner.maxLength + 1);
                                        owner.setText((new StringBuffer()).append("-").append(owner.text.toString()).toString());
                                        owner.zeroAdded = false;
                                        synchronized(owner) {
                                            owner.cursorPos = ++j;
                                        }
                                    } else {
                                        if(owner.dotAdded)
                                            owner.deleteChar();
                                        if(owner.zeroAdded)
                                            owner.deleteChar();
                                        // This undoes the extra length given when the '-' was
                                        // added; the cursor is then restored one place to the
                                        // left, because setText moved it to 0.
                                        if(owner.maxLength != -1)
                                            owner.maxLength--;
                                        owner.updateVisible();
                                        int k = owner.cursorPos;
                                        owner.setText(owner.text.toString().substring(1));
                                        synchronized(owner) {
                                            owner.cursorPos = --k;
                                        }
                                    }
            						if(owner.listener != null)
            						    owner.listener.onItemSelected(owner);
                                    // Setting the flag also cancels any other '*' thread still
                                    // waiting, since each one checks it after its sleep.
                                    owner.longPressed = true;
                                    owner.updateVisible();
                                    owner.update();
                                }
                            }

                            {
                                owner = EditField.this;
                                delay = 700L;
                            }
                        }).start();
                    }
                    selecting = false;
                } else {
                    if(keyCode != Canvas.KEY_STAR) {
                        insertChar(c);
                    } else {
                        // Only one decimal point is allowed; with one already present nothing is
                        // inserted, but the delayed sign toggle still runs.
                        if(text.toString().indexOf('.') == -1) {
                            // A '0' goes before the point only at the very start or right after a
                            // leading '-': "-" with the cursor at 1 becomes "-0.".
                            if((cursorPos == 0 || cursorPos == 1 && text.charAt(0) == '-') && insertChar('0'))
                                zeroAdded = true;
                            if(insertChar('.'))
                                dotAdded = true;
                        }
                        longPressed = false;
                        // Worked case: "12" with the cursor at the end becomes "12." at once;
                        // without a long press, 700 ms later the '.' is deleted and the text
                        // becomes "-12" with the cursor at index 3.
                        new Thread(new Runnable() {

                            private long delay;
                            private final EditField owner;

                            public final void run() {
                                try {
                                    Thread.sleep(delay);
                                } catch(InterruptedException e) { }
                                if(!owner.longPressed) {
                                    owner.selecting = false;
                                    if(owner.text.toString().indexOf('-') == -1) {
                                        if(owner.dotAdded)
                                            owner.deleteChar();
                                        if(owner.zeroAdded)
                                            owner.deleteChar();
                                        int j = owner.cursorPos;
                                        if(owner.maxLength != -1)
                                            owner.setMaxLength(owner.maxLength + 1);
                                        owner.setText((new StringBuffer()).append("-").append(owner.text.toString()).toString());
                                        owner.zeroAdded = false;
                                        synchronized(owner) {
                                            owner.cursorPos = ++j;
                                        }
                                    } else {
                                        if(owner.dotAdded)
                                            owner.deleteChar();
                                        if(owner.zeroAdded)
                                            owner.deleteChar();
                                        if(owner.maxLength != -1)
                                            owner.maxLength--;
                                        owner.updateVisible();
                                        int k = owner.cursorPos;
                                        owner.setText(owner.text.toString().substring(1));
                                        synchronized(owner) {
                                            owner.cursorPos = --k;
                                        }
                                    }
            						if(owner.listener != null)
            						    owner.listener.onItemSelected(owner);
                                    owner.longPressed = true;
                                    owner.updateVisible();
                                    owner.update();
                                }
                            }

                            {
                                owner = EditField.this;
                                delay = 700L;
                            }
                        }).start();
                    }
                }
                update();
                return false;

            // KEY_POUND is '#'. It deletes one character, or clears everything while selecting. The
            // listener is notified even when nothing was deleted.
            case -8:
            case Canvas.KEY_POUND:
                if(!selecting)
                    deleteChar();
                else {
                    scrollOffset = 0;
                    setText("");
                }
                if(listener != null)
                    listener.onItemSelected(this);
                update();
                return false;

        }
        
		// UP and DOWN are not consumed and fall through to return true.
		switch(gameAction) {
            default:
                break;

            case Canvas.DOWN:
                break;

            case Canvas.UP:
                break;

            case Canvas.LEFT:
                selecting = false;

                // The cursor stops after a leading '-', so nothing is ever typed in front of the
                // sign; at either stop the key is reported as not consumed.
                if(text.toString().indexOf('-') != -1 && text.charAt(0) == '-' && cursorPos == 1) {
                    update();
                    return true;
                }
                if(cursorPos == 0) {
                    update();
                    return true;
                }
                    

                cursorPos--;

                // Scrolls back while the part before the cursor fits, then forward one step if it
                // no longer does, so the caret stays inside the shown text.
                for(; scrollOffset > 0 && painter.getFont().substringWidth(text.toString(), scrollOffset, cursorPos - scrollOffset) < textWidthLimit; scrollOffset--);
                if(scrollOffset < text.length() && painter.getFont().substringWidth(text.toString(), scrollOffset, cursorPos - scrollOffset) >= textWidthLimit)
                    scrollOffset++;
                updateVisible();
                cursorVisible = true;
                update();
                return false;

            case Canvas.RIGHT:
                selecting = false;
                // At the end of the text, RIGHT is not consumed and true is returned.
                if(cursorPos == text.length()) {
                    update();
                    return true;
                }
                cursorPos++;
                // Scrolls forward until the text up to the cursor is narrower than textWidthLimit.
                for(; scrollOffset < text.length() - 1 && painter.getFont().substringWidth(text.toString(), scrollOffset, cursorPos - scrollOffset) >= textWidthLimit; scrollOffset++);
                updateVisible();
                cursorVisible = true;
                update();			
                return false;
                
		}
		return true;
	}

    protected final boolean handleKeyRelease(int keyCode,int gameAction) {
        // Releasing '*' does nothing; any other release goes through handleKeyPress, so the same
        // handling runs as for a press.
        if(keyCode == Canvas.KEY_STAR)
            return false;
        else
            return handleKeyPress(keyCode, gameAction);
    }

    protected void onFocus(boolean focused) {
       // Gaining focus highlights the whole text and starts a new blink thread; losing focus
       // clears running, so the blink loop stops.
       selecting = focused;
        if(focused) {
            setRunning(true);
            cursorThread = new Thread(this);
            cursorThread.start();
            update();
        } else {
            setRunning(false);
        }
    }

    public void run() {
        while(isRunning()) 
        {
            try {
                cursorVisible = !cursorVisible;
                // Only the one-pixel column of the caret is repainted, from the top to the bottom
                // of the field.
                repaintArea(horizontalPad + cursorPixelX, horizontalPad + cursorPixelX + 1, 0, height);
                Thread.sleep(blinkDelay);
                // A newer thread, started by a later focus, makes this one return.
                if(Thread.currentThread() != cursorThread)
                    return;
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that the blink thread sees changes made on other threads.
     */
    public final synchronized boolean isRunning() {
        return running;
    }

    public final synchronized void setRunning(boolean isRunning) {
        running = isRunning;
    }
}
