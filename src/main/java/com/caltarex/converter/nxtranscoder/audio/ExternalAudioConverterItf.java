package com.caltarex.converter.nxtranscoder.audio;

import javax.sound.sampled.AudioFormat;

/**
 * Contract for plugins created by AudioManager through Class.newInstance, so implementations need
 * a public no-argument constructor.
 */
public interface ExternalAudioConverterItf {
	/**
	 * Convert the audio data into the desired format.
	 * @param sourceData a byte array representing the audio to convert. You must ensure
	 *                   that the algorithm supports the source format
	 * @return a byte array representing the converted audio data
	 */
	public byte[] convert(byte[] sourceData);

	/** 
	 * Convert the audio data using the given audio format.
	 * @param sourceData a byte array representing the audio to convert. You must ensure
	 *                   that the algorithm supports the source format
	 * @param format the audio format to use for the conversion
	 * @return a byte array representing the converted audio data
	 */
	public byte[] convert(byte[] sourceData, AudioFormat format);

	/**
	 * Verify if the algorithm support the source <i>sourceData</i>.
	 * @param sourceData a byte array representing the audio data to convert
	 * @return true if the algorithm can perform the conversion, false otherwise
	 */
	public boolean isInputFormatSupported(byte[] sourceData);

}
