/*
 * Maps each converter kind to an implementation class named in the mediaconverter_implementations
 * properties bundle. Each class is loaded and instantiated by reflection once, during class
 * initialization, and the static getters hand out those shared instances. A converter whose
 * lookup, loading or construction fails is logged and stays null for as long as the class is
 * loaded.
 */
package com.caltarex.converter;

import com.caltarex.converter.interfaces.AudioConverterItf;
import com.caltarex.converter.interfaces.ImageConverterItf;
import com.caltarex.converter.interfaces.StreamingConverterItf;
import com.caltarex.converter.interfaces.VideoConverterItf;
import com.caltarex.converter.util.Debug;
import com.caltarex.converter.util.PropertiesBundle;

public class ConverterImplementations
{

  private static final String IMPLEMENTATIONS_BUNDLE = "mediaconverter_implementations";

  /**
   * Must stay above the converter fields: static fields initialize in text order, so moving this
   * below them would make getImplementation run against a null bundle.
   */
  private static final PropertiesBundle implementations = new PropertiesBundle(
      IMPLEMENTATIONS_BUNDLE);

  private static Object getImplementation(String className)
  {
    try
    {
      String implClassName = implementations.getString(className);
      // Checking the level first avoids building the concatenated message when debug output is
      // off.
      if (Debug.isDebugEnabled())
      {
        Debug.println(Debug.DEBUG, implementations,
            "Implementation for " + className + " = " + implClassName);
      }
      // The named class needs an accessible no-argument constructor; a missing key, unknown class
      // or failed construction throws and is turned into null below.
      Class c = Class.forName(implClassName);
      return c.newInstance();
    } catch (Exception e)
    {
      if (Debug.isWarnEnabled())
      {
        Debug.println(Debug.WARN, implementations,
            className + " not available");
      }
      return null;
    }
  }

  /**
   * Image Converter Implementation
   */

  private static final ImageConverterItf IMAGE_CONVERTER = (ImageConverterItf) getImplementation("imageconverter");

  /**
   * Every call returns the same instance, so all callers share one converter and whatever its
   * setters have configured.
   */
  public static ImageConverterItf getImageConverter()
  {
    return IMAGE_CONVERTER;
  }

  /**
   * Audio Converter Implementation
   */

  private static final AudioConverterItf AUDIO_CONVERTER = (AudioConverterItf) getImplementation("audioconverter");

  public static AudioConverterItf getAudioConverter()
  {
    return AUDIO_CONVERTER;
  }

  /**
   * Video Converter Implementation
   */

  private static final VideoConverterItf VIDEO_CONVERTER = (VideoConverterItf) getImplementation("videoconverter");

  public static VideoConverterItf getVideoConverter()
  {
    return VIDEO_CONVERTER;
  }

  /**
   * Video Streaming Converter Implementation
   */

  private static final StreamingConverterItf VIDEO_STREAMING_CONVERTER = (StreamingConverterItf) getImplementation("videostreamingconverter");

  public static StreamingConverterItf getVideoStreamingConverter()
  {
    return VIDEO_STREAMING_CONVERTER;
  }

  /**
   * Database pool size
   */
  public static final int DB_POOL_SIZE = implementations.getOptionalInt(
      "db-pool-size", 10);

}
