/*
 * Declares one callback that acts on a given WidgetHolder.
 */
package com.torvibex.GDI;

public interface Handler {
   public abstract void handle(WidgetHolder container);
}
