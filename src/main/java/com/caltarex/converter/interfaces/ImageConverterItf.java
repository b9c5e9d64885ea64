package com.caltarex.converter.interfaces;

import java.awt.Dimension;
import java.io.File;

/**
 * Image Converter Generic Interface.
 * This Interface defines ImageConverter methods
 * 
 *
 */
public interface ImageConverterItf extends ConverterItf
{
/**
 * get resolution of an image buffer
 * @param byteBuffer the image data
 * @param formatStr the image format
 * @return the size of the image(byteBuffer)
 */

   public Dimension getResolution (byte[] byteBuffer,String formatStr );

/**
 * set the resolution of the converted image
 * 
 * @param resolution desired image resolution
 */

    public void setResolution(Dimension resolution);

/**
 * set the square size of the converted image
 * 
 * @param squareSize
 */

    public void setSquareSize(int squareSize);

/**
 * set color or black and white
 * 
 * @param blackAndWhite
 */

    public void setBwColor(boolean blackAndWhite);

/**
 * set the color depth of the converted image
 * 
 * @param colorDepth
 */
    public void setColorDepth(String colorDepth);

/**
 * get the size of the image (f)
 * @param f the image file
 * @param formatStr the image format
 * @return size of the image
 */
   public com.caltarex.converter.bean.Dimension getSize(File f,String formatStr);

/**
 * get the size of the image(pic)
 * @param pic the image data
 * @param formatStr the image format
 * @return the size of the image
 */
   public com.caltarex.converter.bean.Dimension getSize(byte[] pic,String formatStr);

/**
 * set the size of the converted image 
 * 
 * @param desiredImageSize
 */

    public void setSize(com.caltarex.converter.bean.Dimension desiredImageSize);
}
