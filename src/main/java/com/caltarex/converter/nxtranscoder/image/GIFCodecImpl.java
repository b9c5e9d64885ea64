/*
 * Decodes images with JAI and encodes them as GIF with Gif89Encoder. convertBytes first dithers
 * the image onto a fixed byte color cube, then encodes it to GIF bytes in memory and decodes those
 * bytes again, so it returns what the GIF encoding actually holds. Both save methods share
 * writeNormalGIF with fixed settings. Failures are logged through Debug, not thrown: the result is
 * null, the unchanged input, or no file written.
 */
package com.caltarex.converter.nxtranscoder.image;

import com.caltarex.converter.net.jmge.gif.Gif89Encoder;
import com.caltarex.converter.util.Debug;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.ColorCube;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class GIFCodecImpl implements CodecItf {

	// Load bytes from file and create BufferedImge
	public BufferedImage load(String fileName) {
		if (Debug.isDebugEnabled())
			Debug.println(Debug.DEBUG, this, "loading file " + fileName);

		// JAI's fileload operation decodes the named file, and it is rendered into a BufferedImage
		// only when JAI returns an operation.
		PlanarImage pi = JAI.create("fileload", new ParameterBlock().add(fileName));
		if (pi == null)
			return null;
		return pi.getAsBufferedImage();
	}

	public BufferedImage load(byte[] bytes) {
		if (Debug.isDebugEnabled()) {
			Debug.println(Debug.DEBUG, this, "loading bytes");
		}
		ByteArraySeekableStream bass = null;
		try {
			bass = new ByteArraySeekableStream(bytes);
		} catch (IOException e) {
			if (Debug.isDebugEnabled())
				Debug.println(Debug.ERROR, this, e.getMessage());
		}
		ParameterBlock pb = new ParameterBlock();
		pb.add(bass);
		// JAI's stream operation decodes from the in-memory seekable stream wrapped around the
		// byte array.
		PlanarImage pi = JAI.create("stream", pb);
		if (pi == null)
			return null;
		return pi.getAsBufferedImage();
	}

	// Convert the image
	public BufferedImage convertBytes(BufferedImage image) {
		// first, reduce the image to 256 colors
		try {
			// If dithering fails, the original image is returned as it was, without the GIF
			// round-trip.
			image = reduceTo256Color(image);
		} catch (Exception e) {
			if (Debug.isInfoEnabled())
				Debug.println(Debug.INFO, this, "cannot reduce to 256");
			return image;
		}
		try {
			// Any exception during encoding or re-decoding makes this method return null.
			image = load(saveBufferedImage(image));
			return image;
		} catch (Exception e) {
			if (Debug.isErrorEnabled())
				Debug.println(Debug.ERROR, this, e.getMessage());
			return null;
		}

	}

	// save the BufferedImage to a specified file
	public void saveBufferedImage(BufferedImage image, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			// These settings match the byte-array variant: an empty comment, transparent index -1
			// and no interlacing.
			String theComment = "";
			int transIndex = -1;
			boolean interlace = false;
			this.writeNormalGIF(image, theComment, transIndex, interlace, out);
			out.close();
		} catch (Exception e) {
			if (Debug.isErrorEnabled())
				Debug.println(Debug.ERROR, this, e.getMessage());
		}
	}

	// save the BufferedImage to bytes[]
	public byte[] saveBufferedImage(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String theComment = "";
			int transIndex = -1;
			boolean interlace = false;
			this.writeNormalGIF(image, theComment, transIndex, interlace, out);
			// The buffer holds the complete encoding only after encode returns. On an exception
			// the method returns null.
			return out.toByteArray();
		} catch (Exception e) {
			if (Debug.isErrorEnabled())
				Debug.println(Debug.ERROR, this, e.getMessage());
			return null;
		}
	}

	private void writeNormalGIF(Image image, String theComment, int transIndex, boolean interlace, OutputStream out)
			throws IOException {

		Gif89Encoder gifenc = new Gif89Encoder(image);
		gifenc.setComments(theComment);
		gifenc.setTransparentIndex(transIndex);
		// Frame 0 is the frame made from the image passed to the constructor.
		gifenc.getFrameAt(0).setInterlaced(interlace);

		gifenc.encode(out);
	}

	/**
	 * reduce the image to 256 colors
	 */
	private BufferedImage reduceTo256Color(BufferedImage image) throws Exception {

		ParameterBlockJAI pbj = new ParameterBlockJAI("errordiffusion");
		pbj.addSource(image);
		// BYTE_496 is a byte-sized color cube. Error diffusion maps each pixel to a cube color and
		// spreads the rounding error to its neighbours, so the result fits a GIF palette.
		pbj.setParameter("colormap", ColorCube.BYTE_496);
		RenderedOp op = JAI.create("errordiffusion", pbj, null);
		return op.getAsBufferedImage();
	}

}
