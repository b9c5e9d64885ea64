/*
 * Converts MIDI data to AMR in two stages. The Timidity wrapper renders the MIDI to WAV through
 * the external timidity program. That WAV is passed to a shared Wav2Amr instance, which may
 * resample it through SOX before its native encoder runs. The one-argument convert asks Timidity
 * for 8000 Hz, 16-bit, mono output.
 */
package com.caltarex.converter.nxtranscoder.audio;

import com.caltarex.converter.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFormat;

public class Midi2Amr implements ExternalAudioConverterItf {

	/**
	 * 8000 Hz, 16 bits, one channel, signed, big-endian: the same channel count, rate and sample
	 * size that Wav2Amr checks for, so its SOX step can be skipped.
	 */
	private static final AudioFormat WAV_TARGET_FORMAT = new AudioFormat (8000, 16, 1, true, true);
	
	/**
	 * A single static instance, so its synchronized convert serializes AMR encoding for all
	 * Midi2Amr callers.
	 */
	private static final Wav2Amr WAV2AMR = new Wav2Amr();
	
	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.nxtranscoder.audio.ExternalAudioConverterItf#convert(byte[], javax.sound.sampled.AudioFormat)
	 */
	public byte[] convert(byte[] sourceData, AudioFormat targetFormat) {
		byte[] dataWav = null;
		if (Debug.isDebugEnabled()) {
			Debug.println(Debug.DEBUG, this, "Using Timidity to perform conversion from midi  to wav");
		}
		dataWav = Timidity.convert(sourceData, targetFormat);
		byte[] dataAmr = null;
		// An empty WAV result skips the AMR stage, and the method returns null.
		if (dataWav.length > 0) {
			if (Debug.isDebugEnabled()) {
				Debug.println(Debug.DEBUG, this, "Midi2Amr preforming conversion ");
			}
			// The one-argument Wav2Amr.convert checks against its own 8000 Hz mono 16-bit format
			// rather than targetFormat.
			dataAmr = WAV2AMR.convert(dataWav);
		}
		return dataAmr;
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.nxtranscoder.audio.ExternalAudioConverterItf#convert(byte[])
	 */
	public byte[] convert(byte[] sourceData) {
		return convert(sourceData, WAV_TARGET_FORMAT);
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.converter.nxtranscoder.audio.ExternalAudioConverterItf#isInputFormatSupported(byte[])
	 */
	public boolean isInputFormatSupported(byte[] sourceData) {
		// Always true, so timidity runs on any input.
		return true;
	}

	/* main test */
	public static void main(String[] args) {
		try {
			File sourceFile = new File(args[0]);
			byte[] sourceData = new byte[(int) sourceFile.length()];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
			bis.read(sourceData);
            byte[] targetData = new Midi2Amr().convert(sourceData);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(sourceFile.getName() + "_trans.amr"));
            bos.write(targetData);
            bos.close(); bis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
