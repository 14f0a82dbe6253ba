/*
 * A bottom tab bar with two slots, painted as a strip itemHeight tall along the widget's bottom
 * edge. addTab fills the slots in order. From the third tab on, the item in the last slot moves
 * into an ItemMenu pop-up, a new tab titled with title takes its slot, and every further tab joins
 * the pop-up. tabIndices holds one id per tab: the first tabCount entries belong to the slots, and
 * entry i past them to pop-up item i - tabCount. handleKeyPress refreshes subMenuOpen from the
 * pop-up's enabled flag, then maps keys -11, -7 and -6 to select listeners and to opening or
 * closing the pop-up.
 */
package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class TabMenu extends Widget {
	   private int tabCount;
	   private int barHeight;
	   private int padding;
	   private int gap;
	   private boolean highlighted;
	   private int tabWidth;
	   /**
	    * Text of the overflow tab; setTitle updates it, and the tab too once that tab exists.
	    */
	   private StringBuffer title;
	   ItemMenu subMenu;
	   /**
	    * Label the last slot's item had when it filled the slot; it is given back to that item
	    * when it moves into the pop-up.
	    */
	   StringBuffer tabLabel;
	   Vector tabs;
	   Vector tabIndices;
	   private boolean subMenuOpen;
	   protected int barColor;
	   protected int itemHeight;
	   BitmapFont titleFont;
	   BitmapFont itemFont;
	   BitmapFont boldFont;

	 public TabMenu(Container parent,
	                      int x,
	                      int y,
	                      int width,
	                      int height) {
	      super(parent,x,y,width,height);
	      tabCount = 2;
	      gap = 3;
	      padding = 2;
	      highlighted = false;
	      tabWidth = 0;
	      title = new StringBuffer("Menu");
	      tabLabel = new StringBuffer();
	      subMenuOpen = false;
	      barColor = 0xD3D3D3;
	      titleFont = FontRegistry.getMediumFont();
	      itemFont = FontRegistry.getFont(1);
	      boldFont = FontRegistry.getFirstFont();
	      // Example: height 320 gives barHeight 35 and itemHeight 39.
	      barHeight = height / 9;
	      itemHeight = barHeight + padding + 2;
	      tabs = new Vector();
	      tabIndices = new Vector();
	   }

	 public final boolean paintContent() {
	      // When highlighted, the strip goes through fillRectArgb, which reads barColor's top byte
	      // as alpha. The default 0xD3D3D3 has alpha 0.
	      if(bounds.intersects(0, height - itemHeight, width, itemHeight)) {
	         if(!highlighted) {
	        	 painter.setColor(barColor);
	        	 painter.fillRect(0, height - itemHeight, width, itemHeight);
	         }
	         else {
	         painter.fillRectArgb(0, height - itemHeight, width, itemHeight, barColor);
	         }
	      }

	      return true;
	   }
	 public final void setTabTextColor(int color){
		 for(int idx=0;idx<tabs.size();idx++){
			 ((MenuItem)tabs.elementAt(idx)).setItemTextColor(color);
		 }
	 }
	   public final void setBarColor(int color) {
	      barColor = color;
	   }

	   public final void setFontAll(BitmapFont aFont) {
	      for(int i = 0; i < tabs.size(); ++i) {
	         ((MenuItem)tabs.elementAt(i)).applyFont(aFont);
	      }

	      // Needs at least one tab. The bar grows to the first tab's height when that height
	      // exceeds barHeight - 2.
	      if(barHeight - 2 < ((MenuItem)tabs.elementAt(0)).getHeight()) {
	         barHeight = ((MenuItem)tabs.elementAt(0)).getHeight();
	         itemHeight = barHeight + padding + 2;
	         if(subMenu != null) {
	            subMenu.headerItem.layoutSubMenu();
	         }
	      }

	   }

	   public final ItemMenu getSubMenu() {
	      return subMenu;
	   }

	   public final void setSubMenuFont(BitmapFont aFont) {
	      if(subMenu != null) {
	         subMenu.setFont(aFont);
	      }
	   }
	   public final MenuItem getLastTab(){
		   // Throws until both slots are filled.
		   return (MenuItem) tabs.elementAt(tabCount-1);
	   }
	   public final void setHighlighted(boolean highlighted) {
	      this.highlighted = highlighted;
	   }

	   public final void setSelectListener(SelectionListener listener) {
	      for(int i = 0; i < tabs.size(); ++i) {
	         ((MenuItem)tabs.elementAt(i)).setSelectListener(listener);
	      }

	      if(subMenu != null) {
	         subMenu.setItemListener(listener);
	      }
	   }

	   public final void setSubMenuTextColor(int color) {
	      if(subMenu != null) {
	         subMenu.setItemsStyle(color);
	      }

	   }

	   public final void setTitle(String str) {
	      title.setLength(0);
	      title.append(str);
	      // Before the pop-up exists, the new title only waits in title for the overflow tab.
	      if(subMenu != null) {
	         ((MenuItem) tabs.elementAt(tabCount - 1)).setText(str);
	      }
	   }

	   public final void setRenderer(FrameDrawer frameDrawer){
		   	for(int idx=0;idx<tabs.size();idx++){
		   		((MenuItem)tabs.elementAt(idx)).setBackgroundEffect(frameDrawer);
		   	}
		   	
	   }
	   public final void setTabFocusedStyle(int color, int topColor){
	   	for(int idx=0;idx<tabs.size();idx++){
	   		((MenuItem)tabs.elementAt(idx)).setFocusedStyle(color, topColor);
	   		((MenuItem)tabs.elementAt(idx)).onFocusChanged(false);
	   	}
	   }
	   public final void setSubMenuColor(int color,boolean useCorners){
		   if(subMenu!=null){
			   subMenu.setCornerColor(color, useCorners);
		   }
	   }
	   public final void addTab(MenuItem item, int id) {
		   	item.setParent(this);
		   item.setState((byte)-10);
		   if(tabs.size() < tabCount) {
		         tabIndices.addElement(new Integer(id));
		         item.setFont(itemFont);
		         item.setFocusedFont(titleFont);
		         item.setNormalFont(itemFont);
		         tabs.addElement(item);
		         if(tabs.size() == tabCount) {
		            tabLabel.setLength(0);
		            tabLabel.append(item.getLabel());
		         }

		         // Example: width 240, height 320 and gap 3 give tabWidth 120 and y 283. The first
		         // tab gets x 3 and width 117, the second x 123 and width 114.
		         tabWidth = width / tabCount;
		         item.setBounds(gap + (tabs.size() - 1) * tabWidth,
		        		 height - barHeight - padding,
		        		 tabWidth - tabs.size() * gap, barHeight);
		         item.setEnabled(true);
                 item.setText(item.getLabel());
		         if(barHeight < item.getHeight()) {
		        	 barHeight = item.getHeight();
		        	 // Here itemHeight is barHeight + 2, without the padding that the constructor
		        	 // and setFontAll add.
		        	 itemHeight = barHeight + 2;
		         }
		   }
		   else {
		         Integer previousId;
		         // First overflow: with ids 5 and 7 in the slots, adding id 9 turns tabIndices [5,
		         // 7] into [5, 0, 7, 9], where 0 is the new overflow tab.
		         if(subMenu == null) {
		            previousId = (Integer)tabIndices.elementAt(tabCount - 1);
		            tabIndices.setElementAt(new Integer(0), tabCount - 1);
		            tabIndices.addElement(previousId);
		            tabIndices.addElement(new Integer(id));
		            item.setFont(item.normalFont);
		            subMenu = new ItemMenu();
                    ((MenuItem) tabs.elementAt(tabCount - 1)).setLabel(tabLabel
                            .toString());
		            // The tab leaving the last slot becomes the pop-up's first item. It is one
		            // font line tall, bold, and no longer a child of the bar.
		            subMenu.addItem((MenuItem) tabs.elementAt(tabCount - 1));
		            MenuItem currTab = (MenuItem) tabs.elementAt(tabCount - 1);
		            currTab.setBounds(currTab.getPosX(), currTab.getPosY(),
		            		currTab.getWidth(), currTab.painter.getFont().getLineHeight());
		            currTab.setFont(boldFont);
		            currTab.setNormalFont(boldFont);
		            currTab.setFocusedFont(boldFont);
		            removeChild((MenuItem) tabs.elementAt(tabCount - 1));
		            tabs.removeElementAt(tabCount - 1);
		            
		            // Its replacement is titled with title, takes the same slot geometry, and
		            // serves as the pop-up's header.
		            MenuItem newTab = new MenuItem(title.toString());
		            newTab.parent=this;
		            newTab.setFont(itemFont);
		            newTab.setFocusedFont(titleFont);
		            newTab.setNormalFont(itemFont);
		            tabs.addElement(newTab);
		            addChild(newTab);
		            newTab.setState((byte)-10);
		            subMenu.headerItem = newTab;
		            if(barHeight < newTab.getHeight()) {
		            	barHeight = newTab.getHeight();
		            	itemHeight = barHeight + 2;
		            }
		            ((MenuItem) tabs.elementAt(tabCount - 1))
		                  .setSubMenu(subMenu);
		            newTab.setBounds(gap + (tabs.size() - 1) * tabWidth,
		                  height - barHeight - padding,
		                  tabWidth - tabs.size() * gap, barHeight);
		            newTab.setFocusedFont(FontRegistry.getMediumFont());
		            newTab.setEnabled(true);

		         }

		         // Pop-up items always end up bold, whatever font was set earlier.
		         item.setFont(boldFont);
		         item.setNormalFont(boldFont);
		         item.setFocusedFont(boldFont);
		         subMenu.addItem(item);
		         // The first overflow appended both ids above; each later one appends its own.
		         if(tabIndices.size() < tabCount + subMenu.items.size())
		            tabIndices.addElement(new Integer(id));
		         ((MenuItem) tabs.elementAt(tabCount - 1))
		               .layoutSubMenu();

		   }

	   }

	   public final int getItemHeight() {
	      return itemHeight;
	   }

	   public final void relayoutItems() {
	      for(int idx = 0; idx < children.size(); ++idx) {
	         Widget child;
	         // Other children whose bottom reaches into the bar strip lose a full itemHeight, not
	         // just the overlap.
	         if(!(children.elementAt(idx) instanceof MenuItem)
	               && !(children.elementAt(idx) instanceof ItemMenu)
	               && (child = (Widget)children.elementAt(idx)).posY + child.height > height - itemHeight) {
	            child.setBounds(child.posX, child.posY, child.width, child.height - itemHeight);
	         }
	      }

	      if(subMenu != null) {
	         // Puts the pop-up's bottom 4 pixels above the bar: height 320, itemHeight 39 and a
	         // pop-up height of 100 give y 177.
	         subMenu.setBounds(subMenu.getPosX(), height - getItemHeight() - subMenu.getHeight() - 4, subMenu.getWidth(), subMenu.getHeight());
	      }
	   }

	   /**
	    * Returns false after handling keys -11, -7 and -6, and true for any other key.
	    */
	   protected final boolean handleKeyPress(int key, int action) {
	      if(subMenu != null) {
	         subMenuOpen = subMenu.enabled;
	      }

	      switch(key) {
	      // With the pop-up closed, runs the listener of every slot tab whose id is 2, then of the
	      // first pop-up item with that id, which ends the search. With the pop-up open, the key
	      // falls through to the closing code below.
	      case -11:
	         if(!subMenuOpen) {
	            for(int i = 0; i < tabIndices.size(); ++i) {
	               if(((Integer)tabIndices.elementAt(i)).intValue() == 2) {
	                  if(i < tabCount) {
	                     ((MenuItem)tabs.elementAt(i)).selectListener.onSelect((MenuItem)tabs.elementAt(i));
	                  } else if(subMenu != null) {
	                     ((MenuItem)subMenu.items.elementAt(i - tabCount)).selectListener
	                           .onSelect((MenuItem)subMenu.items.elementAt(i - tabCount));
	                     return false;
	                  }
	               }
	            }

	            return false;
	         }
	         break;
	      case -7:
	         // With the pop-up closed, runs the overflow tab's listener and opens the pop-up if
	         // that tab is enabled.
	         if(subMenu != null) {
	            if(!subMenuOpen) {
	               if(((MenuItem) tabs.elementAt(tabCount - 1))
	                     .selectListener != null) {
	                  ((MenuItem) tabs.elementAt(tabCount - 1))
	                        .selectListener
	                        .onSelect(
	                              (MenuItem) tabs.elementAt(tabCount - 1));
	               }

	               if(tabs.size() == tabCount
	                     && ((MenuItem) tabs.elementAt(tabCount - 1))
	                           .isEnabled()) {
	                  subMenuOpen = true;
	                  attachChild(
	                        (MenuItem) tabs.elementAt(tabCount - 1));
	               }

	               repaintArea(0, width, subMenu.posY - 1, height);
	               return false;
	            }

	               // Closing clears t.subMenu while onFocusChanged(false) runs, then restores it
	               // and calls attachChild on the first child.
	               MenuItem t = (MenuItem) tabs.elementAt(tabCount - 1);
	               subMenuOpen = false;
	               subMenu.setEnabled(false);
	               t.subMenu = null;
	               t.onFocusChanged(false);
	               t.subMenu = subMenu;
	               attachChild(((Widget)children.elementAt(0)));
	               repaintArea(0, width, subMenu.posY - 1, height);
	               return false;
	            }
	            // Without a pop-up, fires only for a full bar whose last tab is enabled and has a
	            // listener.
	            if(tabs.size() > tabCount -1
		                  && ((MenuItem) tabs.elementAt(tabCount - 1))
		                        .selectListener != null
		   				&& ((MenuItem) tabs.elementAt(tabCount - 1)).enabled) {
		            ((MenuItem) tabs.elementAt(tabCount - 1))
		                  .selectListener
		                  .onSelect(
		                        (MenuItem) tabs.elementAt(tabCount - 1));
	            }

	            return false;
	      // Falls through to the shared code below, which runs the first tab's listener while the
	      // pop-up is closed and closes the pop-up otherwise.
	      case -6:
	         break;
	      default:
	         switch(action) {
	         case Canvas.FIRE:
	            // FIRE only repaints the pop-up region.
	            if(subMenu != null) {
	               repaintArea(0, width, subMenu.posY - 1, height);
	            }
	            break;
	         default:
	            break;
	         }
	         return true;
	      }

	      if(tabs.size() > 0 && !subMenuOpen) {
	         if(((MenuItem)tabs.elementAt(0)).selectListener != null) {
	            ((MenuItem)tabs.elementAt(0)).selectListener.onSelect((MenuItem)tabs.elementAt(0));
	         }
	      } else if(subMenuOpen) {
	             // Same closing steps as key -7, but through onFocus(false).
	             MenuItem t = (MenuItem) tabs.elementAt(tabCount - 1);
	             subMenuOpen = false;
	             subMenu.setEnabled(false);
	             t.subMenu = null;
	             t.onFocus(false);
	             t.subMenu = subMenu;
	             attachChild(
	                   ((Widget)children.elementAt(0)));
	             repaintArea(0, width, subMenu.posY - 1, height);
	      }

	      return false;
	   }
	}
