package com.caltarex.converter.rmsc;

import java.awt.Dimension;
import java.io.InputStream;

/**
 * <code>RMSCResponseReader</code> is an interface between the raw RMSC
 * response stream and an intelligent response object that is included
 * in the RMSC package. Any user needs to encapsulate the response into
 * an instance of a class that implements the <code>RMSCResponseReader</code>.
 * A default String parser is implemented in the <code>RMSCStringResponseReader</code>.<br><br>
 * The implementation will be chosen from the configuration file and an instance
 * of that will be used whenever any response from RMSC is obtained.
 * 
 */

interface RMSCResponseReader
{
	// Media types
	public static final String IMAGE_MEDIA = "Image";
	/**
	 * These media type names are the values meant for getFormatCodec.
	 */
	public static final String AUDIO_MEDIA = "Audio";
	/**
	 * Picture and Sound pair with the getPicture and getSound getters, while Image and Audio pair
	 * with the image and audio getters.
	 */
	public static final String PICTURE_MEDIA = "Picture";
	/**
	 * Implementations are loaded by RMSCProperties from the response-reader setting by reflection.
	 * They need a public no-argument constructor, or RMSCStringResponseReader is used instead.
	 */
	public static final String SOUND_MEDIA = "Sound";
	
	/**
	 * Returns whether the transaction was successfull or not
	 * @return true/false
	 */
	public boolean isTransactionOK();
	
	/**
	 * Sets the raw RMSC response stream to be read.
	 */
	public void setResponse(InputStream response) throws RMSCException;
	
	/**
	 * Returns encoded transformed data. This string needs to be decoded
	 * to get the final binary data.
	 * @return String
	 * @see alcatel.tess.hometop.gateways.utils.Coder
	 */
	public String getTransformedData();
	
		/**
	 * Returns the format codec in which the RMSC transformation delivered
	 * the content.
	 * @return String
	 */
	public String getFormatCodec(String mediaType);
	
	/**
	 * Returns the Image width and height using the
	 * Dimension bean. This is only valid for any image transformation
	 * @return Dimension
	 */
	public Dimension getImageResolution();
	
	/**
	 * Returns the Image's color scheme. This is only valid for any image
	 * transformation. 
	 * @return String
	 */
	public String getColorScheme();
	
	/**
	 * Returns the number of frames in the resultant media.
	 * This information is only valid for any video transformation.
	 * @return String frame count
	 */
	public String getFrameCount();
	
	/**
	 * Get the audio's bit rate
	 */
	public String getAudioBitRate();
	
	/**
	 * Get the audio's frame sampling
	 */
	public String getAudioSamplingRate();
	
	/**
	 * Get the audio's sample size
	 */
	public String getAudioSampleSize();
	
	/**
	 * Get the audio's mode
	 */
	public String getAudioMode();

	/**
	 * Return the frame rate of the transformed videa
	 */
	public String getPictureFrameRate();
	
	/**
	 * Return the media's bit rate
	 */
	public String getPictureBitRate();
	
	/**
	 * Return the sound bit rate
	 */
	public String getSoundBitRate();
	
	/**
	 * Return the sound's frame sampling 
	 */
	public String getSoundFrameSampling();
	
	/**
	 * Return the sound's sampling resolution
	 */
	public String getSoundSamplingResolution();
	
	/**
	 * Return the sound's mode
	 */
	public String getSoundMode();
	
	
	/**
	 * Allows the response parser to take a clean-up of any
	 * resources that have been allocated to it.
	 */
   	public void close();
}
