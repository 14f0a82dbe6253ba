/*
 * Scrolls one attached MenuScreen inside the bar's height by moving every non-thumb child to
 * contentTop minus a pixel offset. attach must come before updateContentSize, reset or a focus
 * gain, since all of them read menu. updateContentSize decides whether the menu overflows and
 * sizes and places the thumb. scrollUp and scrollDown move the offset by stepSize, keeping it
 * between 0 and contentSize minus height.
 */
package com.torvibex.GDI;

public final class ScrollBar extends Widget {
	   private int stepSize = 20;
	   /**
	    * Maps offset to thumb position as height / (contentSize - height).
	    */
	   private double scale;
	   
	   private int contentSize;
	   protected int offset;
	   /**
	    * The menu's y at attach time; offset 0 puts it back there.
	    */
	   private int contentTop;
	   private boolean scrollable;
	   private ScrollIndicator thumb;
	   MenuScreen menu;
	   
	   public ScrollBar(Container parent,int x, int y,int width, int height) {
	      super(parent,x,y,width,height);
	      scrollable = false;
	      scale = 0.0D;
	      offset = 0;
	      thumb = new ScrollIndicator(this, 0);
	      thumb.setState((byte)-1);
	   }

	   public final void attach(MenuScreen listScreen) {
		   if(listScreen.parent!=null)
			   listScreen.parent.removeChild(listScreen);
		   listScreen.parent=this;
		   addChild(listScreen);

	      this.menu = listScreen;
	      // Caps the menu at the visible height until updateContentSize finds that it fits.
	      this.menu.maxHeight = height;
	      contentTop = this.menu.getPosY();
	      updateContentSize();
	   }
	   
	   public final void updateContentSize(){
		   this.contentSize = this.menu.getHeight();
	      // Removed first so the overflow branch never adds the thumb twice.
	      removeChild(thumb);
	      // Content that fits drops the thumb and the height cap, and scrollable stays false so
	      // scrolling does nothing; it goes back to the top. Content that still overflows keeps
	      // its offset, cut to the new last screenful.
	      if(this.contentSize <= height) {
	    	  scrollable = false;
	         scale = 1.0D;
	          menu.maxHeight = -1;
	          offset = 0;
	      } else {
	    	  scrollable = true;
	         addChild(thumb);
	         thumb.setState((byte)-1);
	         // Example: height 100 and contentSize 300 give a thumb ratio of 1/3 and a scale of
	         // 0.5, so the largest offset, 200, puts the thumb at 100.
	         double thumbratio = (double)height / (double)this.contentSize;
	         thumb.setThumbRatio(thumbratio);
	         scale = (double)height / (double)(this.contentSize - height);
	         offset = Math.min(offset, this.contentSize - height);
	         thumb.setScrollPosition((int)(scale * (double)offset));
	      }
	      relayout();
	      attachChild(menu);
	      menu.update();
	   }
	   
	   public final void reset(){
	      offset = 0;
	      thumb.setScrollPosition(offset);
	      relayout();
	      menu.select(menu.getFocused());
	   }
	   
	   public final void scrollUp() {
	      if(scrollable) {
	         if(offset - stepSize >= 0) {
	        	 offset -= stepSize;
	            thumb.setScrollPosition((int)(scale * (double)offset));
	         } else {
	        	 offset = 0;
	            thumb.setScrollPosition(offset);
	         }
	         relayout();
	      }

	   }

	   public final void scrollDown() {
	      if(scrollable) {
	         // With height 100, contentSize 300 and offset 180, 180 + 20 + 100 is not below 300,
	         // so offset clamps to 200.
	         if(offset + stepSize + height < contentSize) {
	        	 offset += stepSize;

	         } else {
	        	 offset = contentSize - height;

	         }
	         thumb.setScrollPosition((int)(scale * (double)offset));
	         relayout();
	      }

	   }

	   /**
	    * Every child except the thumb keeps its x and size, and its y becomes contentTop minus the
	    * offset.
	    */
	   private void relayout() {
	      for (int idx = 0; idx < children.size(); ++idx) {
	         Widget w;
	         if((w = (Widget)children.elementAt(idx)) != thumb) {
	            w.setBounds(w.posX, contentTop - offset, w.width, w.height);
	         }
	      }
	      update();
	   }

	   public final boolean paintContent() {
	      return true;
	   }

	   protected final void onFocus(boolean on) {
	      if(on) {
	         attachChild(menu);
	      }

	   }

	   /**
	    * Scrolls nothing itself and returns true for every key.
	    */
	   protected final synchronized boolean handleKeyPress(int key, int action) {
	      return true;
	   }
	   protected final boolean handleKeyRelease(int key,int gameAction){
		   return handleKeyPress(key,gameAction);
	   }
	}
