/*
 * A callback that receives the MenuItem that was selected.
 */
package com.torvibex.GDI;

public interface SelectionListener {

    void onSelect(MenuItem menuitem);
}
