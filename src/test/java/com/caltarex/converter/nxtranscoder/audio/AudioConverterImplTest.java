/*
 * Exercises AudioConverterImpl on sound made in the test: a synthetic WAV and a two-note MIDI file
 * are turned into AMR, and AMR is turned back into WAV, both in memory and through files and the
 * command-line mains. The AMR is judged only by its magic header and the WAV by its decoded format
 * and length, so no samples are compared. Files live in a TemporaryFolder that each test gets
 * fresh.
 */
package com.caltarex.converter.nxtranscoder.audio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioConverterImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final AudioConverterImpl converter = new AudioConverterImpl();

	/** A 440 Hz sine as a 16-bit WAV. */
	private static byte[] wav(float rate, int channels, double seconds) throws Exception {
		// frames is rate times seconds, truncated; the loop runs over interleaved samples, so i /
		// channels is the frame number and each channel of a frame gets the same value. For 22050
		// Hz, 2 channels and 1 s this gives 22050 frames, 44100 samples and 88200 bytes, stored
		// low byte first to match the little-endian format.
		int frames = (int) (rate * seconds);
		byte[] pcm = new byte[frames * channels * 2];
		for (int i = 0; i < frames * channels; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / channels) / rate));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames),
				AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	/** Two half-second notes (1 s). */
	private File midi() throws Exception {
		// 480 ticks make a quarter note and each note lasts 480 ticks, so at the MIDI default of
		// 120 beats a minute it is half a second; the second note is seven semitones above the
		// first (60, then 67).
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track track = seq.createTrack();
		for (int n = 0; n < 2; n++) {
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + 7 * n, 100), n * 480));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + 7 * n, 0), n * 480 + 480));
		}
		File f = tmp.newFile("tune.mid");
		MidiSystem.write(seq, 0, f);
		return f;
	}

	private static void assertAmr(byte[] amr) {
		// Only the six-byte "#!AMR\n" magic that starts an AMR file is checked.
		assertEquals("#!AMR\n", new String(Arrays.copyOf(amr, 6)));
	}

	/** Asserts an 8 kHz 16-bit mono RIFF WAV and returns its length in seconds. */
	private static double wavSeconds(byte[] wav) throws Exception {
		assertEquals("RIFF", new String(Arrays.copyOf(wav, 4)));
		AudioInputStream ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav));
		AudioFormat f = ais.getFormat();
		assertEquals(8000f, f.getSampleRate(), 0);
		assertEquals(1, f.getChannels());
		assertEquals(16, f.getSampleSizeInBits());
		// The length is the frame count over the 8000 Hz rate asserted above, so 8000 frames give
		// 1.0 s.
		return ais.getFrameLength() / 8000.0;
	}

	@Test
	public void wavToAmrThroughSoxAndBack() throws Exception {
		// The 22050 Hz stereo input must be resampled and mixed down to 8 kHz mono; the round trip
		// only has to keep the length within 50 ms.
		byte[] amr = converter.convert(wav(22050, 2, 1.0), "audio/wav", "audio/amr");
		assertAmr(amr);
		assertEquals(1.0, wavSeconds(converter.convert(amr, "audio/amr", "audio/wav")), 0.05);
	}

	@Test
	public void midiFileToAmrFile() throws Exception {
		File dest = new File(tmp.getRoot(), "tune.amr");
		converter.convert(midi().getPath(), dest.getPath(), "audio/midi", "audio/amr");
		byte[] amr = Files.readAllBytes(dest.toPath());
		assertAmr(amr);
		// the notes plus timidity's release tail
		double seconds = wavSeconds(converter.convert(amr, "audio/amr", "audio/wav"));
		assertTrue(seconds + " s", seconds >= 1.0 && seconds < 4.0);
	}

	@Test
	public void mainsWriteTheirFiles() throws Exception {
		// inputs under 8 KB: the tools must see the whole temp file
		File in = tmp.newFile("short.wav");
		Files.write(in.toPath(), wav(22050, 2, 0.05));
		File soxOut = new File(tmp.getRoot(), "sox.wav");
		SOX.main(new String[] { in.getPath(), soxOut.getPath() });
		assertEquals(0.05, wavSeconds(Files.readAllBytes(soxOut.toPath())), 0.01);
		File timOut = new File(tmp.getRoot(), "tim.wav");
		Timidity.main(new String[] { midi().getPath(), timOut.getPath() });
		assertTrue(wavSeconds(Files.readAllBytes(timOut.toPath())) >= 1.0);

		// The mains write into the working directory, naming the output after the input's file
		// name plus "_trans" and the new extension, so TemporaryFolder does not remove these and
		// the finally block does.
		File amr = new File("short.wav_trans.amr"), back = new File("short.wav_trans.amr_trans.wav");
		File midiAmr = new File("tune.mid_trans.amr");
		try {
			Wav2Amr.main(new String[] { in.getPath() });
			assertAmr(Files.readAllBytes(amr.toPath()));
			Amr2Wav.main(new String[] { amr.getPath() });
			assertEquals(0.05, wavSeconds(Files.readAllBytes(back.toPath())), 0.03);
			Midi2Amr.main(new String[] { new File(tmp.getRoot(), "tune.mid").getPath() });
			assertAmr(Files.readAllBytes(midiAmr.toPath()));
		} finally {
			amr.delete();
			back.delete();
			midiAmr.delete();
		}
	}

	@Test
	public void unknownPairGivesNullAndFormatsComeFromSettings() throws Exception {
		// WAV to MIDI is not an offered pair, so both the byte and the file forms return null, and
		// the file form must not create the destination.
		assertNull(converter.convert(wav(8000, 1, 0.1), "audio/wav", "audio/midi"));
		File in = tmp.newFile("in.wav"), none = new File(tmp.getRoot(), "none.mid");
		Files.write(in.toPath(), wav(8000, 1, 0.1));
		assertNull(converter.convert(in.getPath(), none.getPath(), "audio/wav", "audio/midi"));
		assertFalse(none.exists());
		assertEquals(Arrays.asList("audio/amr", "audio/wav", "audio/midi"), converter.getSupportedFormats());
		assertEquals(Arrays.asList("audio/amr"), converter.getSupportedTransformation("audio/wav"));
	}
}
