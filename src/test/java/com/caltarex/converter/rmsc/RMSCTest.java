/*
 * Runs the RMSC image, audio and video converters, the command-line request handlers and both
 * response readers against a stub RMSC HTTP server started once for the class. Before any test,
 * sox and ffmpeg, run from the path, make a one-second 3GP clip in a temporary directory. Results
 * are checked by decoding images and sound with javax.imageio and javax.sound and by file
 * signatures.
 */
package com.caltarex.converter.rmsc;

import static org.junit.Assert.*;

import com.caltarex.proxylet.http.HttpClient;
import com.caltarex.proxylet.http.HttpClientFactory;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RMSCTest {
  static HttpServer server;
  static Path dir;
  static byte[] clip;

  @BeforeClass
  public static void start() throws Exception {
    server = stubs.rmsc.RmscServer.start();
    dir = Files.createTempDirectory("rmsc");
    // sox synthesises one second of a 440 Hz sine at 8 kHz mono as AMR-NB; ffmpeg pairs it with
    // one second of a 176x144 test pattern at ten frames a second coded as H.263 and copies the
    // AMR stream unchanged into the 3GP file.
    run("sox", "-n", "-r", "8000", "-c", "1", "-t", "amr-nb", dir + "/s.amr", "synth", "1", "sine", "440");
    run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=176x144:rate=10:duration=1", "-i",
        dir + "/s.amr", "-c:v", "h263", "-c:a", "copy", dir + "/c.3gp");
    clip = Files.readAllBytes(dir.resolve("c.3gp"));
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  static void run(String... cmd) throws Exception {
    // The tools' output goes to the test console; a nonzero exit status fails the setup.
    assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
  }

  static byte[] png(int w, int h) throws Exception {
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = im.createGraphics();
    g.setColor(Color.ORANGE);
    g.fillOval(0, 0, w, h);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(im, "png", out);
    return out.toByteArray();
  }

  static BufferedImage image(byte[] b) throws Exception {
    return ImageIO.read(new ByteArrayInputStream(b));
  }

  @Test
  public void imageConverterScalesConvertsAndMeasures() throws Exception {
    RMSCImageConverterImpl conv = new RMSCImageConverterImpl();
    // Uses java.awt.Dimension; the 200x100 source must come out exactly 60x40, so the set
    // resolution is the output size, not a box the 2:1 shape is fitted into.
    conv.setResolution(new Dimension(60, 40));
    byte[] jpeg = conv.convert(png(200, 100), "image/png", "image/jpeg");
    assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(jpeg)))
        .next().getFormatName());
    assertEquals(60, conv.getSize(jpeg, "image/jpeg").getWidth());
    assertEquals(new Dimension(60, 40), conv.getResolution(jpeg, "image/jpeg"));

    conv.setSquareSize(32);
    conv.setBwColor(true);
    // With square size 32 and black-and-white on, the longer side of 200x100 must become 32 and
    // the colour model one bit.
    BufferedImage bw = image(conv.convert(png(200, 100), "image/png", "image/png"));
    assertEquals(32, bw.getWidth());
    assertEquals(1, bw.getColorModel().getPixelSize());

    RMSCImageConverterImpl grey = new RMSCImageConverterImpl();
    grey.setColorDepth(RMSCConstants.IMAGE_COLORSCHEME_PALETTE256GR);
    assertEquals(1, image(grey.convert(png(20, 10), "image/png", "image/png")).getColorModel().getNumColorComponents());

    // A non-image target and undecodable input must each give null rather than throw.
    assertNull(conv.convert(png(10, 10), "image/png", "audio/amr"));
    assertNull(conv.convert("not an image".getBytes(), "image/png", "image/jpeg"));
  }

  @Test
  public void audioConverterMakesAmrFromWavAndBack() throws Exception {
    // One second of 16-bit samples at 8 kHz, low byte first; sin(i/4) gives 8000/(8π), about 318
    // Hz.
    byte[] pcm = new byte[16000];
    for (int i = 0; i < pcm.length / 2; i++) {
      short s = (short) (8000 * Math.sin(i / 4.0));
      pcm[2 * i] = (byte) s;
      pcm[2 * i + 1] = (byte) (s >> 8);
    }
    AudioFormat fmt = new AudioFormat(8000, 16, 1, true, false);
    ByteArrayOutputStream wav = new ByteArrayOutputStream();
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, pcm.length / 2),
        AudioFileFormat.Type.WAVE, wav);
    RMSCAudioConverterImpl conv = new RMSCAudioConverterImpl();
    byte[] amr = conv.convert(wav.toByteArray(), "audio/wav", "audio/amr");
    assertEquals("#!AMR\n", new String(amr, 0, 6));
    AudioInputStream back = AudioSystem.getAudioInputStream(
        new ByteArrayInputStream(conv.convert(amr, "audio/amr", "audio/wav")));
    assertEquals(8000, back.getFormat().getSampleRate(), 0);
    assertEquals(8000, back.getFrameLength());
  }

  @Test
  public void videoConverterExtractsImageAndSoundAndTransforms() throws Exception {
    RMSCVideoConverterImpl conv = new RMSCVideoConverterImpl();
    // The transcoding type set before each convert chooses between taking a frame, taking the
    // sound and re-coding the clip; a re-coded 3GP has "ftyp3gp" at offset 4 and must be smaller
    // at the 20000 bit rate.
    assertEquals(new Dimension(176, 144), conv.getResolution(clip, "video/3gpp"));
    conv.setTranscodingType(RMSCConstants.IMAGE_EXTRACTION);
    conv.setResolution(new Dimension(88, 72));
    BufferedImage frame = image(conv.convert(clip, "video/3gpp", "image/gif"));
    assertEquals(88, frame.getWidth());
    assertEquals(72, frame.getHeight());
    conv.setTranscodingType(RMSCConstants.AUDIO_EXTRACTION);
    assertEquals("#!AMR\n", new String(conv.convert(clip, "video/3gpp", "audio/amr"), 0, 6));
    conv.setTranscodingType(RMSCConstants.VIDEO_TRANSFORM);
    conv.setBitRate("20000");
    byte[] low = conv.convert(clip, "video/3gpp", "video/3gpp");
    assertEquals("ftyp3gp", new String(low, 4, 7));
    assertTrue(low.length < clip.length);
  }

  @Test
  public void commandLinesQueryAndTranscode() throws Exception {
    File gif = dir.resolve("cli" + System.nanoTime() + ".gif").toFile();
    ImageIO.write(image(png(90, 70)), "gif", gif);
    // The handlers write into the working directory as the input file name plus "_trans." and the
    // target extension, so both outputs are deleted in finally.
    File out = new File(gif.getName() + "_trans.jpeg");
    File png = new File(gif.getPath() + ".png"), wbmp = new File(png.getName() + "_trans.wbmp");
    Files.write(png.toPath(), png(90, 70));
    PrintStream stdout = System.out;
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    // Output is captured to check the query's printed size and the usage text, and restored before
    // those checks so failures print normally.
    System.setOut(new PrintStream(text));
    try {
      RMSCRequestHandler.main(new String[] {"query", "image", gif.getPath(), "gif"});
      PooledRMSCRequestHandler.main(new String[] {"transcode", "image", gif.getPath(), "gif", "jpeg", "30", "20"});
      // Too few arguments are expected to print a usage message rather than throw.
      RMSCRequestHandler.main(new String[] {"transcode", "image", gif.getPath()});
      BufferedImage jpeg = ImageIO.read(out);
      assertEquals(30, jpeg.getWidth());
      assertEquals(20, jpeg.getHeight());
      RMSCRequestHandler.main(new String[] {"transcode", "image", png.getPath(), "png", "wbmp", "50", "40"});
      byte[] head = Files.readAllBytes(wbmp.toPath());
      // Type 0, header 0, then width 50 and height 40 each as one byte, since values under 128
      // need only one digit.
      assertArrayEquals(new byte[] {0, 0, 50, 40}, java.util.Arrays.copyOf(head, 4));
    } finally {
      System.setOut(stdout);
      out.delete();
      wbmp.delete();
    }
    assertTrue(text.toString(), text.toString().contains("90.0 x 70.0 pixels"));
    assertTrue(text.toString().contains("Usage:"));
  }

  /** The server's reply to a request the handler builds, read by neither reader yet. */
  static byte[] reply(byte[] data) throws Exception {
    // The override keeps the XML request and returns null instead of sending it; the body is then
    // posted by hand so the raw reply can be handed to both readers. ISO-8859-1 maps each byte to
    // one char, so the image bytes pass through the string unchanged.
    StringBuffer[] req = new StringBuffer[1];
    new RMSCRequestHandler() {
      protected RMSCResponseReader sendRequest(StringBuffer xml) {
        req[0] = xml;
        return null;
      }
    }.query("ImageXc", "gif", new String(data, "ISO-8859-1"));
    HttpClient client = HttpClientFactory.newHttpClient(RMSCProperties.getURL());
    client.doPOST("text/xml", req[0].toString().getBytes());
    return client.getResponse();
  }

  @Test
  public void bothReadersReadTheSameRepliesAndFailOnErrorStatus() throws Exception {
    byte[] ok = reply(png(33, 22));
    RMSCResponseReader s = new RMSCStringResponseReader(new ByteArrayInputStream(ok));
    RMSCResponseReader x = new RMSCXmlResponseReader(new ByteArrayInputStream(ok));
    assertEquals(new Dimension(33, 22), s.getImageResolution());
    assertEquals(s.getImageResolution(), x.getImageResolution());
    assertEquals(s.getFormatCodec("Image"), x.getFormatCodec("Image"));
    assertEquals(s.getColorScheme(), x.getColorScheme());

    // The first bad reply is the server's answer to garbage, the second an error reply written
    // out; even i feeds bad[i / 2] to the string reader, odd i to the XML reader.
    byte[][] bad = { reply("garbage".getBytes()), ("<XMLResult><RequestResultMessage Status=\"Error\">"
        + "cannot decode image</RequestResultMessage></XMLResult>").getBytes() };
    for (int i = 0; i < 4; i++) {
      try {
        if (i % 2 == 0)
          new RMSCStringResponseReader(new ByteArrayInputStream(bad[i / 2]));
        else
          new RMSCXmlResponseReader(new ByteArrayInputStream(bad[i / 2]));
        fail("no failure status");
      } catch (RMSCException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith("TRANSACTION FAILURE")
            && e.getMessage().contains("cannot decode image"));
      }
    }
  }

  @Test
  public void nonOkAnswerIsAConnectionFailure() {
    try {
      // A format of "<" is expected to make the server answer HTTP 400, which the handler must
      // report as a connection failure.
      new RMSCRequestHandler().query("ImageXc", "<", "x");
      fail("no failure");
    } catch (RMSCException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("CONNECTION FAILURE")
          && e.getMessage().contains("HTTP Status:400"));
    }
  }
}
