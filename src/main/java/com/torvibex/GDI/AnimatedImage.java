/*
 * Loads a sequence of images from resource paths and cycles through them on a background thread,
 * redrawing after each change. The animThread field acts as a token: run keeps going only while
 * the running thread is the one stored there. So stop, which sets it to null, or a second start
 * makes the old thread exit at its next check. Frame swaps and drawing share the object's lock.
 */
package com.torvibex.GDI;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedImage extends Widget implements Runnable {

    Vector frames;
    private long frameDelay;
    private Image currentFrame;
    private int frameIndex;
    private Thread animThread;

    public AnimatedImage(Container parent, int posX, int posY, int width, int height, Vector paths) {
        super(parent, posX, posY, width, height);
        frames = new Vector();
        frameDelay = 200L;
        currentFrame = null;
        frameIndex = 0;
        animThread = null;
        // A path that fails to load is skipped, so frames can hold fewer images than there are
        // paths.
        for(int i = 0; i < paths.size(); i++) {
            try {
                frames.addElement(Image.createImage((String)paths.elementAt(i)));
            } catch(IOException e) {
                e.printStackTrace();
            } catch(OutOfMemoryError e) { }
        }
        if(frames.size() > 0) {
            currentFrame = (Image)frames.elementAt(0);
        }
    }

    public final boolean paintContent() {
        if(currentFrame == null)
            return false;
        synchronized(this) {
            painter.drawImageUntranslated(currentFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Returning false means Widget.paint draws no children of this widget.
        return false;
    }

    public final void run() {
        do {
            // With no frames there is nothing to cycle.
            if(isStopped() || frames.size() == 0)
                return;
            // The index wraps round: with three frames it goes 1, 2, 0, 1; frame 0 is already
            // showing from the constructor.
            frameIndex++;
            if(frameIndex > frames.size() - 1)
                frameIndex = 0;
            showFrame(frameIndex);
            update();
            // An interruption only cuts the pause short, and the loop goes on.
            try {
                Thread.sleep(frameDelay);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        } while(!isStopped());
    }

    private void showFrame(int index) {
        synchronized(this) {
            currentFrame = (Image)frames.elementAt(index);
        }
    }

    private boolean isStopped() {
        synchronized(this) {
            return Thread.currentThread() != animThread;
        }
    }

    public final int getFrameWidth() {
        if(currentFrame == null) {
            return 0;
        } else {
            return currentFrame.getWidth();
        }
    }

    public final int getFrameHeight() {
        if(currentFrame == null) {
            return 0;
        } else {
            return currentFrame.getHeight();
        }
    }

    public final void start() {
        synchronized(this) {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    public final void stop() {
        synchronized(this) {
            animThread = null;
        }
    }
}
