package com.torvibex.GDI;

/**
 * A listener interface for responding to the selection of items from a
 * menu-type GUI widget.
 */
public interface MenuListener {

    /**
     * Called when an item has been selected.
     *
     * @param selection The selected target.
     */
    void onItemSelected(EditField selection);

    /**
     * Called when an item selection has been cancelled.
     *
     * @param selection The selected target.
     */
    void onItemCancelled(EditField selection);
}
