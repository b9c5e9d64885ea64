package com.caltarex.converter.net.jmge.gif;

/**
 * One image of a GIF89a stream: its size and its colour-table indices, one byte a pixel.
 */
public abstract class Gif89Frame {

	protected int theWidth;
	protected int theHeight;
	protected byte[] ciPixels;

	boolean interlaced;

	abstract Object getPixelSource();

	public void setInterlaced(boolean interlaced) {
		this.interlaced = interlaced;
	}
}
