/*
 * Reads and writes WBMP, the one-bit wireless bitmap format, in a variant that puts an extra 0x80
 * byte before single-byte width and height fields. Byte output reduces the image to black and
 * white in prepareImageForWBMP, encodes it with JAI and adds the 0x80 bytes in convertWBMPHeaders.
 * load(byte[]) strips those bytes before decoding with the JAI stream operation. File output and
 * file loading use plain JAI without the extra bytes. Under the WBMP multi-byte integer rule a
 * leading 0x80 holds a zero with the continuation bit set, so the field value stays the same.
 */
package com.caltarex.converter.nxtranscoder.image;

import com.caltarex.converter.util.Debug;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.media.jai.ColorCube;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class WBMP2WBMP implements CodecItf{
	public BufferedImage load(String filename) {
		PlanarImage wbmpImage = JAI.create("fileload",new ParameterBlock().add(filename));
		if (wbmpImage==null) return null;
		return wbmpImage.getAsBufferedImage();
	}

	public BufferedImage load(byte[] b) {
		if (Debug.isDebugEnabled()) 
			Debug.println(Debug.DEBUG, this,"load:loading from byte");
		
        // Set to the index just past the last width byte, where the height field starts; it is
        // only set when the width carried a 0x80 prefix.
        int idx = 0;
        // remove the 0x80 bytes prepended to the header fields
        if (b.length > 2 && b[2] == (byte) 0x80) {
        	// Example: 00 00 80 10 80 20 … becomes 00 00 10 80 20 …, and idx becomes 3 because
        	// 0x10 at index 2 is the first byte below 0x80.
        	byte[] newb = new byte[b.length - 1];
            newb[0] = b[0];
            newb[1] = b[1];
            for (int i = 2; i < newb.length ; i ++) {
                newb[i] = b[i + 1];
                if (idx == 0 && (newb[i] & 0xFF) < 0x80)
                	idx = i + 1;
            }
            b = newb;
        }
        // The height prefix is removed only after a width prefix; continuing the example, b[3] is
        // 0x80, so the result is 00 00 10 20 ….
        if (idx > 0 && b.length > idx && b[idx] == (byte) 0x80) {
        	byte[] newb = new byte[b.length - 1];
        	for (int i = 0; i < idx ; i ++) {
                newb[i] = b[i];
        	}
        	for (int i = idx; i < newb.length ; i ++) {
                newb[i] = b[i + 1];
        	}
            b = newb;
        }
		
	    ByteArraySeekableStream bass = null;
	    try {
	       	bass = new ByteArraySeekableStream(b);
        } catch (IOException e) {
        	if (Debug.isErrorEnabled()) Debug.println(Debug.ERROR,this, e.getMessage());
        	return null;
        }
        ParameterBlock pb = new ParameterBlock();
        pb.add(bass); 
        PlanarImage image = JAI.create("stream", pb);
        return image == null ? null : image.getAsBufferedImage();
	}
	
	public BufferedImage convertBytes(BufferedImage image) {
		return image;
	}

	public void saveBufferedImage(BufferedImage image, String filename) {
		RenderedOp outputImage = prepareImageForWBMP(image);
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filename);
			// encode writes the WBMP to the opened stream, and filestore then writes it to the
			// same path again.
			JAI.create("encode", outputImage, os, "WBMP", null);
			JAI.create("filestore", outputImage, filename, "WBMP",null);
		} catch (Exception e) {
			if (Debug.isErrorEnabled()) 
				Debug.println(Debug.ERROR,this, "saveBufferedImage:can't convert:"+e);
			e.printStackTrace();
		}
		// The close sits in its own try, so any failure there is ignored, including a null stream
		// when opening the file failed.
		try {
			os.close();
		} catch (Exception e) {
		}
	}

	public byte[] saveBufferedImage(BufferedImage image) {
		RenderedOp outputImage = prepareImageForWBMP(image);
		ByteArrayOutputStream os;
		try {
	        os = new ByteArrayOutputStream();
	        JAI.create("encode", outputImage, os, "WBMP", null);
	        // Adds 0x80 prefixes to the size fields. load(byte[]) strips them again.
	        return convertWBMPHeaders(os.toByteArray());
        } catch(Exception e) {
        	if (Debug.isErrorEnabled()) 
        		Debug.println(Debug.ERROR,this, "saveBufferedImage:can't convert:"+e);
        	e.printStackTrace();
        }
		return null;
	}
	
	// converts the image to grayscale, then to a black and white image by error diffusion
	protected RenderedOp prepareImageForWBMP(BufferedImage in) {
      
        RenderedOp inputRenderedImage = ImageConverter.bufferedImage2RenderedOp(in);
		//First convert the source image to grayscale
		// Select appropriate color space and create color model
		ColorSpace graySpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		// A single opaque 8-bit gray band, so the first step yields a one-channel byte image the
		// size of the source.
		int[] bits = new int[] { 8 };
		ColorModel cm = new ComponentColorModel(graySpace, bits, false, false,
			     Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

		// Create the parameter block
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(inputRenderedImage);
		pb.add(cm);

		// Create a color convert operator
		ImageLayout il = new ImageLayout();
		il.setColorModel(cm);
		SampleModel graySm =
			cm.createCompatibleSampleModel(inputRenderedImage.getWidth(),
							   inputRenderedImage.getHeight());
		il.setSampleModel(graySm);
		RenderingHints grayHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);
		inputRenderedImage.setRenderingHints(grayHints);
		// colorconvert takes the gray color model from pb, and the layout hint makes its output
		// use the matching 8-bit gray sample model.
		inputRenderedImage = JAI.create("colorconvert", pb, grayHints);
		
		//Now setup the parameter block and the rendering hints for the operator which is to be used to convert to 2 color band
		ParameterBlock twoColorPb = new ParameterBlock();
	    twoColorPb.addSource(inputRenderedImage);

	    // Ordered dither is never used, error diffusion is always performed
	    final boolean orderedDither = false;
	    String operator;
	    if(orderedDither)
	    {
	    	operator = "ordereddither";
	    	twoColorPb.add(ColorCube.createColorCube(DataBuffer.TYPE_BYTE, 0, new int[]{2}));
	    	twoColorPb.add(KernelJAI.DITHER_MASK_441);
	    }
	    else
	    {
			operator = "errordiffusion";
			// Error diffusion maps each gray pixel to the nearer of 0 and 255 and spreads the
			// rounding error to neighbouring pixels with Floyd-Steinberg weights.
			byte[] bwMapData = new byte[]{(byte)0,(byte)255};
			LookupTableJAI colorMap2 = new LookupTableJAI(bwMapData);
	
			twoColorPb.add(colorMap2);
			twoColorPb.add(KernelJAI.ERROR_FILTER_FLOYD_STEINBERG);
	    }
	    
		ImageLayout il2 = new ImageLayout();
	    byte[] bwArray = new byte[]{(byte)0, (byte)255};
	    // One bit per pixel with two entries, black at index 0 and white at 1, which is the depth
	    // WBMP encodes.
	    ColorModel bwCM = new IndexColorModel(1, 2, bwArray, bwArray, bwArray);
	    il2.setColorModel(bwCM);
	
	    SampleModel sm = bwCM.createCompatibleSampleModel(inputRenderedImage.getWidth(),
			      inputRenderedImage.getHeight());
	    il2.setSampleModel(sm);
	
	    RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il2);
	
	    return JAI.create(operator, twoColorPb, hints);
	}
	
	
	/**
	 * Rolls back to WBMP format with a 0x80 byte in front of single-byte width and height fields.
	 * @param b the encoded WBMP bytes
	 * @return the bytes with the 0x80 bytes added
	 */
	public static byte[] convertWBMPHeaders(byte[] b) {
		if (b.length<=4) {
			return b;
		}
		if (Debug.isDebugEnabled()) 
			Debug.println(Debug.DEBUG, "","WBMP2WBMP: adding 0x80 bytes");
		int idx = 0;
		// Finds the first width byte with the high bit clear; idx becomes the index after it,
		// where the height field begins.
		for (int i = 2; i < b.length ; i ++) {
			if ((b[i] & (byte) 0x80) == 0) {
				idx = i + 1;
				break;
			}
		}
		// Sign extension makes b[2] & ~0x7F zero only for values 0 to 127, so a prefix is added
		// only to a single-byte field; add2 applies the same test to the first height byte.
		boolean add1 = ((b[2] & ~0x7F) == 0x00);
		boolean add2 = ((b[idx] & ~0x7F) == 0x00);
		int add = 0;
		if (add1) add++;
		if (add2) add++;
		byte[] newb = new byte[b.length + add];
		int countTo = 2;
		for (int i = 0; i < countTo; i++) {
			newb[i] = b[i];
		}
		if (add1) {
			newb[countTo] = (byte) 0x80;
			countTo++;
			// The inserted byte moves the end of the width field one place to the right.
			idx++;
		}
		for (; countTo < idx; countTo++) {
			newb[countTo] = b[countTo - (add1 ? 1 : 0)];
		}
		if (add2) {
			newb[countTo] = (byte) 0x80;
			countTo++;
		}
		// Example: 00 00 10 20 followed by pixel data gives idx 3 and both flags set, so the
		// output is 00 00 80 10 80 20 followed by the same data, with each tail byte shifted right
		// by two.
		for (int i = countTo; i < newb.length; i++) {
			newb[i] = b[i - (add1 ? 1 : 0) - (add2 ? 1 : 0)];
		}
		return newb;
	}
}
