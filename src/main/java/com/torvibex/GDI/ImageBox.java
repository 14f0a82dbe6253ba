/*
 * Shows one image, loaded by resource name, at the painter's current origin, and answers every key
 * press and release with true.
 */
package com.torvibex.GDI;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBox extends Widget {
	protected Image image;

	public ImageBox(Container parent,int x, int y, int width, int height)
	{
		super(parent, x,y,width,height);
	}

	public final void loadImage(String image) throws IOException
	{
		// A failed allocation is swallowed and the previous image is kept. An IOException from
		// createImage reaches the caller.
		synchronized(this){
			try{
				this.image = Image.createImage(image);

			}catch(OutOfMemoryError e){}
			
		}
	}
	public final boolean paintContent()
	{
		// Painting and loading hold the same lock, so they never run at once.
		synchronized(this){
			if(this.image!=null)
				painter.drawImageUntranslated(this.image,0,0,Graphics.TOP|Graphics.LEFT);
		}
		return true;
	}

	/**
	 * Reports 0 while no image is loaded, as getImageHeight does.
	 */
	public final int getImageWidth()
	{
		if(this.image!=null){
		return this.image.getWidth();
		}
		else{
			return 0;
		}
	}

	
	public final int getImageHeight(){
		if(this.image!=null){
		return this.image.getHeight();
		}
		else{
			return 0;
		}
	}
	
	protected final boolean handleKeyRelease(int key,int action){
		return this.handleKeyPress(key,action);
	}


	protected final boolean handleKeyPress(int key,int action) {
		return true;
	}

}
