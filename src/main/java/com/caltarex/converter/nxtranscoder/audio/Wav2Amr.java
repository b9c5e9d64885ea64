/*
 * Encodes WAV audio to AMR through a native library loaded when the class initializes. The
 * format-aware convert first parses the input with javax.sound AudioSystem. When the input's
 * channel count, sample rate or sample size differs from 8000 Hz 16-bit mono, or it can't be
 * parsed, the data is first run through the SOX wrapper. The resulting bytes then go to the native
 * convert. The one-argument convert passes that same 8000 Hz mono format as the SOX target, and
 * Midi2Amr reuses one instance for its second stage.
 */
package com.caltarex.converter.nxtranscoder.audio;

import com.caltarex.converter.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Wav2Amr implements ExternalAudioConverterItf {

    /*
     * WARNING: If you change something on the native lib, make test that
     * unsigned byte is converted by Java to a negative values and you must
     * handle it. Java does not manage unsigned byte
     */

    /* runtime loading of the native library */
    private static final String WAV2AMR_LIB = "wav2amr";
    static {
        // Runs once, at class initialization; a library that can't be loaded makes initialization
        // fail, and the class is then unusable.
        System.loadLibrary(WAV2AMR_LIB);
    }

    /* Native method's declaration */
    public native byte[] convert(byte[] sourceData, int length);

    /**
     * The reference format for the native encoder. Only channels, rate and sample size are
     * compared, so signedness and byte order are not checked.
     */
    private static final AudioFormat INPUT_FORMAT = new AudioFormat(8000, 16, 1, true, true);
    
    /*
     * (non-Javadoc)
     * @see com.caltarex.converter.nxtranscoder.audio.ExternalAudioConverterItf#convert(byte[], javax.sound.sampled.AudioFormat)
     */
    public synchronized byte[] convert(byte[] sourceData, AudioFormat targetFormat) {
        // first, look if the algorithm supports the input format
        if (!isInputFormatSupported(sourceData)) {
            if (Debug.isInfoEnabled()) {
                Debug.println(Debug.INFO, this, "Direct Conversion from wav to amr  not possible");
                Debug.println(Debug.INFO, this, "Using SOX to perform conversion ");
            }
            // targetFormat becomes the SOX target; the one-argument convert passes INPUT_FORMAT,
            // giving 8000 Hz mono 16-bit data.
            byte[] tempData = SOX.convert(sourceData, targetFormat);
            // An empty SOX output makes the method return null instead of encoding.
            if (tempData.length > 0) {
                sourceData = tempData;
            }
            else {
                return null;
            }
        }
        if (Debug.isDebugEnabled()) {
            Debug.println(Debug.DEBUG, this, "Wav2Amr preforming conversion ");
        }
        // Hands the bytes and their full length to the native encoder. The enclosing method is
        // synchronized on this instance, so each object runs one encoding at a time.
        return convert(sourceData, sourceData.length);
    }
    
    public byte[] convert(byte[] sourceData) {
        return convert(sourceData, INPUT_FORMAT);
    }

    /*
     * (non-Javadoc)
     * @see com.caltarex.converter.nxtranscoder.audio.ExternalAudioConverterItf#isInputFormatSupported(byte[])
     */
    public boolean isInputFormatSupported(byte[] data) {
        AudioInputStream ais = null;
        try {
            // Reads the header through a stream over the whole array; unrecognised data raises
            // UnsupportedAudioFileException, which is logged and treated as unsupported.
            ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            AudioFormat f = ais.getFormat();
            // The rate is compared as a float, so 8000.0 passes; a 16000 Hz, stereo or 8-bit file
            // fails and is routed through SOX.
            if (f.getChannels() == INPUT_FORMAT.getChannels()
                    && f.getSampleRate() == INPUT_FORMAT.getSampleRate()
                    && f.getSampleSizeInBits() == INPUT_FORMAT.getSampleSizeInBits()) {
                ais.close();
                if (Debug.isDebugEnabled()) {
                    Debug.println(Debug.DEBUG, this, "Wav2Amr supports the input format  " + f);
                }
                return true;
            }
            else {
                if (Debug.isDebugEnabled()) {
                    Debug.println(Debug.DEBUG, this, "Wav2Amr does not support the input format  " + f);
                }
            }
        } catch (UnsupportedAudioFileException uaex) {
            if (Debug.isErrorEnabled()) {
                Debug.println(Debug.ERROR, this, uaex.getMessage());
            }
            uaex.printStackTrace();
        } catch (IOException ioex) {
            if (Debug.isErrorEnabled()) {
                Debug.println(Debug.ERROR, this, ioex.getMessage());
            }
            ioex.printStackTrace();
        }
        // Reached on a format mismatch or on a parse or read error.
        return false;
    }

    /* test main */
    public static void main(String[] args) {
        try {
            File sourceFile = new File(args[0]);
            byte[] sourceData = new byte[(int) sourceFile.length()];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
            bis.read(sourceData);
            // Converts the file named by the first argument and writes "<name>_trans.amr" into the
            // working directory.
            byte[] targetData = new Wav2Amr().convert(sourceData);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(sourceFile.getName() + "_trans.amr"));
            bos.write(targetData);
            bos.close(); bis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
