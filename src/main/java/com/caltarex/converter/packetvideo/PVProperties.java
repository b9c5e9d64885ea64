package com.caltarex.converter.packetvideo;

import com.caltarex.converter.util.Debug;
import com.caltarex.converter.util.PropertiesBundle;

import java.util.Vector;

public class PVProperties {
  /**
   * Serves as the source object in Debug calls made from these static methods.
   */
  public static final PVProperties THIS = new PVProperties();
  /**
   * Settings come from the bundle named pv_settings.
   */
  public static final PropertiesBundle PV_PROP = new PropertiesBundle(
      "pv_settings");
  // Parameter
  private static final String PV_PROXY_HOST = "pv-proxy-host";
  private static final String PV_PROXY_PORT = "pv-proxy-port";
  private static final String PV_URL = "pv-url";
  private static final String PV_DAV_USER = "pv-dav-user";
  private static final String PV_DAV_PASSWD = "pv-dav-passwd";
  private static final String VIDEO_FORMATS = "video-formats";
  /**
   * This is a key suffix, not a whole key: format "mp4" is looked up as "mp4-transformations".
   */
  private static final String TRANSFORMATIONS = "-transformations";
  private static final String PV_SDP_URL = "pv-sdp-url";
  private static final String PV_REL_PATH = "pv-relative-path";
  private static final String SDP_REQ_PARAMS = "sdp-req-params";
  private static final String EXIST_FILE_CHECKS = "existence-file-checks";
  private static final String[] CHECKING_VALUES = { PVConstants.ON_NONE,
      PVConstants.ON_PV, PVConstants.ON_MIRROR };
  private static final String PV_FILE_HANDLER_IMPL = "pv-file-handler-impl";
  private static final String PV_FILE_EXPIRY_EXTENSION = "pv-file-expiry-extension";
  /**
   * Read once when the class loads. Defaults to 2 if the key is absent.
   */
  public static final int PV_POOL_SIZE = PV_PROP.getOptionalInt(
      "pv-pool-size", 2);

  /**
   * 
   * @return the list of the video formats supported.
   */
  public static Vector getSupportedVideoFormats() {

    return PV_PROP.getCSVAsVector(VIDEO_FORMATS);
  }

  /**
   * 
   * @param format
   *          a media format
   * 
   * @return the list of media into which media in format is able to be
   *         transformed
   */
  public static Vector getSupportedTransformation(String format) {
    // Builds the key from the format name plus the transformations suffix.
    return PV_PROP.getCSVAsVector(format + TRANSFORMATIONS);
  }

  /**
   * 
   * @return the proxy host name to use for linking into PV Streaming Server
   */
  public static String getPVProxyHost() {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, THIS, "Packet Video proxy host is "
          + PV_PROP.getValue(PV_PROXY_HOST));
    return PV_PROP.getValue(PV_PROXY_HOST);
  }

  /**
   * 
   * @return the proxy port number to use for linking into PV Streaming Server
   */
  public static int getPVProxyPort() {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, THIS, "Packet Video proxy host is "
          + PV_PROP.getOptionalInt(PV_PROXY_PORT));
    return PV_PROP.getOptionalInt(PV_PROXY_PORT);
  }

  /**
   * 
   * @return the URL of the PV Streaming server
   */
  public static String getPVURL() {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, THIS, "Packet Video URL is "
          + PV_PROP.getValue(PV_URL));
    return PV_PROP.getValue(PV_URL);
  }

  /**
   * 
   * @return the user name to be authenticated with PV
   */
  public static String getPVDAVUser() {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, THIS, "Packet Video User is "
          + PV_PROP.getValue(PV_DAV_USER));
    return PV_PROP.getValue(PV_DAV_USER);
  }

  /**
   * 
   * @return the password to be authenticated with PV
   */
  public static String getPVDAVPasswd() {
    // The password is masked in the log while the real value is returned.
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, THIS, "Packet Video Passwd is ********");
    return PV_PROP.getValue(PV_DAV_PASSWD);
  }

  /**
   * 
   * @return the relative path to the video folder
   */
  public static String getRelativePath() {
    if (Debug.isDebugEnabled()) {
      Debug.println(Debug.DEBUG, THIS,
          "Packet Video relative path is " + PV_PROP.getValue(PV_REL_PATH));
    }
    return PV_PROP.getValue(PV_REL_PATH);
  }

  /**
   * 
   * @return the SDP service URL from PV
   */
  public static String getSDPServletURL() {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, THIS, "Packet Video SDP Servlet URL is "
          + PV_PROP.getValue(PV_SDP_URL));
    return PV_PROP.getValue(PV_SDP_URL);
  }

  /**
   * 
   * @return the set of parameters to be set in the SDP call.
   */
  public static Vector getSDPRequestParams() {
    return PV_PROP.getCSVAsVector(SDP_REQ_PARAMS);
  }

  /**
   * 
   * @param paramsName
   *          the parameter name
   * @return the value associated with parameter name @paramsName
   */
  public static String getParamValue(String paramsName) {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, THIS, "Param " + paramsName
          + ", associated value: " + PV_PROP.getValue(paramsName));
    return PV_PROP.getValue(paramsName);
  }

  /**
   * 
   * @return the classname of the object that will implements the
   *         MediaFileHandler
   */
  public static String getMediaFileHandlerImpl() {
    // Null or empty makes VideoStreamingImpl fall back to PVFileDefaultHandler.
    String val = PV_PROP.getValue(PV_FILE_HANDLER_IMPL);
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, THIS, "Packet Video flusher implementation: "
          + val);
    return val;
  }

  /**
   * 
   * @return an expiry period to be added to the original one of the media file,
   *         in seconds
   */
  public static int getExpiryTime() {
    if (Debug.isDebugEnabled()) {
      Debug.println(Debug.DEBUG, THIS,
          "Packet Video expiry time extension implementation: "
              + PV_PROP.getOptionalInt(PV_FILE_EXPIRY_EXTENSION, 0));
    }
    // Defaults to 0, meaning no extension, when the key is absent.
    return PV_PROP.getOptionalInt(PV_FILE_EXPIRY_EXTENSION, 0);
  }

  /**
   * 
   * @return the value for the parameter ExistFileChecks which indicates where
   *         checks about the existence of the files in the two possible media
   *         servers is done.
   */
  public static String getExistFileChecks() {
    // Defaults to none when the key is absent.
    String res = PV_PROP.getOptionalString(EXIST_FILE_CHECKS,
        PVConstants.ON_NONE);
    if (Debug.isDebugEnabled()) {
      Debug.println(Debug.DEBUG, THIS, "Packet Video ExistFileChecks on: "
          + res);
    }
    boolean valid = false;
    // Matching ignores case and stops at the first hit. The configured spelling is returned
    // unchanged, so callers must compare with equalsIgnoreCase.
    for (int i = 0; i < CHECKING_VALUES.length && !valid; i++) {
      valid = res.equalsIgnoreCase(CHECKING_VALUES[i]);
    }
    if (!valid) {
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, THIS, "Value is unknwon, return none");
      // An unknown value disables existence checks rather than failing.
      res = PVConstants.ON_NONE;
    }

    return res;
  }

}
