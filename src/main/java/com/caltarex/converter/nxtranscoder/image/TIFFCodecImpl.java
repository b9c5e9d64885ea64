/*
 * Reads and writes TIFF images between BufferedImage and JAI. Paths are decoded by JAI file
 * loading and byte arrays by the JAI stream operation over an in-memory seekable stream. Files are
 * written by JAI encode and filestore with default settings, while byte output uses a TIFF encoder
 * with Group 4 compression. Caught failures are logged and give null or no output.
 */
package com.caltarex.converter.nxtranscoder.image;

import com.caltarex.converter.util.Debug;
import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class TIFFCodecImpl implements CodecItf{
    
    public BufferedImage load(String filename) {
        if (Debug.isDebugEnabled()) 
            Debug.println(Debug.DEBUG, this,"load:loading "+filename);
        // There is no try here, so errors thrown by JAI while loading reach the caller; the null
        // check only covers a null result.
        PlanarImage tiffImage = JAI.create("fileload",new ParameterBlock().add(filename));
        if ( Debug.isDebugEnabled()) Debug.println(Debug.DEBUG,this,"JAI Create succesful");   
        if (tiffImage==null) return null;
        return tiffImage.getAsBufferedImage();
    }
    
    public BufferedImage load(byte[] b) {
        if (Debug.isDebugEnabled()) 
            Debug.println(Debug.DEBUG, this,"load:loading bytes");
        ByteArraySeekableStream bass = null;
        BufferedImage bi = null;
        try {
        	// The seekable wrapper lets the decoder move back and forth through the bytes, which
        	// TIFF needs because its image directories can sit anywhere in the file.
        	bass = new ByteArraySeekableStream(b);
	        ParameterBlock pb = new ParameterBlock();
	        pb.add(bass);
	        PlanarImage image = JAI.create("stream", pb);
	        if (image == null) return null;
	        // Building the pixels happens inside the try, so decode errors raised at this point
	        // are caught as well.
	        bi = image.getAsBufferedImage();
        } catch (RuntimeException r) {
        	if ( Debug.isErrorEnabled()) Debug.println(Debug.ERROR,this,"Runtime Exception ---> Tiff image not supported");
        } catch (Exception e) {
        	if (Debug.isErrorEnabled()) 
        		Debug.println(Debug.ERROR,this, "Tiff image not supported");      	  
        }
        return bi;
    }
    
    public void saveBufferedImage(BufferedImage image, String filename) {
        RenderedOp outputImage = ImageConverter.bufferedImage2RenderedOp(image);
        
        try {
            if (Debug.isDebugEnabled()) 
                Debug.println(Debug.DEBUG, this,"saveBufferedImage:convert using bmp format (workaround for jpeg)");
            FileOutputStream os = new FileOutputStream(filename);
            
            // Writes the TIFF through the open stream, then writes it again to the same path with
            // filestore.
            RenderedOp theTiff = JAI.create("encode", outputImage, os, "TIFF", null);
            JAI.create("filestore", theTiff, filename, "TIFF",null);
            os.close();
        } catch (Exception e) {
            if (Debug.isErrorEnabled()) 
                Debug.println(Debug.ERROR,this, "saveBufferedImage:can't convert:"+e.getMessage());
            e.printStackTrace();
        }
        
    }
    
    public byte[] saveBufferedImage(BufferedImage image) {
        ImageConverter.bufferedImage2RenderedOp(image);
        
        try {
            if (Debug.isDebugEnabled()) 
                Debug.println(Debug.DEBUG, this,"saveBufferedImage:convert (bmp workaround)");
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                
                TIFFEncodeParam param = new TIFFEncodeParam();
                // CCITT Group 4 is a bilevel fax compression, so this path suits black and white
                // images.
                param.setCompression(TIFFEncodeParam.COMPRESSION_GROUP4);
                ImageEncoder encoder= ImageCodec.createImageEncoder("TIFF", baos,param);
                
                encoder.encode(image);
                byte[] result=baos.toByteArray();
                
                return result;
            } catch (Exception e) {
                if (Debug.isErrorEnabled()) 
                    Debug.println(Debug.ERROR,this, "saveBufferedImage:can't convert:"+e);
                e.printStackTrace();
                return null;
            }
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
