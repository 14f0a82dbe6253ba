/*
 * A single no-argument hook called to signal an action.
 */
package com.torvibex.GDI;

public interface Callback {

    void onAction();
}
