/*
 * Draws and fills frames as rounded rectangles with fixed arcs, filling in the Painter's current
 * colour with alpha.
 */
package com.torvibex.GDI;

public final class RoundRectStyle implements FrameDrawer {
	protected int arcHeight;
	protected int arcWidth;

	/**
	 * Arc height comes first, then width.
	 */
	public RoundRectStyle(int height, int width) {
		this.arcHeight = height;
		this.arcWidth = width;
	}

	public final void drawFrame(Painter g, int x, int y, int width, int height) {
		g.drawRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
	}

	public final void fillFrame(Painter g, int x, int y, int width, int height) {
		g.fillRoundRectAlpha(x, y, width, height,this.arcWidth, this.arcHeight);
	}
}
