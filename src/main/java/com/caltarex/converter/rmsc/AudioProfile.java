/*
 * Reads the RMSC audio settings for one media format from RMSCProperties. Each setting is looked
 * up under the format name, a hyphen and a setting name.
 */
package com.caltarex.converter.rmsc;

class AudioProfile
{
	static final String FORMAT_NAME = "rmscname";
	static final String BITRATE = "bitrate";
	static final String MODE = "mode";
	static final String FRAME_SAMPLING = "framesampling";
	static final String SAMPLING_RESOLUTION = "samplingresolution"; 	
	static final String HYPEN = "-";
	String mediaFormat;
	
	public AudioProfile (String mediaFormat)
	{
		this.mediaFormat = mediaFormat;
	}
	
	/**
	 * For a format "amr" the key is "amr-rmscname". This static form serves callers that have only
	 * the format name and no instance.
	 */
	public static String getRMSCFormat (String mediaFormat)
	{
	     return RMSCProperties.getValue (mediaFormat+HYPEN+FORMAT_NAME);
	}	
			
	public String getRMSCFormat ()
	{
	     return RMSCProperties.getValue (mediaFormat+HYPEN+FORMAT_NAME);
	}
	
	public String getBitRate ()
	{
	     return RMSCProperties.getValue (mediaFormat+HYPEN+BITRATE);
	}

	public String getMode ()
	{
	     return RMSCProperties.getValue (mediaFormat+HYPEN+MODE);
	}

	public String getFrameSampling ()
	{
	    return RMSCProperties.getValue (mediaFormat+HYPEN+FRAME_SAMPLING);
	}

	public String getSamplingResolution ()
	{
	     return RMSCProperties.getValue (mediaFormat+HYPEN+SAMPLING_RESOLUTION);
	}
}
