package com.caltarex.converter.interfaces;

import java.awt.Dimension;

/**
 * Video Converter Generic Interface.
 * This Interface defines VideoConverter methods
 * 
 */
public interface VideoConverterItf extends ConverterItf
{

  /**
   * Values for setTranscodingType. They are plain ints, so any other value compiles, and how it is
   * handled depends on the implementation.
   */
  public static final int IMAGE_EXTRACTION = 1;
  public static final int AUDIO_EXTRACTION = 2;
  public static final int VIDEO_TRANSFORM = 3;


    public Dimension getResolution(byte[] video,String fromType);

    public void setResolution(Dimension resolution);

    public void setBitRate(String bitRate);

    public void setFrameRate(String frameRate);

/**
 * @param type one of IMAGE_EXTRACTION, AUDIO_EXTRACTION, VIDEO_TRANSFORM
 */

    public void setTranscodingType(int type);
}
