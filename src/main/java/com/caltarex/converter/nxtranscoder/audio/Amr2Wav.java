package com.caltarex.converter.nxtranscoder.audio;

import com.caltarex.converter.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * Converts AMR to WAV through the amr2wav native library, which is loaded once when the class
 * initialises. A missing library makes class initialisation fail with UnsatisfiedLinkError.
 */
public class Amr2Wav implements ExternalAudioConverterItf {

	/*
	 * WARNING:
	 * If you change something on the native lib,
	 * make test that unsigned byte is converted
	 * by Java to a negative values and you must handle it.
	 * Java does not manage unsigned byte
	 */

	private static final String AMR = "amr";

	/* runtime loading of the native library */
	private static final String AMR2WAV_LIB = "amr2wav";
	static {
		System.loadLibrary(AMR2WAV_LIB);
	}

	/* Native method's declaration */
	public native byte[] convert(byte[] sourceData, int length);

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.nxtranscoder.audio.ExternalAudioConverterItf#convert(byte[])
	 */
	public synchronized byte[] convert(byte[] sourceData) {
		if (Debug.isDebugEnabled()) {
			Debug.println(Debug.DEBUG, this, "Amr2Wav preforming conversion ");
		}
		// The whole array is passed to the native call. Synchronized, so one instance never runs
		// two native conversions at once.
		return convert(sourceData, sourceData.length);
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.nxtranscoder.audio.ExternalAudioConverterItf#convert(byte[], javax.sound.sampled.AudioFormat)
	 */
	public synchronized byte[] convert(byte[] sourceData, AudioFormat format) {
		if (Debug.isDebugEnabled()) {
			Debug.println(Debug.DEBUG, this, "Amr2Wav preforming conversion ");
		}
		// The AudioFormat argument is ignored, so this behaves exactly like convert(byte[]).
		return convert(sourceData, sourceData.length);
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.nxtranscoder.audio.ExternalAudioConverterItf#isInputFormatSupported(byte[])
	 */
	public boolean isInputFormatSupported(byte[] data) {
		// Every input is accepted; the format is never checked.
		return true;
	}

	/* test main */
	public static void main(String[] args) {
		try {
			File sourceFile = new File(args[0]);
			byte[] sourceData = new byte[(int) sourceFile.length()];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
			bis.read(sourceData);
			byte[] targetData = new Amr2Wav().convert(sourceData, sourceData.length);
			BufferedOutputStream bos =
					new BufferedOutputStream(new FileOutputStream(sourceFile.getName() + "_trans.wav"));
			bos.write(targetData);
			bos.close();
			bis.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
