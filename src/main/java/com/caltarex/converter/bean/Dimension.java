package com.caltarex.converter.bean;

/**
 * Width and height of an image, as given and returned by the image converters.
 */
public class Dimension
{
  private int width;

  private int height;

  public Dimension(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }
}
