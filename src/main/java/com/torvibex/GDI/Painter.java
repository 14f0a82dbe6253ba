/*
 * Wraps an LCDUI Graphics with a current colour and a bitmap font, and sets that colour on the
 * Graphics right before each drawing call. Text goes through BitmapFont.drawString, which plots
 * pixels back through drawPoint. When DeviceCheck.hasDirectGraphics is set, ARGB fills use the
 * Nokia DirectGraphics colour. Otherwise they draw translucent one-row images whose pixel arrays
 * are cached per colour in a static table shared by all painters. graphics is assigned from
 * outside this class and must be set before any drawing.
 */
package com.torvibex.GDI;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
	Graphics graphics;
	BitmapFont font;
	private int color;
	static Hashtable colorRows = new Hashtable();
	/**
	 * Least length of each cached row; a wider fill caches a row of its own width.
	 */
	static int rowLength = 240;
	
	   public Painter() {
		   // Needs at least three registered fonts.
		   font = FontRegistry.getFont(2);
	   }

	   public final void drawPoint(int x, int y) {
		   graphics.setColor(this.color);
		   graphics.drawLine(x, y,x, y);
	   }

	   public final void drawLine(int x0, int y0, int x1, int y1) {
		   graphics.setColor(this.color);
		   graphics.drawLine(x0, y0, x1, y1);
	   }

	   public final void drawRect(int x, int y, int width, int height) {
		   graphics.setColor(this.color);
		   graphics.drawRect(x, y, width, height);
	   }

	   public final void fillRect(int x, int y, int width, int height) {
		   graphics.setColor(this.color);
		   graphics.fillRect(x, y, width, height);
	   }

	   /**
	    * Squares the bottom corners: height 40 and arcHeight 10 refill rows 35 to 39, so only the
	    * top is rounded.
	    */
	   public final void fillRoundRectLower(int x, int y, int width,int height, int arcWidth, int arcHeight) {
		   graphics.setColor(this.color);
	      int offset = arcHeight >> 1;
	      graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	      graphics.fillRect(x, y + height - offset, width, offset);
	   }

	   /**
	    * Squares the top corners by refilling the first arcHeight / 2 rows.
	    */
	   public final void fillRoundRectUpper(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		   graphics.setColor(this.color);
	      int cutoff = arcHeight >> 1;
	      graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	      graphics.fillRect(x, y, width, cutoff);
	   }

	   public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		   graphics.setColor(this.color);
		   
	      graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	   }

	   public final void paintWith(FrameDrawer style, int x, int y, int width, int height, int argb) {
		   this.setColor(argb);
	      style.fillFrame(this, x, y, width, height);
	   }

	   /**
	    * Paints with argb and leaves the current colour unchanged.
	    */
	   public final void fillRectArgb(int x, int y, int width, int height, int argb) {
		   if(DeviceCheck.hasDirectGraphics){
			   DirectGraphics g2 = DirectUtils.getDirectGraphics(graphics);
			   g2.setARGBColor(argb);
			   graphics.fillRect(x, y, width, height);
		   }
		   else{
			   Integer col = new Integer(argb);
			   	int[] rgbData;
			   	// A cached row serves any width up to its length. A wider fill replaces the entry.
			   	if(colorRows.containsKey(col) && ((int[]) colorRows.get(col)).length >= width){
			   		rgbData = (int[]) colorRows.get(col);
			   	}
			   	else{
			   		try{
			   			rgbData = new int[Math.max(rowLength, width)];
				   		for(int idx=0;idx<rgbData.length;idx++){
				   			rgbData[idx] = argb;
				   		}
			   		}
			   		catch(OutOfMemoryError e){
			   			// If memory runs out, the fill is skipped.
			   			return;
			   		}
			   		colorRows.put(col, rgbData);
			   	}
			   // Only the first width entries are used, and the row is drawn once per line of
			   // height.
			   Image img = Image.createRGBImage(rgbData, width, 1,true);
			   	for(int idx=0;idx<height;idx++){
			   		graphics.drawImage(img,x,y+idx, Graphics.TOP|Graphics.LEFT);
			   	}
		   	
		   }
	   }
	   

	   public final void fillRoundRectAlpha(int x, int y,int width, int height, int arcWidth, int arcHeight) {
		   // A zero alpha byte takes the setColor path, which ignores the top byte, so 0x00FF0000
		   // paints opaque red.
		   if(DeviceCheck.hasDirectGraphics && ((color >> 24) & 255)!=0){
			   DirectGraphics g2 = DirectUtils.getDirectGraphics(graphics);
			   g2.setARGBColor(color);
		   	}
		   else{
			   graphics.setColor(color);  
		   }  
		   graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);   
	   }

	   public final void drawString(String str, int x, int y) {
		   this.graphics.setColor(this.color);
		   this.font.drawString(x, y, str, this);
	   }

	   /**
	    * Clears the translation, adds it back onto x and y, then restores it, so the image lands
	    * where a translated draw would.
	    */
	   public final void drawImageUntranslated(Image image, int x, int y,int anchor) {
	      int translateX = this.graphics.getTranslateX();
	      int translateY = this.graphics.getTranslateY();
	      graphics.translate(-translateX, -translateY);
	      graphics.drawImage(image, x+translateX, y+translateY, anchor);
	      graphics.translate(translateX,translateY);
	   }

	   public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		   graphics.setColor(this.color);
		   graphics.fillTriangle(x1,y1,x2,y2,x3,y3);
	   }

	   public final void setColor(int color) {
		   this.color = color;
	   }

	   public final int getColor(){
		   return color;
	   }
	   public final BitmapFont getFont(){
		   return font;
	   }
		public final void setFont(BitmapFont font) {
			this.font = font;
		}

}
