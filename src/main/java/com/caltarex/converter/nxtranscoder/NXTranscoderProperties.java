package com.caltarex.converter.nxtranscoder;

import com.caltarex.converter.util.Debug;
import com.caltarex.converter.util.PropertiesBundle;

import java.io.File;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides the access to the various properties of nxtranscoder.
 */

public class NXTranscoderProperties implements NXTranscoderConstants {

  // Internal Static Fields
  public static final PropertiesBundle NXTRANSCODE_PROP = new PropertiesBundle(NXTRANSCODER_SETTINGS);

  /**
   * Used only as the source object passed to Debug.println.
   */
  private static final NXTranscoderProperties THIS_OBJECT = new NXTranscoderProperties();

  /**
   * Returns the list of supported transformations for a given format
   * 
   * @param formatName a string specifying the name of the format
   * @return a Vector holding strings with all the conversions supported for the provided <i>formatName</i>
   */
  public static Vector getSupportedTransformations(String formatName) {
    // Transformations are keyed by the nx name, not the given name. For "GIF" the key "gif-nxname"
    // is read, and its value plus "-transformations" becomes the key. A missing nx name gives the
    // key "null-transformations".
    String nxName = getNxName(formatName);
    if (Debug.isDebugEnabled()) {
      Debug.println(Debug.DEBUG, THIS_OBJECT, "Getting the available transformations for " + nxName);
    }
    return getCSVAsVector(nxName + TRANSFORMATIONS);
  }

  /**
   * Returns the list of supported Image Formats as defined in the <i>IMAGE_FORMATS</i> property.
   * 
   * @return a Vector holding strings with the supported format names.
   */
  public static Vector getSupportedImageFormats() {
    return getCSVAsVector(IMAGE_FORMATS);
  }

  /**
   * Returns the list of supported Audio Formats as defined in the <i>AUDIO_FORMATS</i> property.
   * 
   * @return a Vector holding strings with the supported format names.
   */
  public static Vector getSupportedAudioFormats() {
    return getCSVAsVector(AUDIO_FORMATS);
  }

  /**
   * Returns the list of supported Video Formats as defined in the <i>VIDEO_FORMATS</i> property.
   * 
   * @return a Vector holding strings with the supported format names.
   */
  public static Vector getSupportedVideoFormats() {
    return getCSVAsVector(VIDEO_FORMATS);
  }

  /**
   * @return a File object representing the file holding the ImagePlugins implementations.
   */
  public static File getImagePluginsFile() {
    // When the key is missing, getValue returns null and new File(null) throws
    // NullPointerException.
    return new File(getValue(IMAGE_PLUGINS_FILE));
  }

  /**
   * @return a File object representing the file holding the AudioPlugins implementations.
   */
  public static File getAudioPluginsFile() {
    return new File(getValue(AUDIO_PLUGINS_FILE));
  }

  /**
   * Returns null, not an empty Vector, when the key is missing. Tokens keep any spaces written
   * around the commas, and StringTokenizer drops empty fields between consecutive commas.
   */
  private static Vector getCSVAsVector(String key) {
    Vector result = null;
    String value = getValue(key);
    if (value != null) {
      StringTokenizer tokenizer = new StringTokenizer(value, ",");
      int nbTokens = tokenizer.countTokens();
      result = new Vector(nbTokens);
      String token = null;
      for (int i = 0; i < nbTokens; i++) {
        token = tokenizer.nextToken();
        result.addElement(token);
      }
    }
    return result;
  }

  /**
   * @return the corresponding value or null if the key is not found.
   */
  public static String getValue(String key) {
    try {
      return NXTRANSCODE_PROP.getString(key);
    } catch (MissingResourceException mrex) {
      return null;
    }
  }

  /**
   * @return a String representing the internal Caltarex naming convention
   */
  public static String getNxName(String formatName) {
    // formatName must not be null. It is lower-cased before the suffix is appended.
    return getValue(formatName.toLowerCase() + NX_NAME);
  }
}
