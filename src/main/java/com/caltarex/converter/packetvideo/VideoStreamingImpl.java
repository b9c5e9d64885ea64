/*
 * Stores media content for streaming and returns its SDP description. A MediaFileHandler does the
 * extra work, and the constructor loads the class named in the properties by reflection, falling
 * back to PVFileDefaultHandler when none is configured. The expiry-time convert reads the
 * existence-check setting. With "mirror", a true answer from the handler's check skips storing;
 * otherwise the bytes are stored through PVUtil, the file is passed to the handler for flushing,
 * and the SDP is fetched. The other two convert overloads return null.
 */
package com.caltarex.converter.packetvideo;

import com.caltarex.converter.interfaces.StreamingConverterItf;
import com.caltarex.converter.packetvideo.utils.PVFileDefaultHandler;
import com.caltarex.converter.packetvideo.utils.PVUtil;
import com.caltarex.converter.util.Debug;

import java.util.Vector;

public class VideoStreamingImpl implements StreamingConverterItf {
  private MediaFileHandler fileHandler;
  private int maxSize;

  public VideoStreamingImpl() throws Exception {
    maxSize = -1;
    String fileHandlerImpl = PVProperties.getMediaFileHandlerImpl();
    if (fileHandlerImpl != null && fileHandlerImpl.length() > 0) {
      Object obj = null;
      try {
        // Class.newInstance needs a public no-argument constructor, so the configured handler
        // class must have one.
        obj = Class.forName(fileHandlerImpl).newInstance();
      } catch (Exception e) {
        if (Debug.isWarnEnabled())
          Debug.println(Debug.WARN, this, "Impossible to instantiate "
              + fileHandlerImpl);
        // The thrown Exception has no message; the cause appears only in the warning log.
        throw new Exception();
      }
      if (obj instanceof MediaFileHandler)
        fileHandler = (MediaFileHandler) obj;
      else {
        if (Debug.isWarnEnabled())
          Debug
              .println(
                  Debug.WARN,
                  this,
                  fileHandlerImpl
                      + " is not implementing the correct MediaFileHandler interface.");
        throw new Exception();
      }
    } else {
      // A null or empty property value selects the default handler.
      fileHandler = new PVFileDefaultHandler();
    }

  }

  public java.lang.Object convert(java.lang.String inputFileName,
      java.lang.String outputFileType, java.lang.String type,
      java.lang.String outputFileName) {
    return null;
  }

  public byte[] convert(byte[] inFileContents, java.lang.String outputFileType,
      java.lang.String type) {
    return null;
  }
  
  public byte[] convert(byte[] inFileContents, java.lang.String outputFileType, int expTime) {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, this, "File to convert " + outputFileType
          + ", size=" + inFileContents.length + ", original expiry time="
          + expTime + " seconds");
    // Look if we have to check on PV the existence of the file.
    // or if we have to check onto the mirror...
    String res = PVProperties.getExistFileChecks();
    boolean toBeStored = false;

    if (res.equalsIgnoreCase(PVConstants.ON_MIRROR)) {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "Check if file exists in mirror");
      // Despite the variable's name, true here means the file is not stored again.
      toBeStored = fileHandler.check(outputFileType);
    }

    if (!toBeStored) {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this,
            "File not existing yet or will be overwritten");
      // The last argument is true only when the setting is "pv"; a failed store returns null with
      // no SDP and no flush registration.
      if (!PVUtil.storeMediaFile(inFileContents, outputFileType, res
          .equalsIgnoreCase(PVConstants.ON_PV)))
        return null; // if the recording has failed, don't return any SDP
      try {
        // A failure in the handler is printed but does not stop the SDP being returned.
        fileHandler.toBeFlushed(outputFileType, expTime);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The SDP is fetched even when storing was skipped after the mirror check.
    return PVUtil.getSDPFile(outputFileType);
  }

  public void setMaxSize(int size) {
    if (Debug.isDebugEnabled()) {
      Debug.println(Debug.DEBUG, this, "Max size authorized is " + size);
    }
    // maxSize starts at -1 and changes only here.
    maxSize = size;
  }

  public Vector getSupportedFormats() {
    return PVProperties.getSupportedVideoFormats();
  }

  public Vector getSupportedTransformation(String srcType) {
    return PVProperties.getSupportedTransformation(srcType);
  }

}
