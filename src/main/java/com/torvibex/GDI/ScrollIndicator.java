/*
 * Draws a scroll track, two arrow images and a thumb inside the edge of its parent. Owners set the
 * thumb's length with setThumbRatio and its position with setScrollPosition. Both are stored in
 * instance fields that paintContent reads, guarded by synchronized blocks on the instance. Colors,
 * translucency, the track effect, the inset and the arrow images are static, so they are shared by
 * every bar, and the first constructor call loads the images.
 */
package com.torvibex.GDI;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollbar for use in other widgets. Supports both vertical and horizontal
 * scrollbars. The scrollbar arrows are loaded from the images
 * /graphics/up.png and /graphics/down.png. ListMenu displays it when it has
 * more items than fit in the view size of the menu.
 */
public final class ScrollIndicator extends Widget {
	/**
	 * These settings are static, so they apply to every scroll bar at once.
	 */
	private static int trackColor = 0xBEBFFF;
	private static int thumbColor = 0x7EC0EE;

	private static boolean translucent = false;

	/**
	 * The highlight color set with setColors
	 */
	private static int highlightColor = 0xAEAFAE;

	/**
	 * Pixels along the track between the arrows, from 0 up to height − 2 × arrowHeight for any
	 * position not below 0.
	 */
	private int scrollOffset = 0;
	private static int arrowWidth = 0;
	/**
	 * Moves the track and thumb left by this many pixels, for every bar.
	 */
	protected static int rightInset = 0;

	/**
	 * Zero until setThumbRatio is called, so the thumb has no length before then.
	 */
	private int thumbLength;
	/** The up pointing arrow representing extremum 0 */
	static Image upArrow;
	/** The down pointing arrow representing extremum 1 */
	static Image downArrow;
	/** The arrow height in pixels */
	static int arrowHeight = 7;

	static FrameDrawer trackEffect = new DefaultFrameDrawer();

	/**
	 * Construct a new scrollbar.
	 * 
	 * Passing in position 0 makes a vertical bar, the container size along the
	 * Y axis, and as wide as the arrow image. If you pass in 1 you will get a
	 * horizontal bar, the container size along the X axis, and as high as the
	 * arrow image.
	 * 
	 * @param theParent
	 *            container to add the scrollbar to
	 * @param position
	 *            0 or 1 for vertical or horizontal, respectively
	 */
	public ScrollIndicator(Container theParent, int position) {
		// Starts at the parent's full size, then is narrowed to one arrow width or height by
		// orientation.
		super(theParent, 0, 0, theParent.width, theParent.height);
		try {

			// Arrow images are loaded once and shared by all bars. Until then getArrowWidth
			// returns 0.
			if (downArrow == null || upArrow == null) {
				// If a load throws, the stack trace is printed and construction goes on with the
				// current arrow sizes.
				downArrow = Image.createImage(getClass().getResourceAsStream(
						"/graphics/down.png"));
				upArrow = Image.createImage(getClass().getResourceAsStream(
						"/graphics/up.png"));
				arrowWidth = upArrow.getWidth();
				// The image's height replaces the default of 7 for every bar.
				arrowHeight = upArrow.getHeight();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Positions other than 0 and 1 keep the full parent bounds.
		switch (position) {
		case 0:
			// Example: a 240 × 300 parent with 8 px arrows gives bounds (232, 0, 8, 300).
			this.setBounds(theParent.width - arrowWidth, 0, arrowWidth,
					theParent.height);
			break;
		case 1:
			this.setBounds(0, theParent.height - (arrowHeight), theParent.width,
					arrowHeight);
			break;
		}
	}

	public final boolean paintContent() {
		synchronized (this) {
			painter.setColor(trackColor);

			trackEffect.fillFrame(painter, width - arrowWidth - rightInset, 0,
					arrowWidth, height);
			if (!translucent) {
				painter.paintWith(trackEffect,
						width - arrowWidth - rightInset, height, arrowWidth,
						height, 0xffffff);
			}
		}
		// Both arrows are placed using the up arrow's width.
		painter.drawImageUntranslated(upArrow, width - upArrow.getWidth(), 0,
				Graphics.TOP | Graphics.LEFT);
		painter.drawImageUntranslated(downArrow, width - upArrow.getWidth(),
				height - downArrow.getHeight(), Graphics.TOP | Graphics.LEFT);

		/*
		 * Draw the thumb
		 */

		synchronized (this) {
			// As scrollOffset goes from 0 to the track length, the thumb slides from the top arrow
			// to the bottom one. With height 120 and arrowHeight 7, offset 106 ends the thumb at
			// 113.
			double heightRatio = (double) scrollOffset / (height - 2 * (arrowHeight));
			// Opaque bars fill the thumb in thumbColor. Translucent bars blend it in through the
			// track effect instead.
			if (!translucent) {
				painter.setColor(thumbColor);
				trackEffect.fillFrame(painter, width - arrowWidth
						- rightInset, arrowHeight + scrollOffset
						- (int) (heightRatio * thumbLength), arrowWidth, thumbLength);
			} else {
				painter.paintWith(trackEffect, width - arrowWidth - rightInset,
						arrowHeight + scrollOffset - (int) (heightRatio * thumbLength),
						arrowWidth, thumbLength, thumbColor);
			}
		}
		// The return value is always false.
		return false;
	}

	/**
	 * Set the thumb and highlight colors.
	 * 
	 * @param thumb
	 * @param highlight
	 */
	public static void setColors(int thumb, int highlight) {
		// Static, so this recolors every bar at its next paint.
		thumbColor = thumb;
		highlightColor = highlight;
	}

	public static void setTranslucent(boolean trans) {
		translucent = trans;
	}

	public final void setScrollPosition(int position) {
		synchronized (this) {

			// Maps 0..height onto the track between the arrows: height 120 and arrowHeight 7 turn
			// 120 into 106. Any value over height gives the track's end.
			double scrollRatio = (double) (height - 2 * arrowHeight) / height;
			scrollOffset = (int) (position * scrollRatio);
			if (position > height)
				scrollOffset = height - 2 * arrowHeight;
		}
		// Repaints after the lock is released.
		update();
	}

	public static void setTrackEffect(FrameDrawer effect) {
		trackEffect = effect;
	}

	/**
	 * Nothing repaints here; the new length shows at the next paint.
	 */
	protected final void setThumbRatio(double thumbRatio) {

		synchronized (this) {
			// For example, a ratio of 0.4 on a 106 px track gives a 42 px thumb.
			thumbLength = (int) (thumbRatio * (height - 2 * arrowHeight));
		}
	}

	public static void setTrackColor(int color) {
		trackColor = color;
	}

	/**
	 * 0 until the first bar has loaded the arrow images.
	 */
	public static int getArrowWidth() {
		return arrowWidth;
	}
}
