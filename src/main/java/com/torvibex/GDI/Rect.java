/*
 * Holds an area as edge coordinates (left, right, top, bottom) and serves as the repaint bounds of
 * widgets; intersects and union treat a zero-width or zero-height area as empty.
 */
package com.torvibex.GDI;

public final class Rect {
    protected int left;
	protected int right;
	protected int top;
	protected int bottom;

    public Rect(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public final boolean equals(Object obj) {
        Rect r = (Rect)obj;
        if(r.left == left && r.right == right && r.top == top && r.bottom == bottom)
            return true;
        else
            return false;
    }

    public final String toString() {
        return (new StringBuffer()).append("left: ").append(left).append(" right: ").append(right).append(" top: ").append(top).append(" bottom: ").append(bottom).toString();
    }

    /**
     * Only all four edges at zero count as empty here; a zero-width area at any other place does
     * not.
     */
    public final boolean isEmpty() {
        if(left == 0 && right == 0 && top == 0 && bottom == 0)
            return true;
        else
            return false;
    }

    public final void set(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    protected final boolean intersects(int left, int top, int width, int height) {
        if(width == 0 || height == 0) {
            return false;
        } else {
            int right = left + width;
            int bottom = top + height;
            if(this.left == this.right || this.top == this.bottom)
                return false;
            // Edges are inclusive, so touching areas overlap: this 0..10 and a 5-wide area at left
            // 10 give 10 <= 15 and 10 <= 10.
            return this.left <= right && left <= this.right && this.top <= bottom && top <= this.bottom;
        }
    }

    public final void union(int left, int right, int top, int bottom) {
        // A degenerate argument leaves this unchanged, while a degenerate this is replaced by the
        // argument instead of being grown.
        if(left == right || top == bottom)
            return;
        if(this.left != this.right && this.top != this.bottom) {
            this.left = Math.min(this.left, left);
            this.right = Math.max(this.right, right);
            this.top = Math.min(this.top, top);
            this.bottom = Math.max(this.bottom, bottom);
        } else {
            set(left, right, top, bottom);
        }
    }
}
