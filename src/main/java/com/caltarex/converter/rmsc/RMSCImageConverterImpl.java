package com.caltarex.converter.rmsc;

import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.Coder;

import com.caltarex.converter.interfaces.ImageConverterItf;
import com.caltarex.converter.util.Debug;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An {@link com.caltarex.converter.interfaces.ImageConverterItf ImageConverterItf}
 * implementation that uses the RMSC server for image related
 * transformations.
 */
public class RMSCImageConverterImpl implements ImageConverterItf
{
	/**
	 * Height and width are sent to the server as strings. Both stay "0" until a size is set.
	 */
	private String imageHeight = "0";
	private String  imageWidth = "0";
	/**
	 * Set and cleared by setBwColor.
	 */
	private boolean bw  = false;
	/**
	 * When bw is false, convert replaces this with the value from setColorDepth, or when none was
	 * set with the first configured scheme for the target format.
	 */
	private String colorScheme = RMSCConstants.IMAGE_COLORSCHEME_PALETTE256CO;
	private String colorDepth = null;
	/**
	 * Copied into each request handler before transformImage.
	 */
	private int    maxSize = 0;

	/**
	 * Constructor.
	 */
	public RMSCImageConverterImpl()
	{
	}

	/**
	 * Returns all the formats supported by this
	 * tool, as listed in the RMSC configuration.
	 * @return the <code>Vector</code> of supported formats.
	 */
	public Vector getSupportedFormats()
	{
		return RMSCProperties.getSupportedImageFormats();
	}

	/**
	 * Using this method, one can get all the possible
	 * transformations supported by this handler for a
	 * particular format.
	 * @param inputFormat The format for which the
	 * list of possible transformations needs to be fetched
	 * @return the <code>Vector</code> of supported transformations
	 */
	public Vector getSupportedTransformation(String inputFormat)
	{
		return RMSCProperties.getSupportedTransformations(inputFormat);
	}

	/**
	 * Given the bytes of the image, this method constructs and returns
	 * its resolution. The java.awt.Dimension class is used to return the value.
	 * @param inputStream The bytes of the content whose resolution is required
	 * @param format The content-type of the inputStream
	 * @return The resolution if the request succeeded. Otherwise null is returned.
	 */
	public Dimension getResolution(byte[] inputStream, String format)
	{
		// Input and output use the same RMSC name because only the resolution is queried. The name
		// is null if the format has no mapping.
		String rmscFormat = RMSCProperties.getRMSCFormat(format);
		RMSCRequestHandler helper =
			new RMSCRequestHandler(rmscFormat, rmscFormat);
		try
		{
			return helper.getImageResolution(Charset.makeString(inputStream, 0, inputStream.length), RMSCConstants.SESSIONTYPE_IMAGE);
		}
		catch (RMSCException rex)
		{
			if(Debug.isErrorEnabled())
				Debug.println(Debug.ERROR, this,rex.getMessage());
		}
		// Something must have gone wrong while accessing the RMSC server
		return null;
	}

	/**
	 * Given an image file, the resolution of the file can be obtained
	 * by using this method.
	 * @param inFile The image file whose resolution needs to be returned
	 * @param format The format of the file to be passed to RMSC.
	 * @return Dimension An instance holding the resolution values.
	 */
	public Dimension getResolution(File inFile, String format)
	{
		Dimension currDim = null;
		try
		{
			// Reads the whole file into memory. The resolution is requested before the stream is
			// closed.
			byte[] inputBytes = new byte[(int) inFile.length()];
			BufferedInputStream readBuffer =
				new BufferedInputStream(new FileInputStream(inFile));
			readBuffer.read(inputBytes);
			currDim = getResolution(inputBytes, format);
			readBuffer.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return currDim;
	}

	public void setResolution(Dimension dim)
	{
		// getHeight returns a double, so a height of 120 is stored as "120.0". setSquareSize
		// stores "120".
		imageHeight = String.valueOf(dim.getHeight());
		imageWidth = String.valueOf(dim.getWidth());
	}
	
	/**
	 * Given an image file, the size of the file can be obtained
	 * by using this method.
	 * @param inFile The image file whose size needs to be returned
	 * @param format The format of the file to be passed to RMSC.
	 * @return Dimension An instance holding the size values.
	 */
	public com.caltarex.converter.bean.Dimension getSize(File inFile, String format)
	{
		Dimension currDim = null;
		com.caltarex.converter.bean.Dimension toReturn= null;
		currDim = getResolution(inFile,format);
		if(currDim != null)
			toReturn = new com.caltarex.converter.bean.Dimension((int)currDim.getWidth(), (int)currDim.getHeight());
		return toReturn;
	}

	/**
	 * Given the bytes of the image, this method constructs and returns
	 * its size. The {@link com.caltarex.converter.bean.Dimension Dimension} class is used to return the value.	 
	 */
	public com.caltarex.converter.bean.Dimension getSize(byte[] inputStream, String format)
	{
		Dimension currDim = null;
		com.caltarex.converter.bean.Dimension toReturn= null;
		currDim = getResolution(inputStream,format);
		if(currDim != null)
			toReturn = new com.caltarex.converter.bean.Dimension((int)currDim.getWidth(), (int)currDim.getHeight());
		return toReturn;
	}

	public void setSize(com.caltarex.converter.bean.Dimension dim)
	{
		// Converts the bean into java.awt.Dimension so setResolution can store both values.
		setResolution(new Dimension(dim.getWidth(), dim.getHeight()));
	}

	/**
	 * If you just give one dimension, then the other one is assumed to be the same
	 */
	public void setSquareSize(int dim)
	{
		// Width and height get the same value, for example 64 gives "64" for both.
		imageWidth = String.valueOf(dim);
		imageHeight = String.valueOf(dim);		
	}
	
	public void setBwColor(boolean value)
	{
		if (value)
		{
			colorScheme = RMSCConstants.IMAGE_COLORSCHEME_PALETTE1BIT;
		}
		bw = value;
	}

	public void setColorDepth(String value)
	{
		colorScheme = value;
		colorDepth = value;
	}

	public void setMaxSize(int length)
	{
		this.maxSize = length;
	}

	/**
	 * Converts the source image from its current format
	 * to the specified target format.
	 *
	 * @param content The bytes of the resource that needs to undergo transformation.
	 * @param from The compact form of the format in which the input
	 * resource is currently in. This is usually the string corresponding to the
	 * mime type of the resource.
	 * @param to The compact form of the format to which the input
	 * resource should be transformed. This is usually the string corresponding to
	 * the mime type of the target resource.
	 * @return byte[] The array of bytes containing the transformed
	 * resource. If there is any error or the desired transformation is not supported,
	 * then the return value is null.
	 */
	public byte[] convert(byte[] content, String from, String to)
	{
		String encoded = null;
		if (RMSCProperties.isConversionSupported(from, to))
		{
		    if(Debug.isDebugEnabled())
            	    Debug.println(Debug.DEBUG, this, "Conversion from "+from+" to "+to+" supported ");
		    String rmscFormatName1 = RMSCProperties.getRMSCFormat(from);
		    String rmscFormatName2 = RMSCProperties.getRMSCFormat(to);
		    
		    // Create the RMSCrequesthandler using the RMSC names
		    RMSCRequestHandler rmscReq =
			            new RMSCRequestHandler(rmscFormatName1, rmscFormatName2);
			// Check whether supported colour code is set
			// If BW flag is set, choose the colour code to use
			if (!bw)
			{
				// Get the default colour code for this format
				Vector colorScheme =
					RMSCProperties.getSupportedColorScheme(rmscFormatName2);
				// The first entry of the "<target RMSC name>-colorscheme" list is the default
				// scheme. It applies when neither black and white nor a colour depth was requested.
				this.colorScheme = colorDepth != null ? colorDepth : (String) colorScheme.elementAt(0);
			}
			try
			{
				rmscReq.setMaxSize(maxSize);
				encoded =
					rmscReq.transformImage(
						imageHeight,
						imageWidth,
						colorScheme,
						Charset.makeString(content, 0, content.length));
				// A null from the server ends the conversion with null, before any decoding.
				if (encoded == null)
					return null;
			}
			catch (RMSCException rex)
			{
				if(Debug.isErrorEnabled())
					 Debug.println(Debug.ERROR, this,rex.getMessage());
				return null;
			}
		}
		else
		{
			return null;
		}
		
		// "Base64" in any case is decoded with Coder; any other setting is converted character by
		// character.
		if(RMSCProperties.getTargetEncoding().equalsIgnoreCase("Base64"))
		{
			// Decode the string into bytes
			return Coder.uudecodeInBytes(encoded);
		}
		return Charset.makeBytes(encoded);
	}
	

	/**
	 * This method can be used to transform a source file into a destination file
	 *	with a different format using the RMSC server.
	 *
	 * @param srcFile the source file to be converted.
	 * @param destFile the destination file to be converted to.
	 *
	 * @return The bytes written to the destination file, or null if the
	 * 	desired transformation failed or is not supported.
	 */
	public Object convert(
		String srcFile,
		String destFile,
		String from,
		String to)
	{
		byte[] convertedByte = null;
		try
		{
			File inputFile = new File(srcFile);

			// The whole source file is read into one array sized from the file length.
			byte[] fileBytes = new byte[(int) inputFile.length()];
			BufferedInputStream readBuffer =
				new BufferedInputStream(new FileInputStream(inputFile));
			readBuffer.read(fileBytes);

			convertedByte = convert(fileBytes, from, to);
			readBuffer.close();

			// The destination is opened after conversion, and only when it returned data.
			if (convertedByte == null)
				return null;
			BufferedOutputStream writeBuffer =
				new BufferedOutputStream(new FileOutputStream(new File(destFile)));
			writeBuffer.write(convertedByte);

			writeBuffer.close();

		}
		catch (IOException ex)
		{
			// I/O errors are only printed, and the caller gets null.
			ex.printStackTrace();
			convertedByte = null;
		}
		return convertedByte;
	}

}
