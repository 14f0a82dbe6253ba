/*
 * Reads little-endian integers by assembling bytes lowest first, and fills a byte array from a
 * stream. On an IOException the integer readers print the trace and return 0.
 */
package com.torvibex.GDI;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reader of little-endian values from sequential data streams.
 * 
 *
 */
final class DataReader {
	public static int readInt(DataInputStream stream) {
		int val = 0;
		
		try {
			val |= stream.readByte() & 0xff;
			val |= (stream.readByte() & 0xff) << 8;
			val |= (stream.readByte() & 0xff) << 16;
			val |= (stream.readByte() & 0xff) << 24;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		
		return val;
	}
	
	public static int readShort(DataInputStream stream) {
		int val = 0;
		
		try {
			val |= (stream.readByte() & 0xff);
			val |= (stream.readByte() & 0xff) << 8;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		
		// The cast sign-extends the 16-bit value, so bytes 0xFE then 0xFF give 0xFFFE, which is
		// returned as -2.
		return (short)val;
	}	
	
	public static boolean readFully(DataInputStream stream, byte[] dest) {
		final int size = dest.length;
		int offset = 0;
		
		try {
			do {
				// read may return fewer bytes than asked for, so the loop advances offset until
				// dest is full; -1 means the stream ended first.
				int n = stream.read(dest, offset, size - offset);
				if (-1 == n)
					return false;
				offset += n;
			} while (offset < size);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
}
