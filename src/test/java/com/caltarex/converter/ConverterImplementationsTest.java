/*
 * Checks that ConverterImplementations hands out a converter of each expected class, then sends a
 * PNG through the image converter and reads the JPEG back to see that its size is kept.
 */
package com.caltarex.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltarex.converter.nxtranscoder.audio.AudioConverterImpl;
import com.caltarex.converter.nxtranscoder.image.ImageConverter;
import com.caltarex.converter.packetvideo.VideoStreamingImpl;
import com.caltarex.converter.rmsc.RMSCVideoConverterImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ConverterImplementationsTest {

  @Test
  public void handsOutTheConfiguredConvertersAndTheImageOneConverts() throws Exception {
    assertTrue(ConverterImplementations.getImageConverter() instanceof ImageConverter);
    assertTrue(ConverterImplementations.getAudioConverter() instanceof AudioConverterImpl);
    assertTrue(ConverterImplementations.getVideoConverter() instanceof RMSCVideoConverterImpl);
    assertTrue(ConverterImplementations.getVideoStreamingConverter() instanceof VideoStreamingImpl);

    // A 40x30 RGB image, all black since nothing is drawn, is written as PNG in memory; if the
    // converted bytes are not a readable image, ImageIO.read gives null and the size checks fail
    // with an exception.
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
    byte[] jpeg = ConverterImplementations.getImageConverter().convert(png.toByteArray(), "image/png",
        "image/jpeg");
    BufferedImage back = ImageIO.read(new ByteArrayInputStream(jpeg));
    assertEquals(40, back.getWidth());
    assertEquals(30, back.getHeight());
  }
}
