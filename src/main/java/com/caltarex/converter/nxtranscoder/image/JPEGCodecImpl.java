/*
 * Reads and writes JPEG images, moving between BufferedImage and JAI operations. Paths are decoded
 * with JAI file loading and byte arrays with ImageIO. Byte output uses the encoder settings built
 * once in the static block. File output writes a BMP, reloads it and rewrites the same file as
 * JPEG. Caught failures are logged and end in null or no output.
 */
package com.caltarex.converter.nxtranscoder.image;

import com.caltarex.converter.util.Debug;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class JPEGCodecImpl implements CodecItf{
	/**
	 * Shared by every instance: quality 0.75, 1:1 horizontal and vertical sampling on all three
	 * components so colour is not subsampled, and a JFIF header.
	 */
	protected static final JPEGEncodeParam PARAM;
	static {
	    PARAM = new JPEGEncodeParam();
	    if (Debug.isInfoEnabled())
	      Debug.println(Debug.INFO, new JPEGCodecImpl(), "setting JPEG Encoder Parameters ");
	    PARAM.setQuality(0.75f);
	    PARAM.setHorizontalSubsampling(0,1);
	    PARAM.setHorizontalSubsampling(1,1);
	    PARAM.setHorizontalSubsampling(2,1);
	    PARAM.setVerticalSubsampling(0,1);
	    PARAM.setVerticalSubsampling(1,1);
	    PARAM.setWriteJFIFHeader(true);
	    PARAM.setVerticalSubsampling(2,1);
	    PARAM.setWriteJFIFHeader(true);
	  }
	public BufferedImage load(String filename) {
		if (Debug.isDebugEnabled()) 
			Debug.println(Debug.DEBUG, this,"load:loading "+filename);
		PlanarImage jpegImage = JAI.create("fileload",new ParameterBlock().add(filename));
		if (jpegImage==null) return null;
		return jpegImage.getAsBufferedImage();
	}

	public BufferedImage load(byte[] b) {
		if (Debug.isDebugEnabled()) 
			Debug.println(Debug.DEBUG, this,"load:loading bytes");
		try {
			// ImageIO chooses a reader from the content, so any format it supports is accepted
			// here, not only JPEG, and it returns null when no reader matches.
			return ImageIO.read(new ByteArrayInputStream(b));
		}
		catch (Exception e) {
			Debug.println(Debug.ERROR, this,"load:loading JPEG failed : "+e.getMessage());
			return null;
		}
	}

	public void saveBufferedImage(BufferedImage image, String filename) {
		RenderedOp outputImage = ImageConverter.bufferedImage2RenderedOp(image);

		// Store the image as BMP first, then reload it and store it as JPEG
		try {
			if (Debug.isDebugEnabled()) 
				Debug.println(Debug.DEBUG, this,"saveBufferedImage:convert using bmp format (workaround for jpeg)");
			// Opening the stream truncates the file. The BMP is then written so that fileload on
			// the next line can read it back, and the stream is closed and reopened before the
			// JPEG pass overwrites the file.
			FileOutputStream os = new FileOutputStream(filename);

			JAI.create("filestore", JAI.create("encode", outputImage, os, "BMP", null), filename, "BMP",null);
			RenderedOp theJpg = JAI.create("fileload", new ParameterBlock().add(filename));
			os.close();
			os = new FileOutputStream(filename);
			// No encode parameters are passed, so this pass uses the encoder defaults rather than
			// PARAM.
			JAI.create("encode",theJpg,os,"JPEG",null);
			JAI.create("filestore", theJpg, filename, "JPEG", null);
			os.close();
		} catch (Exception e) {
			if (Debug.isErrorEnabled()) 
				Debug.println(Debug.ERROR,this, "saveBufferedImage:can't convert:"+e.getMessage());
			e.printStackTrace();
		}

	}

	public byte[] saveBufferedImage(BufferedImage image) {
		RenderedOp outputImage = ImageConverter.bufferedImage2RenderedOp(image);

		try {
			if (Debug.isDebugEnabled()) 
				Debug.println(Debug.DEBUG, this,"saveBufferedImage:convert (no bmp workaround)");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageEncoder encoder= ImageCodec.createImageEncoder("JPEG",baos,PARAM);
			if (Debug.isDebugEnabled()) 
				Debug.println(Debug.DEBUG, this,"using encoder " + encoder.getClass().getName());
			encoder.encode(outputImage);
			byte[] result=baos.toByteArray();
			baos.close();
			return result;
		} catch (Exception e) {
			if (Debug.isErrorEnabled()) 
				Debug.println(Debug.ERROR,this, "saveBufferedImage:can't convert:"+e);
			e.printStackTrace();
			return null;
		}
	}


	public BufferedImage convertBytes(BufferedImage image) {
		return image;
	}

}
