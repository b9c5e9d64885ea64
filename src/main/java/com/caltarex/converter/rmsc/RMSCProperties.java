package com.caltarex.converter.rmsc;

import com.caltarex.converter.util.Debug;
import com.caltarex.converter.util.PropertiesBundle;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class to look up information about the RMSC server
 * 
 * 
 */
class RMSCProperties implements RMSCConstants
{
	/**
	 * Loaded once when the class initialises, from the bundle named rmsc_settings.
	 */
	public static final PropertiesBundle RMSC_PROP = new PropertiesBundle("rmsc_settings");
	/**
	 * Must be declared before RMSC_RESPONSE_READER. Static fields initialise in source order, and
	 * getRMSCResponseReader logs with THIS_OBJ and reads RMSC_PROP.
	 */
	public static final RMSCProperties THIS_OBJ    = new RMSCProperties();
	
	// RMSC properties to be looked into:
	public static final String RMSC_URL                  = "rmsc-url";
	public static final String RMSC_IMAGE_FORMATS        = "image-formats";
	public static final String RMSC_AUDIO_FORMATS        = "audio-formats";
	public static final String RMSC_VIDEO_FORMATS        = "video-formats";
	/**
	 * Suffixes added to an RMSC format name, for example "gif-colorscheme" and
	 * "gif-transformations".
	 */
	public static final String RMSC_IMAGE_COLOR_SCHEME   = "-colorscheme";
	public static final String RMSC_TRANSFORMATIONS      = "-transformations";
	public static final String RMSC_CONNECTION_POOL_SIZE = "pool-size";
	public static final String RESPONSE_READER = "response-reader";
	/**
	 * Built once during class initialisation, so one reader instance is shared by all callers.
	 */
	public static final RMSCResponseReader RMSC_RESPONSE_READER = getRMSCResponseReader();
	public static final String SOURCE_ENCODING = "source-encoding";
	public static final String TARGET_ENCODING = "target-encoding";

	/**
	 * Return the url string of the RMSC server
	 */
	public static String getURL()
	{
		return getValue(RMSC_URL);
	}
	

	/**
	 * This method will return all the possible formats
	 * to which a given input format can be transformed to,
	 * as listed in the RMSC configuration file.
	 * @param format The particular format for which all the
	 * possible formats are required
	 * @return Vector containing all the formats to which the
	 * given format can be transformed to
	 */
	public static Vector getSupportedTransformations(String format)
	{
		// Get the RMSC name for the given format
		String rmscFormat = getRMSCFormat(format);
		if(Debug.isDebugEnabled())
    		Debug.println(Debug.DEBUG,RMSCProperties.THIS_OBJ,"Getting the available transformations for "+rmscFormat);
		// If the format has no RMSC name, the key becomes "null-transformations".
		return getCSVAsVector(rmscFormat+RMSC_TRANSFORMATIONS);
	}

	/**
	 * Creates Vector object of the image formats supported
	 * and initialises it with given objects
	 * @return the formats in <code>Vector</code> form.
	 */
	public static Vector getSupportedImageFormats()
	{
		return getCSVAsVector(RMSC_IMAGE_FORMATS);
	}

	/**
	 * Creates Vector object of the audio formats supported
	 * and initialises it with given objects
	 * @return the formats in <code>Vector</code> form.
	 */
	public static Vector getSupportedAudioFormats()
	{
		return getCSVAsVector(RMSC_AUDIO_FORMATS);
	}

	/**
	 * Creates Vector object of the video formats supported
	 * and initialises it with given objects
	 * @return the formats in <code>Vector</code> form.
	 */
	public static Vector getSupportedVideoFormats()
	{
		return getCSVAsVector(RMSC_VIDEO_FORMATS);
	}

	/**
	 * Helper method to convert CSV value into a vector
	 */
	public static Vector getCSVAsVector(String lookup)
	{
		// Returns null when the key is missing. Tokens are not trimmed and empty ones are dropped:
		// "a, b,,c" gives "a", " b", "c".
		String itemList = getValue(lookup);
		if (itemList != null)
		{
			StringTokenizer tokens = new StringTokenizer(itemList, ",");
			int count = tokens.countTokens();
			Vector result = new Vector(count);
			for (int i = 0; i < count; i++)
				result.addElement(tokens.nextToken());
			return result;
		}
		return null;

	}

	/**
	 * This method gets you the list of all the
	 * color schemes supported by the passed format
	 * @param format The format for which all the possible color
	 * schemes needs to be looked up.
	 * @return A vector containing all the possible colour schemes.
	 */
	public static Vector getSupportedColorScheme(String format)
	{
		return getCSVAsVector(format + RMSC_IMAGE_COLOR_SCHEME);
	}

	/**
	 * Tells whether a particular transformation operation can
	 * be carried out by the RMSC server. This
	 * method will use the RMSCProperties to get the answer.
	 * @param from This constant represents the media format of the
	 * source content
	 * @param to This constant represents the domain in which the result
	 * of the above input content transformation is needed
	 *
	 * @return boolean representing whether the RMSC server can carry out
	 * the required transformation
	 */
	public static boolean isConversionSupported(String from, String to)
	{
		// from is mapped to its RMSC name inside getSupportedTransformations.
		Vector transformations = getSupportedTransformations(from);
		boolean supported = false;
		if (transformations != null)
		{
			Enumeration supportedTransformations = transformations.elements();
			while (supportedTransformations.hasMoreElements())
			{
				String currValue = (String) supportedTransformations.nextElement();
				// A case-sensitive suffix match. An entry "image/gif" accepts to = "gif" and also
				// to = "image/gif".
				if (currValue.endsWith(to))
				{
					supported = true;
					break;
				}
			}
		}
		if (supported){
		    	if(Debug.isDebugEnabled())
		    	    Debug.println(Debug.DEBUG, THIS_OBJ, "Conversion "+from+" --> "+to+" supported");
		}
		else{
		    	if(Debug.isDebugEnabled())
		    	    Debug.println(Debug.DEBUG, THIS_OBJ, "Conversion "+from+" --> "+to+" not supported");
		}
		return supported;
	}

	/**
	 * Helper method to get value
	 */
	public static String getValue(String lookup)
	{
		String result = null;
		try
		{
			// A missing key yields null instead of an exception.
			result = RMSC_PROP.getString(lookup);
		}
		catch (MissingResourceException ex)
		{
		}
		return result;
	}

	/**
	 * Helper method to get the pool size.
	 * @return int - containg the pool size
	 */
	public static int getConnectionPoolSize()
	{
		String size = getValue(RMSC_CONNECTION_POOL_SIZE);
		// Throws NumberFormatException when pool-size is missing or not an integer.
		return Integer.parseInt(size);
	}
	
	/**
	 * Helper method that gives us the
	 * RMSC name for the format.
	 * @param compactForm The domain along with the format for which the
	 * RMSC name is needed
	 * @return The RMSC name for the input format.
	 */
	public static String getRMSCFormat(String compactForm)
	{
		// Lower-cases the input first, so "Image/GIF" and "image/gif" share one key.
		return getValue(compactForm.toLowerCase()+RMSC_NAME);
	}
	
	
	/**
	 * This method returns the implementation of the RMSCResponseReader.
	 * If none could be found, then it will return the RMSCStringResponseReader.
	 * @return RMSCResponseReader - The instance
	 */
	public static RMSCResponseReader getRMSCResponseReader()
	{
		// Load the class with the name defined in the properties
		String responseReaderName = getValue(RESPONSE_READER);
		RMSCResponseReader responseReader = null;
		
		try
		{
			// The named class needs a public no-argument constructor and must implement
			// RMSCResponseReader. A missing property, an unknown class or a wrong type all lead to
			// the catch below.
			responseReader = (RMSCResponseReader)Class.forName(responseReaderName).newInstance();
			if(Debug.isDebugEnabled())
				Debug.println(Debug.DEBUG,THIS_OBJ, "Using "+responseReaderName+" for parsing the RMSC Response");
		}
		catch(Exception ex)
		{
			if(Debug.isErrorEnabled())
			{
				Debug.println(Debug.ERROR, THIS_OBJ, "Implementation not found for RMSCResponseReader in the "+
						"rmsc_settings.properties");
				Debug.println(Debug.ERROR, THIS_OBJ, "Using default String parser for RMSCResponseReader ");
			}
			// Default reader used whenever the configured one cannot be created.
			responseReader = new RMSCStringResponseReader();
		}
		return responseReader;
	}
	
	public static String getSourceEncoding()
	{
		return getValue(SOURCE_ENCODING);
	}
	
	/**
	 * Returns null when target-encoding is not configured.
	 */
	public static String getTargetEncoding()
	{
		return getValue(TARGET_ENCODING);
	}
}
