package com.torvibex.GDI;

import javax.microedition.lcdui.Image;

public final class DeviceCheck {
	/**
	 * Computed once, when the class is loaded.
	 */
	public static final boolean hasDirectGraphics = detectDirectGraphics();
	// Font file names
	protected static String[] fontNames = { "11_0_0.png", "12_1_0.png",
			"12_0_0.png" };

	/**
	 * Check if the phone is able to perform quite well alpha fill on the region
	 * R=(0,0,width,height).
	 * 
	 * @param width
	 * @param height
	 * @return <b>true</b> if the procedure takes 50 ms or more to run
	 */
	public static boolean isSlowFill(int width, int height) {
		Painter p = new Painter();
		p.graphics = Image.createImage(width, height).getGraphics();
		// Times a single ARGB fill over an offscreen image of the given size. The answer is
		// limited by the millisecond clock's resolution.
		long startTime = System.currentTimeMillis();
		p.fillRectArgb(0, 0, width, height, 0xCC00DF00);
		long duration = System.currentTimeMillis() - startTime;
		return duration >= 50;
	}

	private static boolean detectDirectGraphics() {
		try {
			// Only the presence of this class is tested; nothing from it is used.
			Class.forName("com.nokia.mid.ui.DirectGraphics");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

}
