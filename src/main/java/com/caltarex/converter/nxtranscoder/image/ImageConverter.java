package com.caltarex.converter.nxtranscoder.image;

import com.caltarex.converter.interfaces.ImageConverterItf;
import com.caltarex.converter.nxtranscoder.NXTranscoderProperties;
import com.caltarex.converter.util.Debug;
import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

/**
 * <PRE>
 * Image filter :
 * This filter enables to convert one image format to another one.
 * It uses the JAI library for the conversion, or the plugins loaded from the plugin file
 * when one is registered for the transformation.
 * </PRE>
 */
public class ImageConverter implements ImageConverterItf {

  // image parameters
  private ImageEncodeParam imageEncodeParam;
  private JPEGEncodeParam jpegEncodeParam;
  private BMPEncodeParam bmpEncodeParam;
  private WBMPCodecImpl wbmpCodecImpl;

  // known image type
  private static final String BMP = "bmp";
  private static final String JPG = "jpg";
  private static final String JPEG = "jpeg";

  /**
   * This list is only passed to init, where it is logged.
   */
  private static final String FORMATS = "image/bmp,image/vnd.wap.wbmp,image/jpg,image/jpeg,image/tiff,image/png,image/gif";

  // to scale the image
  private int height;
  /**
   * A value of -1 in both height and width means keep the original size. Scaling is done only when
   * both are set.
   */
  private int width;

  // to know if color must be converted into bw
  private boolean bwColor;

  private String pluginFileName;

  /**
   * Create a new ImageConverter from properties
   */
  public ImageConverter() {
    try {
      // If reading the properties throws, init runs with no plugins and the built-in formats.
      init(NXTranscoderProperties.getImagePluginsFile().getPath(), NXTranscoderProperties.getValue("image-formats"));
    } catch (Exception _e) {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.ERROR, this, _e.getMessage());
      init("", FORMATS);
    }
  }

  /**
   * Create a new ImageConverter
   * 
   * @param pluginFileName
   *          Plugin file for image manipulation.
   */
  public ImageConverter(String pluginFileName) {
    init(pluginFileName, FORMATS);
  }

  /**
   * Convert an inputStream to an OuputStream for a specified inputFormat to an oputFormat
   * 
   * @param is
   *          The input stream
   * @param os
   *          The output Stream
   * @param inputFormat
   *          The input format
   * @param outputFormat
   *          The output format
   */
  public void convert(InputStream is, OutputStream os, String inputFormat, String outputFormat) {
    // Convert ByteStream by writing them in tmp files and calling the
    // appropriate method
    File inputFile;
    File outputFile;
    try {
      // The stream is copied to a temp file so the file-based convert does the work. The output
      // temp file is then copied back into os.
      inputFile = File.createTempFile("imageconverter", "tmp");
      outputFile = File.createTempFile("imageconverter", "tmp");

      FileOutputStream fos = new FileOutputStream(inputFile);
      BufferedInputStream bis = new BufferedInputStream(is);

      int c = 0;
      while ((c = bis.read()) != -1)
        fos.write(c);

      fos.close();
      // Closing the buffered wrapper also closes the caller's stream is.
      bis.close();

      convert(inputFile.getAbsolutePath(), outputFile.getAbsolutePath(), inputFormat, outputFormat);

      FileInputStream fis = new FileInputStream(outputFile);
      bis = new BufferedInputStream(fis);

      c = 0;
      while ((c = bis.read()) != -1)
        os.write(c);

      fis.close();
      bis.close();

      inputFile.delete();
      outputFile.delete();
    } catch (Exception _e) {
      if (Debug.isErrorEnabled())
        Debug.println(Debug.ERROR, this, _e.getMessage());
      throw new RuntimeException(_e.getMessage(), _e);
    }
  }

  /**
   * Convert a file
   */
  public Object convert(String inputFile, String outputFile, String inputFormat, String outputFormat) {
    // outputFormat must not be null, but inputFormat may be. "jpg" becomes "jpeg", the name
    // compared against JPEG below and handed to JAI.
    if (outputFormat.equalsIgnoreCase(JPG))
      outputFormat = JPEG;
    if ((inputFormat != null) && (inputFormat.equalsIgnoreCase(JPG)))
      inputFormat = JPEG;

    if (Debug.isInfoEnabled())
      Debug.println(Debug.INFO, this, "convert:inputFile=" + inputFile + ",outputFile=" + outputFile
          + ",inputFormat=" + inputFormat + ",outputFormat=" + outputFormat);

    RenderedOp op = null;

    // load the image
    op = (RenderedOp) loadImage(inputFile, inputFormat);

    // if image sizes have to be changed
    if (height != -1 && width != -1) {
      // scale by thumbnails the image
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "size before:w=" + op.getWidth() + ",h=" + op.getHeight());

      // Aspect ratio is kept. For example, 800x600 into 100x100 gives factors 0.125 and 0.1667,
      // and the smaller factor 0.125 yields 100x75.
      op = fitInARect(op, width, height);

      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "size after:w=" + op.getWidth() + ",h=" + op.getHeight() + "\n\n");
    }

    // if color depth has to be changed
    if (bwColor) {
      // get the BufferedImageRGB of reference
      BufferedImage rgbBufferedImage = op.getAsBufferedImage();

      int dx = rgbBufferedImage.getWidth();
      int dy = rgbBufferedImage.getHeight();

      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "Image size = " + dy + "x" + dx);

      // create a new buffer image from the previous one
      BufferedImage originalBufferedImage = new BufferedImage(dx, dy, BufferedImage.TYPE_BYTE_GRAY);

      // convert RGB image into GRAY scale one
      originalBufferedImage.getGraphics().drawImage(rgbBufferedImage, 0, 0, dx, dy, null);

      // create image data array
      int[] data = new int[dx * dy];
      // get image data from buffered image
      originalBufferedImage.getRGB(0, 0, dx, dy, data, 0, dx);

      int BLACK = 0xFF000000;
      int WHITE = 0xFFFFFFFF;

      // threshold each pixel to black or white
      int value;

      for (int i = 0; i < data.length; i++) {
        value = data[i];
        // get the gray level
        value = (value & 0x000000FF);

        // Gray levels 129..255 become white and 0..128 become black.
        if (value > 128)
          data[i] = WHITE;
        else
          data[i] = BLACK;
      }

      // save the data into the original bufferedimage
      originalBufferedImage.setRGB(0, 0, dx, dy, data, 0, dx);

      // The result is turned back into a RenderedOp so both the plugin path and the JAI path below
      // can take it.
      op = bufferedImage2RenderedOp(originalBufferedImage);

      if (Debug.isInfoEnabled())
        Debug.println(Debug.INFO, this, "converted into BW");
    }

    // Convert Byte Stream
    CodecItf codecImpl = PluginManager.getConverter(inputFormat, outputFormat);

    if (codecImpl != null) {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "convert:use plugins to convert");
      // use plugins
      BufferedImage image = op.getAsBufferedImage();
      // Convert Buffer Image and save it
      image = codecImpl.convertBytes(image);
      codecImpl.saveBufferedImage(image, outputFile);
      image.flush();
      // The plugin has already written outputFile. The returned op is that file loaded back.
      op = JAI.create("fileload", outputFile);
    } else {
      // use JAI to convert image
      imageEncodeParam = null;

      // Create an output stream.
      FileOutputStream os = null;
      try {
        os = new FileOutputStream(outputFile);
      } catch (Exception _e) {
        if (Debug.isErrorEnabled())
          Debug.println(Debug.ERROR, this, _e.getMessage());
      }

      // Set an optional compression parameter if needed.
      if (outputFormat.equals(BMP)) {
        imageEncodeParam = bmpEncodeParam;
      } else if (outputFormat.equals(JPEG)) {
        imageEncodeParam = jpegEncodeParam;
      }

      if (os != null) {
        // create a encode operation and save the image in the stream
        JAI.create("encode", op, os, outputFormat, imageEncodeParam);

        // store the image into the output file
        op = JAI.create("filestore", op, outputFile, outputFormat, imageEncodeParam);
      }

      // close the stream
      try {
        os.close();
      } catch (Exception _e) {
        if (Debug.isErrorEnabled())
          Debug.println(Debug.ERROR, this, _e.getMessage());
      }
    }

    // return the created file
    return op;
  }

  /**
   * Convert in a bytes[] the image for the specified format to amount format
   */
  public byte[] convert(byte[] input, String inputFormat, String outputFormat) {
    // Caller format names are mapped with getNxName before plugin lookup and encoding.
    String iFormat = NXTranscoderProperties.getNxName(inputFormat);
    String oFormat = NXTranscoderProperties.getNxName(outputFormat);

    RenderedOp op = null;

    byte[] output = null;

    // load the image
    op = (RenderedOp) loadImage(input, iFormat);

    // if the image cannot be loaded
    if (op == null)
      return null;

    // if image sizes have to be changed
    if (height != -1 && width != -1) {
      // scale by thumbnails the image
      if (Debug.isInfoEnabled())
        Debug.println(Debug.INFO, this, "size before:w=" + op.getWidth() + ",h=" + op.getHeight());

      op = fitInARect(op, width, height);

      if (Debug.isInfoEnabled())
        Debug.println(Debug.INFO, this, "size after:w=" + op.getWidth() + ",h=" + op.getHeight());
    }

    // if color depth has to be changed
    if (bwColor) {
      // get the BufferedImageRGB of reference
      BufferedImage rgbBufferedImage = op.getAsBufferedImage();

      int dx = rgbBufferedImage.getWidth();
      int dy = rgbBufferedImage.getHeight();

      // create a new buffer image from the previous one
      BufferedImage originalBufferedImage = new BufferedImage(dx, dy, BufferedImage.TYPE_BYTE_GRAY);

      // convert RGB image into GRAY scale one
      originalBufferedImage.getGraphics().drawImage(rgbBufferedImage, 0, 0, dx, dy, null);

      // create image data array
      int[] data = new int[dx * dy];
      // get image data from buffered image
      originalBufferedImage.getRGB(0, 0, dx, dy, data, 0, dx);

      int BLACK = 0xFF000000;
      int WHITE = 0xFFFFFFFF;

      // threshold each pixel to black or white
      int value;

      for (int i = 0; i < data.length; i++) {
        value = data[i];
        // get the gray level
        value = (value & 0x000000FF);

        if (value > 128)
          data[i] = WHITE;
        else
          data[i] = BLACK;
      }

      // save the data into the original bufferedimage
      originalBufferedImage.setRGB(0, 0, dx, dy, data, 0, dx);

      op = bufferedImage2RenderedOp(originalBufferedImage);

      if (Debug.isDebugEnabled())
        Debug.println(Debug.INFO, this, "converted into BW");
    }

    // Convert Byte Stream
    CodecItf codecImpl = PluginManager.getConverter(iFormat, oFormat);

    if (codecImpl != null) {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "convert:use plugins to convert");

      // use plugins
      BufferedImage image = op.getAsBufferedImage();
      // Convert Buffer Image and save it
      image = codecImpl.convertBytes(image);
      // With a plugin, the bytes come straight from its saveBufferedImage, and the JAI path is not
      // used.
      output = codecImpl.saveBufferedImage(image);
      image.flush();
      return output;
    }

    // use JAI to convert image
    if (Debug.isInfoEnabled())
      Debug.println(Debug.INFO, this, "convert:plugin not found to transform from " + iFormat + " to "
          + oFormat);

    imageEncodeParam = null;

    // Create an output stream.
    ByteArrayOutputStream os = null;
    try {
      os = new ByteArrayOutputStream();
    } catch (Exception _e) {
      if (Debug.isErrorEnabled())
        Debug.println(Debug.ERROR, this, _e.getMessage());
    }

    // Set an optional compression parameter if needed.
    if (oFormat.equals(BMP)) {
      imageEncodeParam = bmpEncodeParam;
    } else if (oFormat.equals(JPEG)) {
      imageEncodeParam = jpegEncodeParam;
    }

    if (os != null) {
      // create a encode operation and save the image in the stream
      JAI.create("encode", op, os, oFormat, imageEncodeParam);

      return os.toByteArray();
    }

    return output;
  }

  /**
   * Get the resolution for the input bytes[] and the specified format
   */
  public Dimension getResolution(byte[] input, String inputFormat) {
    Dimension result;
    // The header is read first. A null result falls back to decoding the whole image.
    result = getResolution(new ByteArrayInputStream(input), inputFormat);
    if (result == null)
      result = getResolutionOnEntireFile(input, inputFormat);
    return result;
  }

  /**
   * Get the resolution for the input file and the specified format
   */
  public Dimension getResolution(File inputFile, String inputFormat) {
    Dimension dim = null;
    try {
      FileInputStream fis = new FileInputStream(inputFile);
      dim = getResolution(fis, inputFormat);
      fis.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (dim == null)
      dim = getResolutionOnEntireFile(inputFile, inputFormat);

    return dim;
  }

  /**
   * Get the resolution of an image, only by reading Meta Data, without loading the entire image
   */
  public Dimension getResolution(InputStream input, String inputFormat) {

    ImageReader reader = null;
    // inputFormat is used as the MIME subtype, so "png" gives "image/png".
    String mimeType = "image/" + inputFormat;
    //Get the readers for the specified mime type
    Iterator iter=ImageIO.getImageReadersByMIMEType(mimeType);

    //Get the fist next
    if (iter != null && iter.hasNext()) {
      // Only the first registered reader is tried.
      reader =  (ImageReader)iter.next();
    }

    if(reader == null) {
      // This message is logged regardless of the debug level, unlike the others.
      Debug.println(Debug.INFO, this, "Impossible to get resolution"
          + " for " + mimeType + " Mime type. Try to get it on entire file");
      return null;
    }

    try {
      // Set the input stream
      reader.setInput( new MemoryCacheImageInputStream(input), true);

      // Caluculate the actual image size
      int maxHeight = reader.getHeight(0);
      int maxWidth = reader.getWidth(0);
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "Image Size Calculated --> " + maxWidth + "x" + maxHeight);

      //Dispose the reader
      reader.dispose();
      reader = null;

      // Return the Dimension
      return new Dimension(maxWidth, maxHeight);
    } catch (IOException e) {
      e.printStackTrace();

    }

    return null;
  }

  /**
   * Get the resolution by loading the entire image to memory
   */
  public Dimension getResolutionOnEntireFile(File inputFile, String inputFormat) {
    // load the image
    PlanarImage op = loadImage(inputFile.getAbsolutePath(), inputFormat);
    return getResolution(op);
  }

  /**
   * Get the resolution by loading the entire image to memory
   */
  public Dimension getResolutionOnEntireFile(byte[] input, String inputFormat) {
    // load the image
    PlanarImage op = loadImage(input, inputFormat);
    return getResolution(op);
  }

  /**
   * Get the resolution for a planar image
   */
  public Dimension getResolution(PlanarImage op) {
    // if there is no image
    if (op == null)
      return null;

    int maxHeight = op.getHeight();
    int maxWidth = op.getWidth();

    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, this, "Image Size Calculated --> " + maxWidth + "x" + maxHeight);

    //create and return
    return new Dimension(maxWidth, maxHeight);
  }

  /**
   * Set the resolution of the resulting file
   */
  public void setResolution(Dimension dimension) {
    height = (int) dimension.getHeight();
    width = (int) dimension.getWidth();

    // Zero in either dimension turns off scaling rather than scaling to nothing.
    if (height == 0 || width == 0)
      useOriginalSize();
  }

  /**
   * Get the size of the file
   */
  public com.caltarex.converter.bean.Dimension getSize(File inputFile, String inputFormat) {
    Dimension d = getResolution(inputFile, inputFormat);
    if (d == null)
      return null;
    return new com.caltarex.converter.bean.Dimension((int) d.getWidth(), (int) d.getHeight());
  }

  /**
   * Get the size of the bytes[] source.
   */
  public com.caltarex.converter.bean.Dimension getSize(byte[] input, String inputFormat) {
    Dimension d = getResolution(input, inputFormat);
    if (d == null)
      return null;
    return new com.caltarex.converter.bean.Dimension((int) d.getWidth(), (int) d.getHeight());
  }

  /**
   * Set the size of the destination file
   */
  public void setSize(com.caltarex.converter.bean.Dimension dimension) {
    setResolution(new Dimension(dimension.getWidth(), dimension.getHeight()));
  }

  /**
   * Set the colorDepth of the file
   */
  public void setColorDepth(String aColorDepth) {
    //TODO implements color depth transformation
  }

  /**
   * Set Square Size in case of Bmp transformation
   */
  public void setSquareSize(int squareSize) {
    // Both bounds are equal, so fitInARect makes the larger side equal squareSize.
    this.height = squareSize;
    this.width = squareSize;
  }

  /**
   * Get the supported formats taken from the properties file
   */
  public Vector getSupportedFormats() {
    return NXTranscoderProperties.getSupportedImageFormats();
  }

  /**
   * Get the supported transformations for the format
   */
  public Vector getSupportedTransformation(String inputFormat) {
    return NXTranscoderProperties.getSupportedTransformations(inputFormat);
  }

  /**
   * Set that amount color has to be changed into Black And White
   */
  public void setBwColor(boolean bwColor) {
    this.bwColor = bwColor;
  }

  /**
   * Set the max size for the file
   */
  public void setMaxSize(int maxSize) {
    // TODO to be implemented
  }

  /**
   * The BufferedImage is wrapped with the AWTImage operation and then put through a scale with
   * factors 1 and 1. The result is therefore a scale op, like the ones fitInARect returns.
   */
  protected static RenderedOp bufferedImage2RenderedOp(BufferedImage image) {
    ParameterBlock pb = new ParameterBlock();
    pb.add(image);
    RenderedOp img = JAI.create("AWTImage", pb);
    return scale(img, 1, 1);
  }

  // init values
  private void init(String pluginFileName, String formats) {
    this.pluginFileName = pluginFileName;
    bwColor = false;

    // reset the encode parameters
    imageEncodeParam = null;

    // create the jpeg and bmp parameters
    jpegEncodeParam = new JPEGEncodeParam();
    bmpEncodeParam = new BMPEncodeParam();

    // intancitate the graphic converter
    wbmpCodecImpl = new WBMPCodecImpl();

    // Load the plugins
    PluginManager.load(this.pluginFileName);

    // set defaut resolution
    useOriginalSize();

    if (Debug.isInfoEnabled())
      Debug.println(Debug.INFO, this, "known output formats: " + formats);
  }

  // is the image must be converted in black and white ?
  private boolean getBwColor() {
    return bwColor;
  }

  // enable the change of the image quality
  private void setJPEGQuality(float jpegQuality) {
    // Values outside 0..1 are ignored, and the previous quality stays.
    if ((jpegQuality >= 0) && (jpegQuality <= 1))
      jpegEncodeParam.setQuality(jpegQuality);
  }

  // scale the image by the given horizontal and vertical factors
  private static RenderedOp scale(RenderedOp img, float hScale, float vScale) {
    ParameterBlock pb = new ParameterBlock();
    pb.addSource(img);
    pb.add(hScale);
    pb.add(vScale);
    return JAI.create("scale", pb);
  }

  // to fit the image to a specified rectangle
  private RenderedOp fitInARect(RenderedOp image, int dx, int dy) {
    float fx = (float) dx / (float) image.getWidth();
    float fy = (float) dy / (float) image.getHeight();

    // The smaller factor is used so both sides fit inside dx by dy.
    float ratio = (fx < fy) ? fx : fy;
    return scale(image, ratio, ratio);
  }

  // keep the original image size
  private void useOriginalSize() {
    height = -1;
    width = -1;
  }

  // load the image using a plugin or JAI
  private PlanarImage loadImage(String filename, String format) {
    // load the image
    RenderedOp op = null;
    // format is the second lookup argument, as in the byte-array loader.
    CodecItf codecImpl = PluginManager.getConverter(null, format);

    // A null format always goes to JAI, even if a plugin was found.
    if ((format != null) && (codecImpl != null)) {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "convert:using plugins load method for " + format);
      BufferedImage image = codecImpl.load(filename);
      op = bufferedImage2RenderedOp(image);
      image.flush();
    } else {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "convert:using JAI load method");

      op = JAI.create("fileload", new ParameterBlock().add(filename));
    }

    if (op == null) {
      if (Debug.isErrorEnabled())
        Debug.println(Debug.ERROR, this, "Error in loading image " + filename);
    }

    return op;
  }

  // load the image using a plugin or JAI
  private PlanarImage loadImage(byte[] input, String format) {
    RenderedOp op = null;

    // Convert Byte Stream
    CodecItf codecImpl = PluginManager.getConverter(null, format);

    if ((format != null) && (codecImpl != null)) {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "convert:using plugins load method for " + format);

      BufferedImage image = codecImpl.load(input);
      // A null plugin result leaves op null, and that is reported below.
      if (image != null) {
        op = bufferedImage2RenderedOp(image);
        image.flush();
      }
    } else {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "convert:using JAI load method");

      // Create the input stream.
      ByteArraySeekableStream bass = null;
      try {
        // If the stream cannot be built, bass stays null and is still handed to JAI.
        bass = new ByteArraySeekableStream(input);
      } catch (IOException e) {
        if (Debug.isDebugEnabled())
          Debug.println(Debug.ERROR, this, e.getMessage());
      }
      ParameterBlock pb = new ParameterBlock();
      pb.add(bass);
      // Load the image.
      op = JAI.create("stream", pb);
    }

    if (op == null) {
      if (Debug.isErrorEnabled())
        Debug.println(Debug.ERROR, this, "error in loading image");
    }
    return op;
  }

  /**
   * Arguments are the input file, output file, input format and output format. The
   * properties-based constructor is used.
   */
  public static void main(String[] args) {
    try {
      File input = new File(args[0]);
      File output = new File(args[1]);

      FileInputStream is = new FileInputStream(input);
      FileOutputStream os = new FileOutputStream(output);

      new ImageConverter().convert(is, os, args[2], args[3]);
      os.close();

      System.out.println(args[1] + " generated(" + args[3] + ")");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
