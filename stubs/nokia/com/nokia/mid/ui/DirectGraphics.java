/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. It is only compiled
 * against (javac -implicit:none): no class of it goes into the MIDlet jar, so on MicroEmulator, as on
 * any phone without the Nokia API, DeviceCheck.hasDirectGraphics is false.
 */
package com.nokia.mid.ui;

/**
 * Extra drawing calls over an lcdui Graphics; only the colour call the MIDlet makes is declared.
 */
public interface DirectGraphics {

    /** Sets the drawing colour with its alpha byte, 0xAARRGGBB. */
    void setARGBColor(int argbColor);
}
