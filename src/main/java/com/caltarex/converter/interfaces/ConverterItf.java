package com.caltarex.converter.interfaces;

import java.util.Vector;

/**
 * Converter Generic Interface.
 * This Interface defines each Converter methods
 * 
 */
public interface ConverterItf 
{

/**
 * Converts a media file
 * @param buffer
 * @param fromType
 * @param toType
 * @param xsl
 */

	  public Object convert(String buffer,
							String fromType,
							String toType,
							String xsl);


/**
 * Converts a buffer
 * @param buffer
 * @param fromType
 * @param toType
 */

	  public byte[] convert(byte[] buffer, String fromType, String toType);

	  /**
	   * ConverterImplementations hands out one shared instance per type, so setters like this one
	   * change an object that every caller uses.
	   */
	  public void setMaxSize(int maxSize);

/**
 * List Supported format.
 */

      public Vector getSupportedFormats();

/**
 * List Supported transformation.
 */

      public Vector getSupportedTransformation(String format);
}
