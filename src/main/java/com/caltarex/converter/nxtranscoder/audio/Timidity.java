/*
 * Renders MIDI data to WAV through the external timidity program, in the same way as the SOX
 * wrapper. convert writes the input to a temp ".mid" file in the working directory. It then builds
 * a command giving the WAV output options, the sample rate, the input file and a "-o" output name.
 * It waits for the process, reads the WAV back and deletes both files. Midi2Amr calls it for the
 * first stage of MIDI to AMR conversion.
 */
package com.caltarex.converter.nxtranscoder.audio;

import com.caltarex.converter.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFormat;

public class Timidity {
	private static final String TIMIDITY = "timidity";
	/**
	 * OUTPUT_OPTION, OUTPUT_LINEAR, a sample-width constant and a channel letter are joined with
	 * no spaces into one option token.
	 */
	private static final String OUTPUT_OPTION = "-Ow";
	private static final String OUTPUT_SAMPLEWIDTH_8 = "8";
	private static final String OUTPUT_SAMPLEWIDTH_16 = "1";	
	private static final String OUTPUT_MONO   = "M";
	private static final String OUTPUT_STEREO = "S";
	private static final String OUTPUT_LINEAR = "l";
	private static final String OUTPUT_SAMPLERATE = "-s";
	
	// needed to force the output name
	private static final String OUTPUT_NAMESPEC = "-o";
	
	private static final String SPACER = " ";
	
	/**
	 * The default format: 8000 Hz, 16 bits, mono, signed, big-endian.
	 */
	private static final AudioFormat INPUT_FORMAT = new AudioFormat(8000, 16, 1, true, true);
	
	private static final Timidity THIS_OBJ = new Timidity();
	
	public static byte[] convert(byte[] sourceData) {
		return convert(sourceData, INPUT_FORMAT);
	}
	
	public static byte[] convert(byte[] sourceData, AudioFormat format) {
		byte[] result = null;
		try {
			// Both files live in the working directory and are passed by bare name, which timidity
			// resolves against the directory it inherits from this process.
			File tempFile = File.createTempFile("tmp", ".mid", new File("."));
			File tempWavFile = File.createTempFile("tmp", ".wav", new File("."));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile.getName()));
			bos.write(sourceData);
			bos.flush();
			String cmd = buildTimidityCommand(tempFile.getName(), tempWavFile.getName(), format);
			Runtime run = Runtime.getRuntime();
			if (Debug.isDebugEnabled()) {
				Debug.println(Debug.DEBUG, THIS_OBJ, "Launching command " + cmd);
			}
			Process p = run.exec(cmd);
			// A non-zero exit is only printed, and the output file, created empty by
			// createTempFile, is still read.
			if (p.waitFor() != 0) {
				System.err.println("exit value = " + p.exitValue());
			}
			result = new byte[(int) tempWavFile.length()];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempWavFile));
			bis.read(result);
			bis.close();
			bos.close();
			tempFile.delete();
			tempWavFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String buildTimidityCommand(String source, String target, AudioFormat targetFormat) {
		if (targetFormat == null) {
			targetFormat = INPUT_FORMAT;
		}
		StringBuffer buf = new StringBuffer();
		// For 8000 Hz, 16 bits, mono this builds "timidity -Owl1M -s 8000.0 in.mid -o out.wav";
		// the rate prints as "8000.0" because getSampleRate returns a float.
		buf.append(TIMIDITY).append(SPACER).append(OUTPUT_OPTION).append(OUTPUT_LINEAR);
		// Sizes other than 8 and 16 append no width constant.
		switch(targetFormat.getSampleSizeInBits()) {
			case 8:
				buf.append(OUTPUT_SAMPLEWIDTH_8);
				break;
			case 16:
				buf.append(OUTPUT_SAMPLEWIDTH_16);
				break;
		}
		// Any channel count other than 1 gets the stereo letter, the same as 2.
		switch(targetFormat.getChannels()) {
			case 1:
				buf.append(OUTPUT_MONO).append(SPACER);
				break;
			case 2:
				buf.append(OUTPUT_STEREO).append(SPACER);
				break;
			default:
				buf.append(OUTPUT_STEREO).append(SPACER);
		}
		buf.append(OUTPUT_SAMPLERATE).append(SPACER).append(targetFormat.getSampleRate()).append(SPACER);
		// set the source file to convert
		buf.append(source).append(SPACER);
		// set the destination file after the conversion
		buf.append(OUTPUT_NAMESPEC).append(SPACER).append(target);
		return buf.toString();
	}
	
	/**
	 * Reads the MIDI file named by the first argument, converts it with the default format and
	 * writes the WAV to the second argument's path.
	 */
	public static void main(String[] args) {
		try {
			File sourceFile = new File(args[0]);
			byte[] sourceData = new byte[(int) sourceFile.length()];
			File targetFile = new File(args[1]);
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
			bis.read(sourceData);
			byte[] targetData = convert(sourceData);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
			bos.write(targetData, 0, targetData.length);
			bos.close(); bis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
