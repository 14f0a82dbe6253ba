package com.torvibex.GDI;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A version of BitmapFont which caches set of glyphs as a set of images.
 * The cache holds up to 200 glyph images by default; the capacity is halved
 * while the cache arrays do not fit in memory.
 */
public final class ImageCache extends BitmapFont {
    /**
     * Upper bound on cached glyph images. The constructor halves it on OutOfMemoryError, and
     * drawGlyph lowers it when storing an image runs out of memory.
     */
    private int maxEntries = 200;
    /**
     * Number of entries stored in the cache
     */
    private int entryCount = 0;
    /**
     * Parallel arrays indexed by slot. Only slots 0..entryCount-1 hold live entries, keyed by
     * (glyph code, color).
     */
    private Image[] images;
    private int[] glyphKeys;
    private int[] colorKeys;
    private long[] lastUsed;
    
    /**
     * Index used for very fast searching for entries. Key is Integer representation of a glyph code and the value is another Hashtable. 
     * Key for the nested Hashtable is an Integer representation of a color and the value is the index.
     */
    Hashtable index = new Hashtable(glyphCount);
    
    public ImageCache(InputStream is) {
        super(is);
        // A repeated (code, set) pair overwrites the earlier index, so the last occurrence wins.
        for (int i = 0; i < glyphCount; i++) {
            Integer glyphCode = new Integer(glyphCodes[i]);
            Hashtable entry = (Hashtable) index.get(glyphCode);
            if (null == entry) {
                entry = new Hashtable(1);
                index.put(glyphCode, entry);
            }
            entry.put(new Integer(glyphSets[i]), new Integer(i));
        }
        // contents of index are set, we don't need original arrays anymore
        glyphCodes = null;
        glyphSets = null;
        
        // on OutOfMemoryError retry with half the capacity until the arrays fit
        while (true) {
            try {
                images = new Image[maxEntries];
                glyphKeys = new int[maxEntries];
                colorKeys = new int[maxEntries];
                lastUsed = new long[maxEntries];
                break;
            } catch (OutOfMemoryError e) {
                maxEntries >>= 1;
                // Drop the arrays that were already allocated so they can be reclaimed before the
                // smaller retry.
                images = null;
                glyphKeys = null;colorKeys = null;lastUsed = null;
            }//try
        }//while
    }

    /**
     * Linear scan of the used slots only. Returns -1 when the (glyph, color) pair is not cached.
     */
    private int findEntry(int glyph, int color) {
        for (int i = 0; i < entryCount; i++) {
            if (glyphKeys[i] == glyph && colorKeys[i] == color) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only resets the count. The old images stay referenced until their slots are overwritten.
     */
    protected final void clear() {
        entryCount = 0;
    }

    protected final void drawGlyph(int glyphCode, int x, int y, Painter painter) {
        {
            int color = painter.getColor();
            int entryIdx;
            // search through entries
            if ((entryIdx = findEntry(glyphCode, color)) < 0) {
                try {
                    if (entryCount < maxEntries) {
                        // section of table is still free, add a new entry
                        entryIdx = entryCount;
                        // The count is incremented only after storeEntry returns, so a store that
                        // runs out of memory does not count the slot.
                        storeEntry(glyphCode, entryIdx, color);
                        entryCount++;
                    } else {
                        // table is full, replace oldest
                        entryIdx = findOldestEntry();
                        storeEntry(glyphCode, entryIdx, color);
                    }
                } catch (OutOfMemoryError e) {
                    // if we have out of memory error here, the first thing is to 
                    // free resources and recover.
                    if (entryCount > 0) {
                        // Shrinks both the count and the capacity to one less than the entries
                        // held. For example, 5 entries become entryCount 4 and maxEntries 4.
                        maxEntries = --entryCount;
                    }
                    // Makes the code below draw this glyph without the cache.
                    entryIdx = -1;
                }
            }

            // if entryIdx < 0 we're out of memory and we can't use images. Render without the cache
            if (entryIdx < 0) {
                super.drawGlyph(glyphCode, x, y, painter);
            } else {
                // mark the entry as recently used
                lastUsed[entryIdx] = System.currentTimeMillis();
                painter.drawImageUntranslated(images[entryIdx], x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        
    }

    /**
     * Returns the slot with the smallest timestamp. Ties keep the lowest index. Slot 0 is read
     * unconditionally.
     */
    private int findOldestEntry() {
        int idx = 0;

        long minVal = lastUsed[0];
        for (int i = 1; i < entryCount; i++) {
            if (lastUsed[i] < minVal) {
                minVal = lastUsed[i];
                idx = i;
            }
        }
        return idx;
    }

    private void storeEntry(int glyphCode, int idx, int color) {
        // Release the previous image before allocating the new pixel buffer, and its key with it,
        // so a failed store leaves no entry that finds the missing image.
        images[idx] = null;
        glyphKeys[idx] = -1;
        int glyphWidth = advances[glyphCode];
        // The image is advances[glyphCode] wide and lineHeight tall. For example, 6 x 10 gives a
        // 60-int buffer.
        int[] data = new int[glyphWidth * lineHeight];

        // convert bitmap data to Image
        for (int y = 0; y < lineHeight; y++) {
            for (int x = 0; x < glyphWidth; x++) {

                // Pixels not filled here stay 0, which is fully transparent because the image is
                // created with alpha processing on.
                if (!isPixelSet(glyphCode, x, y)) {
                    // set color
                    data[x + y * glyphWidth] = 0xFF000000 | color;
                }
            }
        }
        images[idx] = Image.createRGBImage(data, glyphWidth, lineHeight, true);
        glyphKeys[idx] = glyphCode;
        colorKeys[idx] = color;
        lastUsed[idx] = System.currentTimeMillis();
    }

    /**
     * Two-level lookup: glyph code first, then set. Returns -1 if either level has no entry.
     */
    protected final int indexOf(int glyphCode, int glyphSet) {
        Hashtable entry = (Hashtable) index.get(new Integer(glyphCode));
        if (null == entry) {
            return -1;
        } else {
            Integer idx = (Integer) entry.get(new Integer(glyphSet));
            if (null == idx) {
                return -1;
            }
            return idx.intValue();
        }
    }
}
