/*
 * Loads a one-bit-per-pixel bitmap font from a stream, then measures and draws strings with it.
 * load reads a header and per-glyph metrics, places all glyphs side by side in one strip as wide
 * as the sum of their advances, and reads that strip row by row into bitmapData. stringWidth and
 * drawString walk the string the same way, so drawString returns the width stringWidth gives. Text
 * only ever looks up glyphs of set 0, and drawing plots single pixels through the Painter.
 */
package com.torvibex.GDI;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFont{
	protected int lineHeight;
	protected int glyphCount;
	protected int[] glyphCodes;
	protected int[] glyphSets;
	protected short[] leftBearings;
	protected short[] advances;
	protected short[] rightBearings;
	private int[] glyphOffsets;
	private byte[] bitmapData;
	private int totalWidth;

	public BitmapFont(InputStream inputStream){
		this.load(inputStream);
	}

	public final void load(InputStream resource){
		try{
			DataInputStream in = new DataInputStream(resource);
			this.lineHeight = DataReader.readInt(in);
			// The second header int is read and discarded.
			DataReader.readInt(in);
			this.glyphCount = DataReader.readInt(in);
			this.glyphCodes = new int[this.glyphCount];
			this.glyphSets = new int[this.glyphCount];
			this.leftBearings = new short[this.glyphCount];
			this.advances = new short[this.glyphCount];
			this.rightBearings = new short[this.glyphCount];
			this.glyphOffsets = new int[this.glyphCount];
			this.totalWidth = 0;
			
			for(int idx = 0; idx < this.glyphCount; ++idx) {
				this.glyphCodes[idx] = DataReader.readShort(in);
				this.glyphSets[idx] = DataReader.readShort(in);
				// Metrics are read as ints and narrowed to short, so values outside the short
				// range wrap.
				this.leftBearings[idx] = (short)DataReader.readInt(in);
				this.advances[idx] = (short)DataReader.readInt(in);
				this.rightBearings[idx] = (short)DataReader.readInt(in);
				// Glyphs sit left to right in read order: advances 5, 7 and 4 give offsets 0, 5
				// and 12 and a totalWidth of 16.
				this.glyphOffsets[idx] = this.totalWidth;
				this.totalWidth += this.advances[idx];
			}
			
			// Rounded up to whole bytes: totalWidth 30 and lineHeight 10 give 300 bits, which is
			// 37 full bytes plus one, 38 in all.
			this.bitmapData = new byte[(this.totalWidth * this.lineHeight / 8) + (this.totalWidth * this.lineHeight%8 != 0 ? 1 : 0)];
			DataReader.readFully(in,this.bitmapData);
			in.close();
		}catch (IOException e){
			// On failure the fields keep whatever was read so far, and the stream is not closed.
			e.printStackTrace();
		}
	}

	protected int indexOf(int chr, int set){
		for(int idx = 0; idx < this.glyphCount; ++idx) {
			if((chr == this.glyphCodes[idx]) && (set == this.glyphSets[idx])) {
				return idx;
			}
		}
		return -1;
	}

	/**
	 * Example with A (left 1, advance 5, right 2) and B (left -1, advance 4, right 0): "AB" gives
	 * 1 + 5 + (2 - 1 + 4) = 11. Outer bearings count only when positive, and characters without a
	 * glyph are skipped.
	 */
	public final int stringWidth(String aString){
		if(aString.length() == 0) {
			return 0;
		} else {
			int idx = 0;
			int width = 0;
			int gi = this.indexOf(aString.charAt(0), 0);
			
			while((gi < 0) && (aString.length() > 1)) {				
				aString = aString.substring(1);
				gi = this.indexOf(aString.charAt(0), 0);
			}
			
			if(gi < 0) {
				return 0;
			} else {
				if(this.leftBearings[gi] > 0) {
					width += this.leftBearings[gi];
				}
				width += this.advances[gi];
				idx = gi;
				
				for(int i = 1; i < aString.length(); ++i) {
					int nextc = aString.charAt(i);
					int ni;
					if((ni = this.indexOf(nextc, 0)) >= 0) {
						width += this.rightBearings[idx] + this.leftBearings[ni] + this.advances[ni];
						idx = ni;
					}
				}

				if(this.rightBearings[idx] > 0) {
					width += this.rightBearings[idx];
				}

				return width;
			}
		}
	}

	public final int substringWidth(String str, int start, int len){
		final String sub = str.substring(start, start + len);
		return stringWidth(sub);
	}

	protected void drawGlyph(int i, int x, int y, Painter g){
		for(int w = 0; w < this.advances[i]; ++w) {
			for(int h = 0; h < this.lineHeight; ++h) {
				// isPixelSet is true for a 0 bit, so points are plotted where the bit is 1.
				if (!this.isPixelSet(i, w, h)) {
					g.drawPoint(w + x, h + y);
				}
			}
		}
	}

	public final int drawString(int x, int y, String aString, Painter g){
		if(aString.length() == 0) {
			return 0;
		} else {
			int idx = 0;
			int width = 0;
			int i = this.indexOf(aString.charAt(0), 0);

			while((i < 0) && (aString.length() > 1)) {
				aString = aString.substring(1);
				i = this.indexOf(aString.charAt(0), 0);
			}

			if(i < 0) {
				return 0;
			} else {
				if(this.leftBearings[i] > 0) {
					width += this.leftBearings[i];
				}
				this.drawGlyph(i, x + width, y, g);
				width += this.advances[i];
				idx = i;

				for(i = 1; i < aString.length(); ++i) {
					int nextc = aString.charAt(i);
					int ni;
					if((ni = this.indexOf(nextc, 0)) >= 0) {
						width += this.rightBearings[idx] + this.leftBearings[ni];
						this.drawGlyph(ni, width + x, y, g);
						width += this.advances[ni];
						idx = ni;
					}
				}

				if(this.rightBearings[idx] > 0) {
					width += this.rightBearings[idx];
				}
				return width;
			}
		}
	}

	protected final boolean isPixelSet(int gi, int x, int y) {
		if((gi >= 0) && (gi < this.glyphCount)) {
			if(x >= this.advances[gi]) {
				return false;
			} else {
				int pixelOff = y * this.totalWidth + this.glyphOffsets[gi] + x;
				int off = pixelOff / 8;
				int mod = pixelOff % 8;
				// Bits are read most significant first: totalWidth 30, glyph offset 10, x 2 and y
				// 1 give pixel 42, which is byte 5 with mask 1 << 5. y is not range-checked.
				return (this.bitmapData[off] & 1 << 7 - mod) == 0;
			}
		} else {
			return false;
		}
	}

	public final int getLineHeight()
	{
		return lineHeight;
	}
}
