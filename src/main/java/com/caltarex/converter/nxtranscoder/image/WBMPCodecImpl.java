/*
 * Reads WBMP images through JAI, either from a file or from a byte array whose header first has up
 * to two 0x80 bytes removed. It also writes images as WBMP after turning them into 1-bit black and
 * white. prepareImageForWBMP feeds both save methods: it converts the source to one 8-bit gray
 * band, then error-diffuses it onto a two-entry index color model. convertBytes encodes an image
 * to WBMP bytes and decodes them again, so the result holds only black and white. A static helper
 * does the reverse of the byte stripping by inserting 0x80 bytes, and no state is kept between
 * calls.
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

public class WBMPCodecImpl implements CodecItf {

    /**
     * The "fileload" op opens the named file and picks the decoder from its contents; the planar
     * result is copied into a BufferedImage.
     */
    public BufferedImage load(String inFilename) {
        // Load the image.
        PlanarImage image = JAI.create("fileload", new ParameterBlock().add(inFilename));
    
        if (image == null)
          return null;
    
        return image.getAsBufferedImage();
      }

      /**
       * Decodes in-memory WBMP bytes after removing 0x80 bytes that start the width or height
       * field; JAI's "stream" op then decodes the result.
       */
      public BufferedImage load(byte[] inFile) {
           
        if (Debug.isDebugEnabled()) Debug.println(Debug.DEBUG,this, "load:loading from byte");
        
        byte[] buf = inFile;
        // Index just past the first byte below 0x80 at or after index 2 in the shortened array,
        // i.e. where the second field starts; it stays 0 when no first removal happens, which
        // skips the second check.
        int secondOffset = 0;
        // Drop a 0x80 padding byte found right after the two header bytes
        if (buf.length > 2 && buf[2] == (byte)0x80) {
            byte[] temp = new byte[buf.length - 1];
            temp[0] = buf[0];
            temp[1] = buf[1];
            for (int i = 2; i < temp.length; i++) {
                temp[i] = buf[i + 1];
                // Example: 00 00 80 10 80 08 becomes 00 00 10 80 08, and temp[2]=0x10 sets
                // secondOffset to 3.
                if (secondOffset == 0 && (temp[i] & 0xFF) < 0x80) secondOffset = i + 1;
            }
            buf = temp;
        }
        // Drop a second 0x80 padding byte at the recorded offset
        if (secondOffset > 0 && buf.length > secondOffset && buf[secondOffset] == (byte)0x80) {
            // Continuing the example, buf[3]=0x80 is dropped, giving 00 00 10 08, so width 16 and
            // height 8 each take one byte.
            byte[] temp = new byte[buf.length - 1];
            for (int i = 0; i < secondOffset; i++) {
                temp[i] = buf[i];
            }
            for (int i = secondOffset; i < temp.length; i++) {
                temp[i] = buf[i + 1];
            }
            buf = temp;
        }
        // Load the image.
        ByteArraySeekableStream byteStream = null;
        try{
            byteStream =  new ByteArraySeekableStream(buf);
        }
        catch (IOException ioe){
            if (Debug.isErrorEnabled()) Debug.println(Debug.ERROR,this, ioe.getMessage());
            return null;
        }
        ParameterBlock pb = new ParameterBlock();
        pb.add(byteStream);
        // "stream" detects the format from the bytes, so the normalized header must already be in
        // place here.
        PlanarImage image =  JAI.create("stream",pb);
    
        if (image == null)
          return null;
    
        return image.getAsBufferedImage();
              
      }
      
 
      /**
       * If encoding fails the buffer is null and load throws on buf.length; that is caught here
       * and turned into null.
       */
      public BufferedImage convertBytes(BufferedImage imageToConvert){
       
    try{
        byte[] buffer=saveBufferedImage(imageToConvert);
        return load(buffer);
        
    }catch(Exception e){
            if (Debug.isErrorEnabled()) Debug.println(Debug.ERROR,this, "convert ERR:" + e.getMessage());
            e.printStackTrace();
            return null;
    }
  
      }  

      public void saveBufferedImage(BufferedImage sourceImage, String outFileName) {
            
            RenderedOp newImage = prepareImageForWBMP(sourceImage);
          
            FileOutputStream fileToSave = null;
            try {
                fileToSave = new FileOutputStream(outFileName);
                // Both the encode to the open stream and the filestore op write to outFileName.
                JAI.create("encode", newImage, fileToSave, "WBMP", null);
                JAI.create("filestore", newImage, outFileName, "WBMP",null);

            } catch (Exception e) {
                if (Debug.isErrorEnabled()) Debug.println(Debug.ERROR, this, "saveBufferedImage:can't convert:"+e);
                e.printStackTrace();
            }
            // Close runs whether or not encoding failed; any exception from it, including a null
            // stream when opening failed, is ignored.
            try {
                fileToSave.close();
            } catch (Exception e) {
            }
            
      }
      
      /**
       * Returns null when encoding throws, after logging the error.
       */
      public byte[] saveBufferedImage(BufferedImage sourceImage) {
            
        RenderedOp newImage = prepareImageForWBMP(sourceImage);
        byte[] convertedIntoWBMP=null;
        try {
            
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            JAI.create("encode", newImage,out, "WBMP", null);
            convertedIntoWBMP=out.toByteArray();
        } catch (Exception e) {
            if (Debug.isErrorEnabled()) Debug.println(Debug.ERROR, this, "saveBufferedImage:can't convert:"+e);
            e.printStackTrace();
        }
        
        return convertedIntoWBMP;

  }

        private RenderedOp prepareImageForWBMP(BufferedImage sourceImage){
            // Step one converts the image to a single 8-bit gray band; step two maps that band to
            // 1-bit black and white.
            RenderedOp newImage = ImageConverter.bufferedImage2RenderedOp(sourceImage);
            ColorSpace cs1 = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ColorModel colorModel = new ComponentColorModel(cs1,new int[]{8},false,false,Transparency.OPAQUE,DataBuffer.TYPE_BYTE);
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(newImage);
            pb.add(colorModel);  
            ImageLayout layout1 = new ImageLayout();     
            layout1.setColorModel(colorModel);
            // The layout hint makes colorconvert produce this gray model, with a sample model the
            // same size as the source.
            layout1.setSampleModel(colorModel.createCompatibleSampleModel(newImage.getWidth(), newImage.getHeight()));
            RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout1);
            newImage.setRenderingHints(hints);
            RenderedOp out = JAI.create("colorconvert", pb, hints);
            
            // Create the ParameterBlock
            pb = new ParameterBlock();
            pb.addSource(out);
        
            String opName ="";
            boolean binarize=true;
            if( binarize){
                // Floyd-Steinberg error diffusion maps each gray value to the nearest lookup
                // entry, 0 or 255, and spreads the rounding error to neighbouring pixels.
                opName = "errordiffusion";
                /*============= Add byte lookup table and error diffusion kernel =============*/
                byte[] map = {(byte)0,(byte)255};
                pb.add(new LookupTableJAI(map));
                pb.add(KernelJAI.ERROR_FILTER_FLOYD_STEINBERG);
            }else{
                opName = "ordereddither";
        
                /* Construct a simple color cube for the single gray band */
                int[] bits = { 2 };  // 2 levels for the gray band
                pb.add(ColorCube.createColorCube(DataBuffer.TYPE_BYTE,0,bits));
                /*============= Add dither mask =============*/
                pb.add(KernelJAI.DITHER_MASK_441);
            }
            ImageLayout layout = new ImageLayout();        
        
            byte[] blackAndWhite = { (byte)0,(byte)255 };
            // One-bit palette of two entries: index 0 is black (0,0,0) and index 1 is white
            // (255,255,255).
            IndexColorModel icm = new IndexColorModel(1,2,blackAndWhite,blackAndWhite,blackAndWhite);
            layout.setColorModel(icm);
            // A packed 1-bit sample model sized to the converted image, so the encoder receives a
            // bilevel image.
            layout.setSampleModel(icm.createCompatibleSampleModel(out.getWidth(),out.getHeight()));
            hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
        
            // JAI ops are deferred, so the pixels are computed when the encoder pulls them.
            return JAI.create(opName, pb, hints);
        }
        
        /**
         * Inserts a 0x80 byte in front of the first and second header fields after the two leading
         * bytes whenever the field begins with a byte below 0x80.
         */
        private static byte[] convertWBMPforT68(byte[] data) {
          
          // Arrays of four bytes or fewer are returned as the same array, unchanged.
          if (data.length <= 4) {
            // A bogus WBMP file must have size > 4 bytes
            return data;
          }
          
          //skip the first two bytes because it's not relevant for us
          int offset = 2;
          int offset2 = 0;
              
          //find the first byte without the high bit set, the next field starts right after it
          for(int i=offset;i<data.length;i++) {
            // A byte with the high bit clear ends a multi-byte field, so the next field starts at
            // i+1.
            if((data[i] & 0x80) == 0){
              offset2 = i+1;
              break;
            }
          }
          
          //a field starting with a byte without the high bit set gets a 0x80 byte inserted in front of it
          boolean specialCase1 = false;
          boolean specialCase2 = false;
          
          // A negative byte sign-extends into the masked bits, so only values 0x00 to 0x7F give
          // zero here.
          if((data[offset] & 0xFFFFFF80) == 0) specialCase1 = true;
          if((data[offset2] & 0xFFFFFF80) == 0) specialCase2 = true;
          
          int size = data.length;
          
          // Each insertion makes the output one byte longer.
          if(specialCase1) size++;
          if(specialCase2) size++;
          
          byte [] temp = new byte[size];
          
          //create the new table with the additional 0x80 bytes
          int pos;
          for(pos=0 ;pos<offset;pos++) {
            temp[pos] = data[pos];
          }
          
          if(specialCase1) {
            temp[pos++] = (byte)0x80;
            // The second field moves one place right in temp once a byte has been inserted before
            // it.
            offset2++;//the second field is shifted by the inserted byte
          }
              
          for(;pos<offset2;pos++) {
            temp[pos] = data[pos - (specialCase1?1:0)];
          }
              
          if(specialCase2) {
            temp[pos++] = (byte)0x80;
          }
          
          for(;pos<size;pos++) {  
            // Example: 00 00 10 08 gives offset2=3 with both cases true, so the output is 00 00 80
            // 10 80 08 and later bytes shift by two.
            temp[pos] = data[pos - (specialCase1?1:0) - (specialCase2?1:0)];
          }
            return temp;
        
          }
    }
