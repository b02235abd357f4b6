/*
 * Builds PNG bytes in memory. toPNG deflates the pixel rows, writes the header fields, and then
 * writes the signature, header, pixel data and an empty end marker as chunks through chunk. chunk
 * frames each one with its length and CRC.
 */
package utils;

import com.badlogic.gdx.graphics.Pixmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Encodes a Pixmap as an 8-bit RGBA PNG image.
 */
public class PNG {
	public static byte[] toPNG(Pixmap pixmap) throws IOException {
		final int w = pixmap.getWidth(), h = pixmap.getHeight();
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DataOutputStream deflated = new DataOutputStream(new DeflaterOutputStream(pixels));
		for (int y = 0; y < h; y++) {
			deflated.writeByte(0); // no filter
			for (int x = 0; x < w; x++) {
				deflated.writeInt(pixmap.getPixel(x, y)); // RGBA8888
			}
		}
		// Closing finishes the deflate stream. If pixels were read before this, the IDAT chunk
		// would be cut short.
		deflated.close();

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		// The IHDR data is 13 bytes: 4 for width, 4 for height, then the five one-byte fields.
		ihdr.writeInt(w);
		ihdr.writeInt(h);
		ihdr.write(new byte[] {8, 6, 0, 0, 0}); // depth 8, RGBA, deflate, no filter, no interlace

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream png = new DataOutputStream(out);
		// The signature that every PNG file starts with.
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		png.writeInt(data.length);
		png.writeBytes(type);
		png.write(data);
		// The CRC covers the type and the data but not the length. The cast keeps its low 32 bits,
		// which writeInt then writes big-endian.
		png.writeInt((int) crc.getValue());
	}
}
