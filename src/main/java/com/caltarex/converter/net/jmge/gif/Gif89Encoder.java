package com.caltarex.converter.net.jmge.gif;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes one image as a GIF89a stream. The global colour table holds the image's own colours
 * (at most 256), in the order they are first met; the pixels are LZW-coded indices into it.
 */
public class Gif89Encoder {

	private final List<Gif89Frame> frames = new ArrayList<Gif89Frame>();
	private final int[] colors;
	private final int nColors;
	private String comments;
	private int transparentIndex = -1;

	public Gif89Encoder(Image image) throws IOException {
		PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			throw new IOException("interrupted while reading the image");
		}
		int[] argb = (int[]) pg.getPixels();
		byte[] indices = new byte[argb.length];
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		colors = new int[256];
		for (int i = 0; i < argb.length; i++) {
			int rgb = argb[i] & 0xFFFFFF;
			Integer idx = table.get(rgb);
			if (idx == null) {
				if (table.size() == 256)
					throw new IOException("more than 256 colours");
				idx = table.size();
				table.put(rgb, idx);
				colors[idx] = rgb;
			}
			indices[i] = (byte) (int) idx;
		}
		nColors = table.size();
		frames.add(new IndexGif89Frame(pg.getWidth(), pg.getHeight(), indices));
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/** -1 for no transparent colour. */
	public void setTransparentIndex(int index) {
		transparentIndex = index;
	}

	public Gif89Frame getFrameAt(int index) {
		return frames.get(index);
	}

	public void encode(OutputStream out) throws IOException {
		Gif89Frame f = frames.get(0);
		int bits = 1;
		while ((1 << bits) < nColors)
			bits++;
		out.write("GIF89a".getBytes("US-ASCII"));
		writeShort(out, f.theWidth);
		writeShort(out, f.theHeight);
		// global colour table present, 8-bit colour resolution, table of 2^bits entries
		out.write(0xF0 | (bits - 1));
		out.write(0); // background index
		out.write(0); // no aspect ratio
		for (int i = 0; i < (1 << bits); i++) {
			out.write(colors[i] >> 16 & 0xFF);
			out.write(colors[i] >> 8 & 0xFF);
			out.write(colors[i] & 0xFF);
		}
		if (comments != null && comments.length() > 0) {
			out.write(0x21);
			out.write(0xFE);
			writeBlocks(out, comments.getBytes("US-ASCII"));
		}
		if (transparentIndex >= 0) {
			out.write(new byte[] { 0x21, (byte) 0xF9, 4, 1, 0, 0, (byte) transparentIndex, 0 });
		}
		out.write(0x2C);
		writeShort(out, 0);
		writeShort(out, 0);
		writeShort(out, f.theWidth);
		writeShort(out, f.theHeight);
		out.write(f.interlaced ? 0x40 : 0);
		int minCodeSize = Math.max(2, bits);
		out.write(minCodeSize);
		writeBlocks(out, lzw(rows((byte[]) f.getPixelSource(), f.theWidth, f.theHeight, f.interlaced), minCodeSize));
		out.write(0x3B);
		out.flush();
	}

	// the pixels in the order they are written: rows 0,8,16.. then 4,12.. then 2,6.. then 1,3..
	// when interlaced
	private static byte[] rows(byte[] pixels, int width, int height, boolean interlaced) {
		if (!interlaced)
			return pixels;
		byte[] out = new byte[pixels.length];
		int pos = 0;
		int[][] passes = { { 0, 8 }, { 4, 8 }, { 2, 4 }, { 1, 2 } };
		for (int[] pass : passes)
			for (int y = pass[0]; y < height; y += pass[1], pos += width)
				System.arraycopy(pixels, y * width, out, pos, width);
		return out;
	}

	// Variable-width LZW as GIF wants it: codes packed from the low bit up, the width grows once
	// the next free code no longer fits, a clear code restarts the table before it passes 4095.
	private static byte[] lzw(byte[] pixels, int minCodeSize) {
		Packer p = new Packer();
		int clear = 1 << minCodeSize;
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		Map<Integer, Integer> dict = new HashMap<Integer, Integer>();
		p.put(clear, codeSize);
		if (pixels.length == 0) {
			p.put(clear + 1, codeSize);
			return p.bytes();
		}
		int prefix = pixels[0] & 0xFF;
		for (int i = 1; i < pixels.length; i++) {
			int k = pixels[i] & 0xFF;
			Integer code = dict.get(prefix << 8 | k);
			if (code != null) {
				prefix = code;
				continue;
			}
			p.put(prefix, codeSize);
			if (next < 4095) {
				dict.put(prefix << 8 | k, next++);
				if (next > (1 << codeSize))
					codeSize++;
			} else {
				p.put(clear, codeSize);
				dict.clear();
				next = clear + 2;
				codeSize = minCodeSize + 1;
			}
			prefix = k;
		}
		p.put(prefix, codeSize);
		p.put(clear + 1, codeSize);
		return p.bytes();
	}

	private static class Packer {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		private int acc;
		private int nBits;

		void put(int code, int size) {
			acc |= code << nBits;
			nBits += size;
			while (nBits >= 8) {
				buf.write(acc & 0xFF);
				acc >>>= 8;
				nBits -= 8;
			}
		}

		byte[] bytes() {
			if (nBits > 0)
				buf.write(acc & 0xFF);
			nBits = 0;
			return buf.toByteArray();
		}
	}

	// data in sub-blocks of at most 255 bytes, then the empty block
	private static void writeBlocks(OutputStream out, byte[] data) throws IOException {
		for (int off = 0; off < data.length; off += 255) {
			int n = Math.min(255, data.length - off);
			out.write(n);
			out.write(data, off, n);
		}
		out.write(0);
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v & 0xFF);
		out.write(v >> 8 & 0xFF);
	}
}
