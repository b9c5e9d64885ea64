package com.caltarex.converter.net.jmge.gif;

public class IndexGif89Frame extends Gif89Frame {

	/**
	 * Constructor for IndexGifFrame.
	 *
	 * @param width  the width of the image
	 * @param height the height of the image
	 * @param pixels a one dimensional array of width * height bytes representing the image data of this frame
	 */
	public IndexGif89Frame(int width, int height, byte[] pixels) {
		this.theWidth = width;
		this.theHeight = height;
		// Exactly width * height bytes are copied; a shorter pixels array throws, and any extra
		// trailing bytes are ignored.
		ciPixels = new byte[this.theWidth * this.theHeight];
		System.arraycopy(pixels, 0, ciPixels, 0, ciPixels.length);
	}

	@Override
	Object getPixelSource() {
		return ciPixels;
	}
}
