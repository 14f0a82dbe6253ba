package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrolling menu view based upon {@link Widget}. It takes text items, each
 * optionally with an icon image. It provides padding, partial row show (which
 * shows part of the next item if it is not fully visible), an icon gap, and
 * builtin scroll bar support. Implement {@link Callback} and pass it to
 * {@link ListMenu#setListener(Callback)} to be notified when the action key is
 * pressed. Padding and icon gap are uniform and apply to all items on the
 * menu.
 * 
 * A Quick HowTo:
 * 
 * Define it in the controller as ListMenu menu = new ListMenu(null, x, y,
 * width, height). With this you can add items to it using addItem. Call
 * setListener for a callback when selections are made.
 * 
 * @see Widget
 */
public final class ListMenu extends Widget {

	/**
	 * Starts at 10, but addItem sets it to 1 as soon as an item without an icon is added.
	 */
	private int padding = 10;
	private int cursorOffset = 0;
	private int leftPadding = 5;
	private int iconGap = 5;
	private int visibleCount;
	/**
	 * Callback
	 * 
	 * @see Callback
	 */
	private Callback listener;

	/*
	 * If the page exceeds the size of the view window then the ScrollIndicator is
	 * displayed
	 */
	private ScrollIndicator scrollBar;

	/**
	 * Vector of icon <code> Images</code> of the items that have an icon
	 */
	private Vector icons;
	/**
	 * Vector of label <code> Strings </code> of all items
	 */
	private Vector labels;

	private int itemHeight = 0;

	/** The width of the scroll bar once it is active */
	int scrollBarWidth = 0;

	/** If a partial row should be shown below the last full row */
	private boolean showPartialRow = false;

	/**
	 * The starting row number of the first visible line (including the partial
	 * row if present
	 */
	private int topIndex = 0;
	/**
	 * This is the current selection by number in the menu.
	 */
	private int selectedIndex = topIndex;
	/**
	 * The background image of the menu
	 * 
	 * @see Image
	 */
	private Image backgroundImage;

	/**
	 * The right side inset for left justified text
	 */
	private int rightPadding = 1;

	/**
	 * This is the font used to display the text when it is selected. This font
	 * doesn't need to be bold or large, but it does need to provide full
	 * differentiation from the non-selected font.
	 */
	BitmapFont selectedFont = FontRegistry.getMediumFont();

	/**
	 * This is the font used to display the text when it is in normal selection.
	 */
	BitmapFont normalFont = FontRegistry.getFont(2);

	/** This is the default clear color, -1 for no clearing */
	private int clearColor = -1;
	/**
	 * This is the selected color, the rectangle the sits behind the selected
	 * text.
	 */
	private int highlightColor = 0x6DC2FC;
	/**
	 * This is the color of the text which is non-selected
	 */
	private int normalColor = 0;
	/**
	 * This is the color of the text which is selected
	 */
	private int selectedColor = normalColor;

	/** Flag for translucent highlight painting */
	private boolean translucent = false;

	/**
	 * Construct a new ListMenu with a parent.
	 * 
	 * @param parent
	 *            The parent <code> Container</code> that will house this child
	 *            view
	 * @param x
	 *            The x position of the container
	 * @param y
	 *            The y position of the container
	 * @param width
	 *            The width of the container
	 * @param height
	 *            The height of the container
	 * @see BitmapFont
	 */
	public ListMenu(Container parent, int x, int y, int width, int height) {

		super(parent, x, y, width, height);

		icons = new Vector();
		labels = new Vector();
		backgroundImage = null;

		// addItem reads the line height from the painter's current font. After a paint, that font
		// is whichever one the last drawn row used.
		painter.setFont(normalFont);
	}

	/**
	 * Set the callback listener. Only one listener is allowed per ListMenu.
	 * The callback responds only to the Action key (Fire etc.)
	 * 
	 * @param listener
	 *            The callback to respond to when the Action key is presed
	 */
	public final void setListener(Callback listener) {
		// A null listener is ignored, so once set the listener cannot be cleared.
		if (listener != null) {
			this.listener = listener;
		}
	}

	public final synchronized boolean paintContent() {

		if (clearColor != -1) {
			painter.setColor(clearColor);
			painter.fillRect(0, 0, width, height);
		}

		// From here to the end of the paint, itemHeight holds the full row pitch. With itemHeight
		// 20 and padding 10, rows start at 0, 30, 60 and so on.
		itemHeight += padding;

		if (backgroundImage != null) {
			painter.drawImageUntranslated(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		painter.setColor(highlightColor);

		/*
		 * Offset the highlight depending on whether the first visible item is
		 * the selected one
		 */
		if (icons.size() > 0) {
			// cursorOffset changes only when there are icons; otherwise it keeps its last value,
			// which starts at 0.
			if (selectedIndex == topIndex) {
				cursorOffset = 1;
			} else {
				cursorOffset = 3;
			}
		}
		if (!translucent) {
			// Highlight top is the selected row's distance from the top row times the pitch, plus
			// cursorOffset. For example, selected 5, top 3, pitch 30 and offset 3 give 63.
			painter.fillRect(0, (selectedIndex - topIndex) * itemHeight
					+ cursorOffset, width, itemHeight);
		} else {
			painter.fillRectArgb(0, (selectedIndex - topIndex) * itemHeight
					+ cursorOffset, width, itemHeight, highlightColor);
		}
		// Draws at most visibleCount rows, one more when showPartialRow is set, and never past the
		// last label.
		for (int i = topIndex; i < labels.size()
				&& i < visibleCount + topIndex + (showPartialRow ? 1 : 0); i++) {

			if (i == selectedIndex) {
				painter.setColor(selectedColor);
				painter.setFont(selectedFont);
			} else {
				painter.setFont(normalFont);
				painter.setColor(normalColor);
			}
			// An item gets an icon only if icons has a non-null element at its index. icons grows
			// only up to the last icon that loaded.
			if (icons.size() > i && icons.elementAt(i) != null) {
				Image icon = (Image) icons.elementAt(i);
				painter.drawImageUntranslated(icon, leftPadding, padding
						+ (i - topIndex) * itemHeight, Graphics.TOP | Graphics.LEFT);
				String text = (String) labels.elementAt(i);
				// itemHeight here includes padding, so this centres on the unpadded height: (30 -
				// 10) / 2 = 10 below the row top.
				painter.drawString(text, leftPadding + icon.getWidth() + iconGap,
						((itemHeight - padding) / 2)
								+ (i - topIndex) * itemHeight);

			} else {
				String text = (String) labels.elementAt(i);
				painter.drawString(text, leftPadding + iconGap, (i - topIndex)
						* itemHeight);
			}
		}
		// Must mirror the addition above so that layout and the key handlers see the unpadded
		// height.
		itemHeight -= padding;
		return true;
	}

	/**
	 * Whether to show the partial row below the current one.
	 * 
	 * @param showPartial
	 *            If a partial row should be show at bottom of the menu
	 */

	public final void setShowPartialRow(boolean showPartial) {
		this.showPartialRow = showPartial;
	}

	/**
	 * Set the current selected item in the ListMenu
	 * 
	 * @param index
	 *            The index to move to.
	 */

	public final void setSelectedIndex(int index) {
		// Only indices 0 to labels.size() - 1 change anything; update() runs either way.
		if (index >= 0 && index < labels.size()) {
			if (index >= topIndex) {
				if (index < visibleCount + topIndex) {
					selectedIndex = index;
				} else {
					// Puts the target on the last visible row: with visibleCount 4 and index 9,
					// topIndex becomes 6. This branch means more items than fit, so layout has
					// created scrollBar.
					topIndex = index - visibleCount + 1;
					selectedIndex = index;
					// With 10 items, 4 visible and pitch 30, totalHeight is 180. topIndex 6 and
					// height 120 give 6 * 120 * 30 / 180 = 120, the bottom of the bar.
					int totalHeight = (labels.size() - visibleCount)
							* (itemHeight + padding); // Total height of all
														// items not displayed
					scrollBar.setScrollPosition((topIndex * height
							* (padding + itemHeight))
							/ totalHeight);
				}
			} else {
				// Moving above the window makes the target the new top row.
				selectedIndex = index;
				topIndex = index;
				int totalHeight = (labels.size() - visibleCount)
						* (padding + itemHeight); // Total height of all items
													// not displayed
				scrollBar.setScrollPosition((topIndex * height
						* (padding + itemHeight))
						/ totalHeight);
			}
		}

		this.update();
	}

	/**
	 * Returns text unchanged if it fits in either font. Otherwise it grows a prefix while " ..."
	 * plus the prefix fits, drops one character and appends "...".
	 */
	private String truncateText(int labelWidth, String text) {

		String result;
		int count = 0;
		// Both fonts are measured because a row is drawn in the selected font or the normal font
		// depending on selection.
		if (Math.max(selectedFont.stringWidth(text), normalFont
				.stringWidth(text)) < labelWidth) {
			return text;
		} else {
			while (Math.max(selectedFont.stringWidth(" ..."
					+ text.substring(0, count)), normalFont
					.stringWidth(" ..." + text.substring(0, count))) < labelWidth) {
				count++;
				if (count == text.length()) {
					break;
				}
			}
			count--;
			result = text.substring(0, count) + "...";

		}
		return result;
	}

	/**
	 * This function allows you to add a vector of items directly to the
	 * ListMenu. The items are added without icons.
	 * 
	 * @param items
	 * 			  A Vector filled with Strings for the labels of the items begin added.
	 *            
	 */
	public final void addItems(Vector items) {
		// Every element must be a String. Passing a null icon path sends each item through
		// addItem's text-only branch.
		for (int i = 0; i < items.size(); i++) {
			this.addItem((String) items.elementAt(i), null);
		}
	}

	/**
	 * Sets whether the highlight rectangle is painted with alpha blending.
	 * 
	 * @param trans
	 *            The alpha mode, true to enable alpha blending
	 */
	public final void setTranslucent(boolean trans) {
		synchronized (this) {
			this.translucent = trans;
		}
	}

	/**
	 * Set the color of the text which is to be selected.
	 * 
	 * @param color
	 *            the desired color of the select text
	 */
	public final void setSelectedColor(int color) {
		synchronized (this) {
			this.selectedColor = color;
		}

	}

	/**
	 * Sets the ARGB color of the highlight rectangle.
	 * 
	 * @param color
	 *            the desired color of the highlight rectangle
	 */
	public final void setHighlightColor(int color) {
		synchronized (this) {
			this.highlightColor = color;
		}
	}

	/**
	 * Layout the ListMenu: computes how many items are visible and creates
	 * the scroll bar when not all items fit.
	 */
	public final void layout() {
		synchronized (this) {
			/*
			 * Calculate how many items can be visible at once
			 */
			visibleCount = height / (padding + itemHeight);
			if (visibleCount < labels.size()) {
				// Any earlier bar is removed from the children before a new one is built for the
				// new item count.
				if (null != scrollBar) {
					removeChild(scrollBar);
				}
				scrollBar = new ScrollIndicator(this, 0);
				// Thumb size is the visible share of the list, e.g. 4 of 10 items gives 0.4.
				double ratio = (double) visibleCount / (double) labels.size();
				scrollBar.setThumbRatio(ratio);
				scrollBar.setScrollPosition(0);
			} else {
				// When everything fits, visibleCount is clamped to the item count, so topIndex +
				// visibleCount never exceeds the list.
				visibleCount = labels.size();
			}
		}
	}

	/**
	 * Add an item to the ListMenu
	 * 
	 * @param labelText
	 *            a String for the title of the menu item.
	 * @param iconPath
	 *            a String with the resource path of the item's icon, or null.
	 */
	public final void addItem(String labelText, String iconPath) {
		synchronized (this) {
			Image icon = null;
			// A null or unreadable path throws. The exception is dropped, the item gets no icon
			// and icons is not extended. A loaded icon is put at its item's index, after nulls for
			// the items before it that have none.
			try {
				icon = Image.createImage(iconPath);
				while (icons.size() < labels.size()) icons.addElement(null);
				icons.addElement(icon);
			} catch (Exception ex) {

			}
			int iconWidth = 0;
			if (null != icon) {
				iconWidth = icon.getWidth();
				// Rows grow to the tallest icon added so far.
				if (icon.getHeight() > itemHeight) {
					itemHeight = icon.getHeight();
				}
			} else {
				// A text-only item resets itemHeight to the font line height and padding to 1.
				// This overrides heights taken from earlier icons.
				itemHeight = painter.getFont().getLineHeight();
				padding = 1;
			}

			// Runs once, on the first add after a scroll bar exists. It reserves the arrow width
			// and re-truncates the labels already added to the narrower space.
			if (scrollBar != null && scrollBarWidth == 0 ) {
				scrollBarWidth = ScrollIndicator.getArrowWidth();
				int labelWidth = width - leftPadding - iconWidth
						- iconGap - rightPadding - scrollBarWidth;
				for (int i = 0; i < labels.size(); i++) {
					if (Math.max(selectedFont
							.stringWidth((String) labels.elementAt(i)),
							normalFont.stringWidth((String) labels
									.elementAt(i))) > labelWidth)
						labels.setElementAt(truncateText(labelWidth,
								(String) labels.elementAt(i)), i);
				}
			}

			// Space left for text, e.g. 176 - 5 - 16 - 5 - 1 - 7 = 142 for a 176 px menu with a 16
			// px icon and 7 px arrows.
			int labelWidth = width - leftPadding - iconWidth - iconGap
					- rightPadding - scrollBarWidth;
			if (Math.max(selectedFont.stringWidth(labelText), normalFont
					.stringWidth(labelText)) < labelWidth) {
				labels.addElement(labelText);

			} else {
				labels.addElement(truncateText(labelWidth, labelText));
			}

		}
		// Called outside the lock after every add, so visibleCount and the scroll bar always match
		// the current item count.
		layout();
	}

	protected final void onFocus(boolean hasFocus) {

	}

	/** returns the selected item index in the menu */

	public final int getSelectedIndex() {
		return (selectedIndex);
	}

	/**
	 * Returns false when the key was consumed and true to let other containers handle it.
	 */
	protected final synchronized boolean handleKeyPress(int keyCode, int gameKey) {

		switch (keyCode) {
		// Key codes -7 and -6 are passed on untouched.
		case -7:
		case -6:
			return true;
		default:
			switch (gameKey) {
			case Canvas.UP:
				if (selectedIndex > 0) {
					// Selection is on the top row, so the window scrolls up one row with it.
					if (selectedIndex <= topIndex) {
						topIndex--;
						selectedIndex--;
						int totalHeight = (labels.size() - visibleCount)
								* (itemHeight + padding); // Total height of all
															// items not displayed
						scrollBar.setScrollPosition((topIndex * height
								* (padding + itemHeight))
								/ totalHeight);

					} else {
						selectedIndex--;
						int top = (selectedIndex - topIndex)
								* (itemHeight + padding);
						// Covers two rows plus 4 px from the new selection's row top, which spans
						// both the old and new rows. Row 2 with pitch 30 gives 60 to 124.
						this.repaintArea(0, width, top, top + (itemHeight + padding)
								* 2 + 4);
						return false;
					}
				} else {
					// Wraps from the first item to the last one, placed on the bottom row. Without
					// a scroll bar everything fits and topIndex becomes 0.
					selectedIndex = labels.size() - 1;
					topIndex = labels.size() - visibleCount;
					if (scrollBar != null) {
						scrollBar.setScrollPosition(height - 1);
					}
				}
				this.update();
				return false;
			case Canvas.LEFT:
			case Canvas.RIGHT:
				return true;
			case Canvas.DOWN:
				if (selectedIndex < labels.size() - 1) {
					// The selection is on the last visible row, so the window scrolls down one
					// row. selectedIndex itself advances after both branches.
					if (selectedIndex - topIndex + 1 >= visibleCount) {
						topIndex++;
						int totalHeight = (labels.size() - visibleCount)
								* (itemHeight + padding); // Total height of all
															// items not displayed
						scrollBar.setScrollPosition((topIndex * height
								* (padding + itemHeight))
								/ totalHeight);
						this.update();
					} else {
						int top = (selectedIndex - topIndex)
								* (itemHeight + padding);
						this.repaintArea(0, width, top, top + (itemHeight + padding)
								* 2 + 4);
					}
					selectedIndex++;
				} else {
					// Wraps from the last item back to the first.
					selectedIndex = 0;
					topIndex = 0;
					if (scrollBar != null) {
						scrollBar.setScrollPosition(0);
					}
					this.update();
				}
				return false;
			// The listener is notified but the key is still reported as unhandled.
			case Canvas.FIRE:
				if (listener != null) {
					listener.onAction();
				}
				return true;
			default:
				this.update();
				return true;
			}
		}

	}

	protected final synchronized boolean handleKeyRelease(int keyCode,
			int gameKey) {
		// A release runs the same handling as a press.
		return this.handleKeyPress(keyCode, gameKey);
	}
}
