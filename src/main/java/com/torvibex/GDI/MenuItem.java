package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;

/**
 * The default menu item implementation.
 * 
 * It provides a basic menu item implementation that can be stored on an
 * {@link ItemMenu} container and has a styling for how it should paint itself
 * when selected or unselected. In addition, a selection listener allows you to
 * have different screen actions when an item is selected using the ACTION key
 * command.
 * 
 * @see ItemMenu
 * @see Widget
 * 
 */
public final class MenuItem extends TextPanel {
	/** The current color. */
	private int currentColor = -1;

	private int focusColor = 0xEDEEEE;
	private int unfocusedColor = 0xFFFFFF;

	/** The color of the text in this item. */
	private int currentTextColor = 0x000000;

	/** The color of the text when the item is focused. */
	private int focusedTextColor = 0x000000;

	/** The color for the given item. */
	protected int itemColor = currentTextColor;

	/** The font for the current focus state. */
	BitmapFont currentFont;

	/** The font for the focused item. */
	BitmapFont focusedFont = FontRegistry.getFirstFont();

	/** The font for the non-focused. */
	BitmapFont normalFont = FontRegistry.getFirstFont();

	/**
	 * The color of the upper half of the item background.
	 */
	private int topColor = 0x000000;

	/** The width of the submenu item indicator. */

	private int indicatorWidth = 12;

	/** A selection listener interface. */
	protected SelectionListener selectListener;

	/**
	 * noBackground suppresses the background. twoTone switches to the two-tone painting.
	 */
	private boolean noBackground = false;

	private boolean twoTone = false;

	private boolean hasFocusedStyle = false;

	private boolean hasUnfocusedStyle = false;
	private boolean frozen = false;
	/**
	 * Sub menu for the <code>MenuItem</code>. It can be null, if it is a simple
	 * item.
	 * 
	 * @see ItemMenu
	 */
	ItemMenu subMenu;

	FrameDrawer backgroundEffect = new DefaultFrameDrawer();

	private int arcHeight;
	private int arcWidth;

	/**
	 * Construct a simple menu item. The bounds will be set when it is added to
	 * the {@link ItemMenu}.
	 * 
	 * @param menuLabel
	 *            The text that is displayed in the menu
	 */
	public MenuItem(String menuLabel) {
		super(null, 0, 0, 0, 0, menuLabel);

	}

	/**
	 * Change in background effect
	 * 
	 * @param effect
	 */
	public final void setBackgroundEffect(FrameDrawer groundEffect) {
		synchronized (this) {
			this.backgroundEffect = groundEffect;
			// Only a RoundRectStyle supplies arc sizes; other effects keep the previous ones.
			if (backgroundEffect instanceof RoundRectStyle) {
				this.arcHeight = ((RoundRectStyle) backgroundEffect).arcHeight;
				this.arcWidth = ((RoundRectStyle) backgroundEffect).arcWidth;
			}
		}
	}

	/**
	 * Set the label for the menu item.
	 * 
	 * @param item
	 *            The menu items label.
	 */
	public final void setLabel(String item) {
		super.setText(item);
	}

	/**
	 * Set the menu item text. If this menu items lives in a menu the rest of
	 * the menu will re-layout, otherwise the text is truncated to the width.
	 * 
	 * @param item
	 *            The text for the label.
	 */
	public final void setText(String item) {
		// Inside an ItemMenu the label gets the same padding addItem applies, then the whole menu
		// is relaid out. Elsewhere the text is cut to the item width.
		if (parent instanceof ItemMenu) {
			setLabel("       " + item + "  ");
			super.setSingleLine();
			((ItemMenu) parent).layoutItems();
		} else {
			super.setText(item);
			// The full text is stored first so the truncation measures the new text.
			super.setText(truncateText(width));
		}
	}

	/**
	 * Get the label of the menu item. May be different than the user specified
	 * label since the label contains padding for the indicator and the number.
	 * 
	 * @return The label of the menu item as a string.
	 */
	public final String getLabel() {
		// Includes the padding added by ItemMenu.
		return super.getText();
	}

	/**
	 * Set the bitmap font that is associated with the focused state of this
	 * item.
	 * 
	 * @param font
	 *            The font when the item is focused
	 */
	public final void setFocusedFont(BitmapFont font) {
		synchronized (this) {
			focusedFont = font;
		}

	}

	/**
	 * Set the bitmap font that is associated with the unfocused state of the
	 * item.
	 * 
	 * @param font
	 *            The font style for the non-focused items
	 */
	public final void setNormalFont(BitmapFont font) {
		synchronized (this) {
			normalFont = font;
		}
	}

	/**
	 * Sets the unselected style that will be used to paint the item when it
	 * isn't currently selected.
	 * 
	 * <P>
	 * The item is painted with the start color in its upper half and the given
	 * color in its lower half.
	 * 
	 * @param color
	 *            (ARGB) Color following the pattern (255 << 24) | (color)
	 * @param start
	 *            (ARGB) Color following the pattern (255 << 24) | (color)
	 */
	public final void setUnfocusedStyle(int color, int start) {
		synchronized (this) {
			this.noBackground = false;
			this.topColor = start;
			this.hasUnfocusedStyle = true;
			this.twoTone = true;
			this.unfocusedColor = color;
			// Unlike setFocusedStyle, this applies the new color immediately.
			this.currentColor = this.unfocusedColor;
		}
	}

	/**
	 * Sets the focused/selected style that will be used to highlight the item.
	 * 
	 * @param color
	 *            (ARGB) Color following the normal Java UI pattern (255 << 24) |
	 *            (R << 16) | (G << 8) | B
	 * @param start
	 *            (ARGB) Color following the pattern (255 << 24) | (color)
	 */

	public final void setFocusedStyle(int color, int start) {
		synchronized (this) {
			this.noBackground = false;
			this.hasFocusedStyle = true;
			this.twoTone = true;
			this.focusColor = color;
			this.topColor = start;
		}
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
	}

	/**
	 * Paints the item background for the current state, then lets the base
	 * class paint the text.
	 * 
	 * @return the result of the base class painting.
	 */
	public final boolean paintContent() {
		synchronized (this) {
			// -1 means no background until a style or focus change sets a color.
			if (currentColor != -1) {
				if (!noBackground && !twoTone) {
					painter.setColor(currentColor);
					backgroundEffect.fillFrame(painter, 0, 0, getWidth(),
							getHeight());
				} else if (!noBackground) {
					painter.setColor(topColor);
					// The top half uses topColor and the bottom half currentColor. height >> 1
					// halves the height, e.g. 21 gives 10.
					painter.fillRoundRectLower(0, 0, width, height >> 1,
							arcWidth, arcHeight);
					painter.setColor(currentColor);
					painter.fillRoundRectUpper(0, height >> 1, width,
							height - (height >> 1), arcWidth, arcHeight);
				}
			}
		}

		// The background must come first so the text is drawn over it.
		return super.paintContent();
	}

	/**
	 * Direct routine to apply a particular font to this menu item.
	 * 
	 * @param font
	 *            The font for this menu item
	 */
	public final void applyFont(BitmapFont font) {
		setFont(font);
	}

	/**
	 * Sets the {@link Painter} font.
	 * 
	 * @param font
	 *            The BitmapFont to set the text style
	 */
	public final void setFont(BitmapFont font) {
		synchronized (this) {
			painter.setFont(font);
		}
	}

	/**
	 * Set the {@link SelectionListener} for this item.
	 * 
	 * @param listener
	 *            The callback that is called when the Action key is pressed
	 */
	public final void setSelectListener(SelectionListener listener) {
		selectListener = listener;
	}

	/**
	 * Set the text color of this menu item.
	 * 
	 * @param color
	 *            (ARGB) Color following the normal Java UI pattern (255 << 24) |
	 *            (R << 16) | (G << 8) | B
	 */
	public final void setItemTextColor(int color) {
		this.currentTextColor = color;
		itemColor = color;
		setTextColor(color);
		// The first child, when it is a TextPanel, is the number label and follows the item's
		// color.
		if (children.size() > 0 && children.elementAt(0) instanceof TextPanel) {
			((TextPanel) children.elementAt(0)).setTextColor(color);
		}
	}

	/**
	 * The submenu becomes a sibling in this item's parent, so parent must be set before this call.
	 * State -10 places it behind children with a higher state.
	 */
	public final void setSubMenu(ItemMenu menu) {
		if (menu.parent != null) {
			menu.parent.removeChild(menu);
		}
		menu.parent = this.parent;
		this.subMenu = menu;
		parent.addChild(menu);
		menu.setState((byte) -10);
		layoutSubMenu();
	}

	/* Sub menu layout on focus or position change */
	public final void layoutSubMenu() {
		if (this.subMenu != null) {
			subMenu.refreshItems(); // To make sure the size of the sub menu is
									// right
			subMenu.layoutItems();

			// Opens beside the item, overlapping the indicator. It moves up if it passes the
			// parent's bottom less owner, and flips left if it passes the right edge. parent must
			// be a FinishScreen.
			subMenu.setBounds(posX + width - indicatorWidth, posY,
					subMenu.width, subMenu.height);
			if (subMenu.posY + subMenu.height > parent.height
					- ((TabMenu) parent).getItemHeight()) {
				subMenu.setBounds(subMenu.posX, parent.height - subMenu.height
						- ((TabMenu) parent).getItemHeight(), subMenu.width,
						subMenu.height);
			}
			if (subMenu.posX + subMenu.width > parent.width) {
				subMenu.setBounds(subMenu.posX - subMenu.width, subMenu.posY,
						subMenu.width, subMenu.height);
			}
		} else {
			this.setSingleLine();
		}

	}

	protected final void onFocusChanged(boolean hasFocus) {
		// While frozen, focus changes leave font and colors untouched.
		if (!frozen) {
			if (hasFocus) {
				synchronized (this) {
					this.currentFont = focusedFont;
					this.currentColor = focusColor;

					currentTextColor = this.focusedTextColor;

					if (this.hasFocusedStyle) {
						this.noBackground = false;
						this.twoTone = true;
					} else {
						this.noBackground = false;
					}
				}
			} else {
				synchronized (this) {
					this.currentFont = normalFont;
					this.currentColor = unfocusedColor;
					// itemColor carries the enabled or disabled color set by ItemMenu.
					currentTextColor = itemColor;
					if (this.hasUnfocusedStyle) {
						this.noBackground = false;
						this.twoTone = true;
					} else {
						this.noBackground = true;
					}
				}
			}

			setFont(currentFont);
			setTextColor(currentTextColor);

			if (children.size() > 0
					&& children.elementAt(0) instanceof TextPanel) {
				((TextPanel) children.elementAt(0)).setTextColor(currentTextColor);
			}
		}
	}

	protected final void onFocus(boolean hasFocus) {
		if (hasFocus) {

			if (subMenu != null) {
				this.attachChild(subMenu);
			}

			this.onFocusChanged(hasFocus);
		} else {

			// An item with a submenu keeps its focused look when focus moves away.
			if (subMenu == null) {
				this.onFocusChanged(hasFocus);
			}
		}
	}

	protected final boolean handleKeyPress(int keyCode, int gameKey) {
		// These keys are left unhandled.
		switch (keyCode) {
		case -7:
			return true;
		case -6:
			return true;
		case Canvas.KEY_NUM5:
			return true;
		}
		switch (gameKey) {

		case Canvas.FIRE:
			// The menu is hidden, its header unfocused and the focus handed back to the screen, as
			// TabMenu does when it closes the menu, before the listener runs, so the listener sees
			// the menu closed.
			if (enabled) {
				/* Hide the list */
				if (parent instanceof ItemMenu) {
					parent.setEnabled(false);
					((ItemMenu) parent).headerItem.onFocusChanged(false);
					parent.update();
					attachChild((Widget) parent.getContainer().children.elementAt(0));
				}
				if (selectListener != null) {
					selectListener.onSelect(this);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
