/*
 * Resamples audio by running the external sox program on temporary files. convert writes the input
 * bytes to a temp ".auto" file in the working directory. It builds a command naming that file, the
 * wanted rate, channel count and sample size, and a temp ".wav" output. It then waits for the
 * process, reads the output file back into memory and deletes both files. Wav2Amr uses it to bring
 * WAV data to the 8000 Hz mono 16-bit form its encoder takes.
 */
package com.caltarex.converter.nxtranscoder.audio;

import com.caltarex.converter.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFormat;

public class SOX {
	
	/* Commands for running SoX and its available options */
	private static final String SOX_COMMAND        = "sox";
	private static final String SAMPLE_RATE_OPTION = "-r";
	/**
	 * Each size constant holds both flag and value, so it is appended as a whole.
	 */
	private static final String DATA_SIZE_8_OPTION = "-b 8";
	private static final String DATA_SIZE_16_OPTION= "-b 16";
	private static final String DATA_SIZE_32_OPTION= "-b 32";
	private static final String DATA_ENCODING_OPTION = "-s";
	private static final String CHANNELS_OPTION      = "-c";
	private static final String SPACER             = " ";

	// this shows all the sox supported sources
	private static final String[] audioTypes = { "aiff", "au", "avr", "cdr", "cvs", "dat", "gsm", "hcom", "maud", "nul", "ogg", "ossdsp", "sf", "sph", "smp", "snd", "sndt", "txw", "vms", "voc", "wav", "wve", "ub", "sb", "uw", "sw", "ul", "al", "lu", "la", "sl" };
	
	/**
	 * The default target when no format or a null one is given: 8000 Hz, 16 bits, mono, signed,
	 * big-endian.
	 */
	private static final AudioFormat INPUT_FORMAT = new AudioFormat(8000, 16, 1, true, true);
	
	/**
	 * Used only as the source object for Debug logging.
	 */
	private static final SOX THIS_OBJ = new SOX();
	
	public static byte[] convert(byte[] sourceData) {
		return convert(sourceData, INPUT_FORMAT);
	}
	
	public static byte[] convert(byte[] sourceData, AudioFormat format) {
		byte[] result = null;
		try {
			// Both temp files are created in the working directory and named in the command by
			// bare name, so sox, which inherits this process's directory, finds them there.
			File tempFile = File.createTempFile("tmp", ".auto", new File("."));
			File tempWavFile = File.createTempFile("tmp", ".wav", new File("."));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile.getName()));
			bos.write(sourceData);
			// The flush gets the bytes into the file before sox opens it; the stream itself is
			// closed only after the output has been read.
			bos.flush();
			Runtime run = Runtime.getRuntime();
			String cmd = buildSOXCommand(tempFile.getName(), tempWavFile.getName(), format);
			if (Debug.isDebugEnabled()) {
				Debug.println(Debug.DEBUG, THIS_OBJ, "Launching command " + cmd);
			}
			// Runtime.exec splits the command on whitespace, so each file name must stay a single
			// token.
			Process p = run.exec(cmd);
			// A non-zero exit is only printed, and the output file, which createTempFile already
			// made, is still read.
			if (p.waitFor() != 0) {
				System.err.println("exit value = " + p.exitValue());
			}
			// The buffer is sized from the output file length, cast to int.
			result = new byte[(int) tempWavFile.length()];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempWavFile));
			bis.read(result);
			bis.close();
			bos.close();
			tempFile.delete();
			tempWavFile.delete();
		}
		catch (InterruptedException ie) {
			// An interrupted wait leaves result null and the temp files undeleted.
			System.err.println(ie);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Null when an exception came before the output buffer was allocated.
		return result;
	}

	/**
	 * For 8000 Hz, mono, 16 bits this builds "sox in.auto -r 8000.0 -c 1 -b 16 out.wav". The rate
	 * prints as "8000.0" because getSampleRate returns a float. Sizes other than 8, 16 or 32 add
	 * no size option. A null format falls back to INPUT_FORMAT.
	 */
	private static String buildSOXCommand(String source, String target, AudioFormat targetFormat) {
		if (targetFormat == null) {
			targetFormat = INPUT_FORMAT;
		}
		StringBuffer buf = new StringBuffer();
		buf.append(SOX_COMMAND).append(SPACER).append(source).append(SPACER);
		buf.append(SAMPLE_RATE_OPTION).append(SPACER).append(targetFormat.getSampleRate()).append(SPACER);
		buf.append(CHANNELS_OPTION).append(SPACER).append(targetFormat.getChannels()).append(SPACER);
		switch (targetFormat.getSampleSizeInBits()) {
			case 8:
				buf.append(DATA_SIZE_8_OPTION).append(SPACER);
				break;
			case 16:
				buf.append(DATA_SIZE_16_OPTION).append(SPACER);
				break;
			case 32:
				buf.append(DATA_SIZE_32_OPTION).append(SPACER);
				break;
		}
		buf.append(target);
		return buf.toString();
	}

	public static void main(String[] args) {
		try {
			File sourceFile = new File(args[0]);
			byte[] sourceData = new byte[(int) sourceFile.length()];
			File targetFile = new File(args[1]);
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
			bis.read(sourceData);
			// Converts with the default INPUT_FORMAT and writes the result to the second
			// argument's path.
			byte[] targetData = SOX.convert(sourceData);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
			bos.write(targetData, 0, targetData.length);
			bos.close(); bis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
