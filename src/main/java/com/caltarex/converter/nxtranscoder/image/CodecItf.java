/*
 * Contract for an image codec that decodes from a file name or bytes, transforms a decoded image,
 * and encodes it to a file or bytes.
 */
package com.caltarex.converter.nxtranscoder.image;

import java.awt.image.BufferedImage;

public interface CodecItf {

	public BufferedImage load(String fileName);

	public BufferedImage load(byte[] bytes);

	public BufferedImage convertBytes(BufferedImage image);

	public void saveBufferedImage(BufferedImage image, String fileName);

	public byte[] saveBufferedImage(BufferedImage image);
}
