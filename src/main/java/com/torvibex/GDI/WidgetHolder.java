/*
 * Pairs a widget with a focus flag for addItem, first detaching the widget from its current
 * parent.
 */
package com.torvibex.GDI;

public final class WidgetHolder {

    protected Widget widget;
    protected boolean autoFocus;

    public WidgetHolder(Widget widget, boolean dialogFocus) {
        this.widget = widget;
        if(widget.parent != null) {
            widget.parent.removeChild(widget);
            widget.parent = null;
        }
        autoFocus = dialogFocus;
    }

    public final Widget getWidget() {
        return widget;
    }
}
