package com.caltarex.converter.nxtranscoder;

/**
 * This is the interface where all the constants needed by nxtranscoder reside.
 */

public interface NXTranscoderConstants {
  /** name of the nxtranscoder settings bundle */
  public static final String NXTRANSCODER_SETTINGS = "nxtranscoder_settings";

  /** comma separated values stating the Image Formats supported by nxtranscoder */
  public static final String IMAGE_FORMATS = "image-formats";

  /** comma separated values stating the Audio Formats supported by nxtranscoder */
  public static final String AUDIO_FORMATS = "audio-formats";

  /** comma separated values stating the Video Formats supported by nxtranscoder */
  public static final String VIDEO_FORMATS = "video-formats";

  /** name of the file who holds the image plugins implementations */
  public static final String IMAGE_PLUGINS_FILE = "imageplugins-file";

  /** name of the file who holds the audio plugins implementations */
  public static final String AUDIO_PLUGINS_FILE = "audioplugins-file";

  /**
   * for each format, there must be the corresponding supported transformations. So for each format the
   * property must have the following name &lt;Format>-transformations (ex: gif-transformations)
   */
  public static final String TRANSFORMATIONS = "-transformations";

  /**
   * for each format, you must specify the value to use for the Caltarex naming convention. So for each
   * format the property must have the following name: &lt;Format>-nxname (ex: gif-nxname)
   */
  public static final String NX_NAME = "-nxname";

  /**
   * Value used to join the source and target format when searching for a specified transcoder
   */
  public static final String TO = "_to_";
}
