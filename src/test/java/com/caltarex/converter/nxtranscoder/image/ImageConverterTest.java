/*
 * Exercises ImageConverter between GIF, JPEG, PNG, BMP, TIFF and WBMP on images drawn in memory,
 * checking each output by the format, size and bit depth javax.imageio reads back and, for colour
 * targets, by a mean per-channel difference from the source. Further tests cover scaling,
 * black-and-white output, size queries, the file-based main, release of written WBMP files and
 * undecodable input. JUnit makes a new instance per test, so setters called in one test do not
 * reach another.
 */
package com.caltarex.converter.nxtranscoder.image;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.caltarex.converter.bean.Dimension;

public class ImageConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ImageConverter converter = new ImageConverter();

	/** A 240x160 colour gradient with an oval; a 100x50 black oval on white for wbmp. */
	private static byte[] draw(String format) throws Exception {
		// The bi-level image is 100x50, so the 240x160 fill just covers it and the oval is clipped
		// at its edges.
		boolean bw = format.equals("wbmp");
		BufferedImage im = new BufferedImage(bw ? 100 : 240, bw ? 50 : 160,
				bw ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setPaint(bw ? Color.WHITE : new GradientPaint(0, 0, Color.RED, 240, 160, Color.BLUE));
		g.fillRect(0, 0, 240, 160);
		g.setColor(bw ? Color.BLACK : Color.YELLOW);
		g.fillOval(10, 5, 160, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(im, format, out));
		return out.toByteArray();
	}

	private static String mime(String format) {
		// WBMP goes under its WAP MIME type; the others are "image/" plus the ImageIO format name,
		// so "tiff" gives "image/tiff".
		return format.equals("wbmp") ? "image/vnd.wap.wbmp" : "image/" + format;
	}

	/** "format:width:height:bits" of what javax.imageio reads in the bytes. */
	private static String kind(byte[] b) throws Exception {
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b));
		Iterator<ImageReader> it = ImageIO.getImageReaders(in);
		assertTrue("not an image", it.hasNext());
		ImageReader r = it.next();
		r.setInput(in);
		BufferedImage im = r.read(0);
		// The reader is picked by content, so the name tells what was really written, lowercased,
		// with TIFF reported as "tif"; bits is the colour model's pixel size, 24 for RGB, 8 for a
		// palette GIF, 1 for bi-level.
		return r.getFormatName().toLowerCase() + ":" + im.getWidth() + ":" + im.getHeight() + ":"
				+ im.getColorModel().getPixelSize();
	}

	/** Mean difference per colour channel of two images of one size (0..255). */
	private static double diff(byte[] a, byte[] b) throws Exception {
		BufferedImage x = ImageIO.read(new ByteArrayInputStream(a)), y = ImageIO.read(new ByteArrayInputStream(b));
		long sum = 0;
		// Adds the absolute differences of the blue, green and red bytes (shifts 0, 8, 16; alpha
		// ignored) over every pixel of x and divides by three times its pixel count; y must be at
		// least as large or getRGB throws.
		for (int j = 0; j < x.getHeight(); j++)
			for (int i = 0; i < x.getWidth(); i++)
				for (int s = 0; s < 24; s += 8)
					sum += Math.abs((x.getRGB(i, j) >> s & 255) - (y.getRGB(i, j) >> s & 255));
		return sum / (3.0 * x.getWidth() * x.getHeight());
	}

	@Test
	public void convertsBytesBetweenFormats() throws Exception {
		String[][] cases = { { "gif", "jpeg", "jpeg:240:160:24" }, { "png", "gif", "gif:240:160:8" },
				{ "jpeg", "wbmp", "wbmp:240:160:1" }, { "bmp", "png", "png:240:160:24" },
				{ "png", "bmp", "bmp:240:160:24" }, { "jpeg", "tiff", "tif:240:160:24" },
				{ "wbmp", "tiff", "tif:100:50:1" }, { "wbmp", "gif", "gif:100:50:1" } };
		for (String[] c : cases) {
			byte[] out = converter.convert(draw(c[0]), mime(c[0]), mime(c[1]));
			assertEquals(c[0] + "->" + c[1], c[2], kind(out));
			// One-bit WBMP output is left out of the colour-difference check.
			if (!c[1].equals("wbmp"))
				assertTrue(c[0] + "->" + c[1], diff(draw(c[0]), out) < 16);
		}
	}

	@Test
	public void wbmpToWbmpPadsTheHeaderFields() throws Exception {
		byte[] out = converter.convert(draw("wbmp"), mime("wbmp"), mime("wbmp"));
		// width 100 and height 50 each get a leading 0x80 digit
		assertArrayEquals(new byte[] { 0, 0, (byte) 0x80, 100, (byte) 0x80, 50 }, Arrays.copyOf(out, 6));
		assertEquals("wbmp:100:50:1", kind(out));
	}

	@Test
	public void squareSizeFitsTheLongerSideAndKeepsBilevelImagesBilevel() throws Exception {
		converter.setSquareSize(64);
		// 240x160 fitted to 64 on the longer side gives 160*64/240 = 42.67, expected as 43; the
		// 100x50 WBMP gives an exact 64x32.
		assertEquals("png:64:43:24", kind(converter.convert(draw("png"), mime("png"), mime("png"))));
		// scaled 1-bit image still goes out as a Group 4 TIFF
		assertEquals("tif:64:32:1", kind(converter.convert(draw("wbmp"), mime("wbmp"), mime("tiff"))));
		// The test expects no scaling after this call: neither the earlier square size nor the
		// zero-width size is applied.
		converter.setSize(new Dimension(0, 30));
		assertEquals("png:240:160:24", kind(converter.convert(draw("png"), mime("png"), mime("png"))));
	}

	@Test
	public void bwColorLeavesOnlyBlackAndWhite() throws Exception {
		converter.setBwColor(true);
		BufferedImage im = ImageIO.read(new ByteArrayInputStream(converter.convert(draw("png"), "image/png", "image/png")));
		int black = 0, white = 0;
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++) {
				int rgb = im.getRGB(x, y) & 0xFFFFFF;
				assertTrue(Integer.toHexString(rgb), rgb == 0 || rgb == 0xFFFFFF);
				if (rgb == 0) black++; else white++;
			}
		assertTrue(black > 0 && white > 0);
	}

	@Test
	public void sizesAreReadFromBytesAndFiles() throws Exception {
		Dimension d = converter.getSize(draw("png"), "png");
		assertEquals(240, d.getWidth());
		assertEquals(160, d.getHeight());
		// no javax.imageio reader answers "image/wbmp": the whole image is decoded instead
		d = converter.getSize(draw("wbmp"), "wbmp");
		assertEquals(100, d.getWidth());
		File f = tmp.newFile("in.gif");
		Files.write(f.toPath(), draw("gif"));
		d = converter.getSize(f, "gif");
		assertEquals(240, d.getWidth());
		assertEquals(160, d.getHeight());
	}

	@Test
	public void mainConvertsFiles() throws Exception {
		String[][] cases = { { "gif", "jpeg", "jpeg:240:160:24" }, { "png", "gif", "gif:240:160:8" },
				{ "jpeg", "wbmp", "wbmp:240:160:1" }, { "wbmp", "tiff", "tif:100:50:1" }, { "bmp", "png", "png:240:160:24" } };
		for (String[] c : cases) {
			File in = tmp.newFile();
			File out = tmp.newFile();
			Files.write(in.toPath(), draw(c[0]));
			ImageConverter.main(new String[] { in.getPath(), out.getPath(), c[0], c[1] });
			assertEquals(c[0] + "->" + c[1], c[2], kind(Files.readAllBytes(out.toPath())));
		}
	}

	/** true while this JVM holds the file open. */
	private static boolean held(File f) throws Exception {
		// Works only where /proc exists: each entry of /proc/self/fd is a link to the file a
		// descriptor has open, compared after toRealPath since the links hold resolved paths;
		// links that cannot be read are skipped.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(f.toPath().toRealPath()))
					return true;
			} catch (java.io.IOException e) {
			}
		return false;
	}

	@Test
	public void wbmpPluginsCloseTheFilesTheyWrite() throws Exception {
		// jpeg -> wbmp goes through WBMPCodecImpl, wbmp -> wbmp through WBMP2WBMP
		for (String source : new String[] { "jpeg", "wbmp" }) {
			File in = tmp.newFile(), out = tmp.newFile();
			Files.write(in.toPath(), draw(source));
			converter.convert(in.getPath(), out.getPath(), source, "wbmp");
			assertFalse(source, held(out));
		}
	}

	@Test
	public void undecodableBytesGiveNullOrAnError() throws Exception {
		byte[] garbage = "not an image at all".getBytes("US-ASCII");
		for (String format : new String[] { "gif", "jpeg", "png", "wbmp" })
			assertNull(format, converter.convert(garbage, mime(format), "image/png"));
		try {
			// Unlike the byte form, which answers undecodable input with null, the stream form
			// must signal failure with a RuntimeException.
			converter.convert(new ByteArrayInputStream(garbage), new ByteArrayOutputStream(), "png", "gif");
			fail("no failure signal");
		} catch (RuntimeException e) {
		}
	}
}
