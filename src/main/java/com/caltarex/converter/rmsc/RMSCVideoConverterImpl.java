package com.caltarex.converter.rmsc;

import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.Coder;

import com.caltarex.converter.interfaces.VideoConverterItf;
import com.caltarex.converter.util.Debug;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Implementation of VideoConverterItf
 */
public class RMSCVideoConverterImpl implements VideoConverterItf {

  /**
   * Default constructor
   * The maximum size available for the output file is zero by default.
   * It can be set by using the method @See setMaxSize(int maxSize). Set this
   * value only if you want your rmsc server to optimize the output file to
   * the size you set.
   */
  public RMSCVideoConverterImpl() {
    // A failed pool creation is only logged; the converter object is still constructed, with
    // connPool left null.
    try {
      connPool = new RMSCConnectionPool();
    } catch (Exception ex) {
      if (Debug.isErrorEnabled()) {
        Debug.println(Debug.ERROR, this,
            "Problem in creating RMSC Connection pool "
                + ex.getMessage());
      }
    }
  }

  /**
   * Sets the size of the output file
   */
  public void setMaxSize(int maxSize) {
    // Passed to the request handler on every byte-array conversion; 0 is the default.
    this.maxSize = maxSize;
  }

  /**
   * Converts the contents of a byte array from a video format to another
   * @param data Original document
   * @param fromFormat Format of the original document
   * @param toFormat Desired format for the result document
   * @return the converted document if the conversion is done, else
   * return null
   */
  public byte[] convert(byte[] data, String fromFormat, String toFormat) {
    String convertedData = null;
    if (RMSCProperties.isConversionSupported(fromFormat, toFormat)) {
      if (Debug.isDebugEnabled()) {
        Debug.println(Debug.DEBUG, this,
            "Conversion from " + fromFormat + " to " + toFormat + " supported ");
      }
      // When no RMSC name is mapped for a format, the caller's format name is sent unchanged.
      String localFromFormat = RMSCProperties.getRMSCFormat(fromFormat);
      localFromFormat = localFromFormat == null ? fromFormat : localFromFormat;

      if (Debug.isDebugEnabled()) {
        Debug.println(Debug.DEBUG, this, "RMSC format name for " + fromFormat
            + " is " + localFromFormat);
      }

      String localToFormat = RMSCProperties.getRMSCFormat(toFormat);
      localToFormat = localToFormat == null ? toFormat : localToFormat;

      if (Debug.isDebugEnabled()) {
        Debug.println(Debug.DEBUG, this, "RMSC format name for " + toFormat
            + " is " + localToFormat);
      }

      PooledRMSCRequestHandler handler = null;
      try {
        if (Debug.isDebugEnabled()) {
          Debug.println(Debug.DEBUG, this, "POOL Status before acquire "
              + connPool.toString());
        }
        handler = connPool.acquire();
        handler.setInputFormat(localFromFormat);
        handler.setOutputFormat(localToFormat);
        handler.setMaxSize(maxSize);

        // Sends the bitRate, frameRate, resolution and transcodingType fields as set at this
        // moment, with data passed as a string built by Charset.makeString.
        convertedData = handler.transformVideo(transcodingType, bitRate,
            frameRate, resolution, Charset.makeString(data, 0, data.length));
      } catch (RMSCException ex) {
        if (Debug.isErrorEnabled()) {
          Debug.println(Debug.ERROR, this, ex.getMessage());
        }
      } catch (Exception ex) {
        if (Debug.isErrorEnabled()) {
          Debug.println(Debug.ERROR, this, ex.getMessage());
        }
      }
      // Placed after both catch blocks so the handler is handed back on success and on failure
      // alike.
      if (connPool != null)
        connPool.release(handler);
    }
    if (convertedData != null) {
      // The reply text is decoded only when the configured target encoding is "Base64" (case
      // ignored); otherwise it is turned back into bytes by Charset.makeBytes.
      if (RMSCProperties.getTargetEncoding().equalsIgnoreCase("Base64")) {
        return Coder.uudecodeInBytes(convertedData);
      }
      return Charset.makeBytes(convertedData);
    }
    // Null means the pair is unsupported or the conversion failed; the failure itself is only
    // logged.
    return null;
  }

  /**
   * Converts the contents of a file from one format to another
   * @param fileIn Where the document lies
   * @param fileOut Where the converted document should be storred
   * @param fromFormat Format of the original document
   * @param toFormat Desired format for the result document
   * @return Converted document if the conversion is done
   */
  public Object convert(String fileIn, String fileOut, String fromFormat,
      String toFormat) {
    byte[] toReturn = null;
    try {

      File fb = new File(fileIn);
      // The buffer is sized from the file length cast to int.
      byte[] buffer = new byte[(int) fb.length()];

      BufferedInputStream f = new BufferedInputStream(new FileInputStream(fb));
      f.read(buffer);

      toReturn = convert(buffer, fromFormat, toFormat);
      f.close();

      // The output file is written only when conversion returned data.
      if (toReturn == null) {
        return null;
      }
      BufferedOutputStream f1 = new BufferedOutputStream(new FileOutputStream(
          new File(fileOut)));
      f1.write(toReturn);

      f1.close();
    } catch (IOException ioe) {
      // I/O errors are printed and not rethrown; the caller gets null.
      ioe.printStackTrace();
      toReturn = null;
    }
    return toReturn;
  }

  /**
   * Sets the output resolution for the converted document.
   *
   */
  public void setResolution(java.awt.Dimension resolution) {
    this.resolution = resolution;
  }

  /**
   * returs document resolution as an object dimension
   *
   */
  public Dimension getResolution(byte[] data, String docFormat) {
    // Unlike convert, there is no fallback to docFormat here when no RMSC name is mapped.
    String rmscDocFormat = RMSCProperties.getRMSCFormat(docFormat);
    String inputData = Charset.makeString(data, 0, data.length);

    // Uses a fresh handler instead of one from the pool, so nothing is released afterwards.
    RMSCRequestHandler handler = new RMSCRequestHandler(rmscDocFormat,
        rmscDocFormat);
    try {
      return handler.getImageResolution(inputData, "VideoXc");
    } catch (RMSCException ex) {
      if (Debug.isErrorEnabled()) {
        Debug.println(Debug.ERROR, this, ex.getMessage());
      }
    }
    return null;
  }

  public void setBitRate(String bitRate) {
    this.bitRate = bitRate;
  }

  public void setFrameRate(String frameRate) {
    this.frameRate = frameRate;
  }

  public void setTranscodingType(int transcodingType) {
    this.transcodingType = transcodingType;
  }

  public java.util.Vector getSupportedFormats() {
    return RMSCProperties.getSupportedVideoFormats();
  }

  public java.util.Vector getSupportedTransformation(String inputFormat) {
    return RMSCProperties.getSupportedTransformations(inputFormat);
  }

  private RMSCConnectionPool connPool = null;

  /**
   * Defaults below apply to every conversion until the matching setter is called.
   */
  private String bitRate = "30000";

  private String frameRate = "0";

  private Dimension resolution = new Dimension(160, 120);

  private int transcodingType = VIDEO_TRANSFORM;

  private int maxSize = 0;
}
