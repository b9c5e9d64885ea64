package com.caltarex.converter.interfaces;

/**
 * Audio Converter Generic Interface.
 * This Interface defines AudioConverter methods
 * 
 */
public interface AudioConverterItf extends ConverterItf
{

   /**
    * Settings are strings whose format this interface leaves unspecified.
    */
   public void setBitrate (String bitrate );

   public void setMode ( String mode );

   public void setFrameSampling ( String frameSampling );

   public void setSamplingResolution (String samplingResolution );
}
