/*
 * Adapts the AudioConverterItf calls to the plug-in converters held by AudioManager. Construction
 * triggers AudioManager.loadConverters, which fills the shared converter table. Each byte
 * conversion maps both format names to their nx names through NXTranscoderProperties and asks
 * AudioManager for a converter keyed by them. The file-based convert reads the source file,
 * delegates to the byte version, and writes the target file only when bytes come back.
 */
package com.caltarex.converter.nxtranscoder.audio;

import com.caltarex.converter.interfaces.AudioConverterItf;
import com.caltarex.converter.nxtranscoder.NXTranscoderProperties;
import com.caltarex.converter.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AudioConverterImpl implements AudioConverterItf {

	/**
	 * Audio Converter are loaded by reflection.
	 */
	public AudioConverterImpl() {
		// Every new instance reloads the plugin file into the shared static table, and an entry
		// with an existing key replaces the earlier converter.
		AudioManager.loadConverters();
		if (Debug.isInfoEnabled()) {
			Debug.println(Debug.INFO, this, "known output formats: "
					+ NXTranscoderProperties.getValue(NXTranscoderProperties.AUDIO_FORMATS));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#convert(byte[], java.lang.String, java.lang.String)
	 */
	public byte[] convert(byte[] source, String sourceName, String targetName) {
		byte[] target = null;
		// getNxName lowercases each name and looks up "<name>-nxname", so "WAV" and "wav" map the
		// same way; a missing key yields null.
		ExternalAudioConverterItf externalConverter = AudioManager.getConverter(
				NXTranscoderProperties.getNxName(sourceName), NXTranscoderProperties.getNxName(targetName));
		// A null here means neither a specific nor a default converter is registered for the pair,
		// so null is returned.
		if (externalConverter != null) {
			target = externalConverter.convert(source);
		}
		return target;
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#convert(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public Object convert(
			String source,
			String targetFileName,
			String sourceName,
			String targetName) {
		byte[] targetData = null;
		try {
			File sourceFile = new File(source);
			byte[] sourceData = new byte[(int) sourceFile.length()];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
			bis.read(sourceData);
			bis.close();
			// Goes through the byte-array convert above, so the same name mapping and lookup
			// apply.
			targetData = convert(sourceData, sourceName, targetName);
			// No target file is written when no converter matches.
			if (targetData == null)
				return null;
			File targetFile = new File(targetFileName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
			bos.write(targetData);
			bos.close();
		}
		catch (IOException ex) {
			// The stack trace is the only report; the caller sees just the null return.
			ex.printStackTrace();
			targetData = null;
		}
		// Holds the converted bytes, or null when no converter matched or an IOException was caught.
		return targetData;
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setMaxSize(int)
	 */
	public void setMaxSize(int size) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setBitrate(java.lang.String)
	 */
	public void setBitrate(String rate) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setMode(java.lang.String)
	 */
	public void setMode(String mode) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setFrameSampling(java.lang.String)
	 */
	public void setFrameSampling(String quality) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setSamplingResolution(java.lang.String)
	 */
	public void setSamplingResolution(String method) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#getSupportedFormats()
	 */
	public Vector getSupportedFormats() {
		// Split on commas from the audio-formats value; null when that key is absent.
		return NXTranscoderProperties.getSupportedAudioFormats();
	}

	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#getSupportedTransformation(java.lang.String)
	 */
	public Vector getSupportedTransformation(String formatName) {
		// Reads "<nxname>-transformations" for the format, split on commas.
		return NXTranscoderProperties.getSupportedTransformations(formatName);
	}
}
