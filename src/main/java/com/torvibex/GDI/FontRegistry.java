/*
 * Loads the bitmap fonts named in DeviceCheck.fontNames from /text/ resources once, at class
 * initialization, and keeps them ordered by ascending line height. Callers fetch them by index.
 * Because fonts is filled before the static block runs, firstFont caches the smallest font.
 */
package com.torvibex.GDI;

import java.util.Vector;

public final class FontRegistry {
	   private static Vector fonts = loadFonts();
	   private static BitmapFont firstFont;

	   static {
	      // An empty name list makes this throw during class initialization.
	      firstFont = (BitmapFont)fonts.elementAt(0);
	   }

	   private static Vector loadFonts() {
		   String[] fontNames = DeviceCheck.fontNames;
	      Vector fonts = new Vector();
           for (int idx = 0; idx < fontNames.length; idx++) {
			BitmapFont font = new ImageCache(fontNames.getClass()
					.getResourceAsStream(
							new StringBuffer().append("/text/").append(fontNames[idx]).toString()));
			// keep the list ordered by ascending line height
			for (int i = 0; i < fonts.size(); ++i)
				if (font.getLineHeight() < ((BitmapFont) fonts
						.elementAt(i)).getLineHeight()) {
					// Fonts with equal line heights keep their load order, since a font is
					// inserted only before a strictly taller one.
					fonts.insertElementAt(font, i);
					break;
				}
			if (fonts.indexOf(font) == -1) {
				fonts.addElement(font);
			}
       }

	      return fonts;
	   }

	   public static BitmapFont getFont(int no) {
	      return (BitmapFont)fonts.elementAt(no);
	   }
	   public static BitmapFont getDefaultFont(){
		   // Index 1, as in getMediumFont, is the font with the second-smallest line height.
		   return getFont(1);
	   }
	   public static BitmapFont getFirstFont() {
	      return (BitmapFont)fonts.firstElement();
	   }

	   public static void reloadAll() {
	      for(int idx = 0; idx < fonts.size(); ++idx) {
	         Object font = fonts.elementAt(idx);
	         if(font instanceof ImageCache) {
	            ((ImageCache)font).clear();
	         }
	      }

	   }

	   public static BitmapFont getMediumFont() {
	      return (BitmapFont)fonts.elementAt(1);
	   }

	   public static BitmapFont getCachedFirstFont() {
	      return firstFont;
	   }
}
