package com.caltarex.converter.rmsc;

/**
 * Constants required by the RMSC classes
 * 
 */
interface RMSCConstants
{
	// Session modes
	String SESSIONMODE_TRANSCODE 				= "Transcode";
	/**
	 * Interface fields are implicitly public static final. RMSCProperties implements this
	 * interface and uses them unqualified.
	 */
	String SESSIONMODE_STREAM   				= "Stream";
	String SESSIONMODE_TRANSCODE_AND_STREAM 	= "TranscodeAndStream";
	String SESSIONMODE_TRANSCODE_AND_PUBLISH 	= "TranscodeAndPublish";	
	String SESSIONMODE_PUBLISH	      			= "Publish";
	String SESSIONMODE_QUERY		            = "Query";
	String SESSIONMODE_ERROR		            = "Error";

	// Session type (Video Stream = live video)
	String SESSIONTYPE_IMAGE = "ImageXc";
	/**
	 * Used as the session type when asking the server for an image resolution.
	 */
	String SESSIONTYPE_AUDIO = "AudioXc";
	String SESSIONTYPE_VIDEO = "VideoXc";
	String SESSIONTYPE_VIDEOSTREAM = "VideoStream";

	// Encoding
	String ENCODING_BASE64 = "Base64";
	/**
	 * Target encoding is compared with the literal "Base64" ignoring case, so it matches this
	 * value in any spelling.
	 */
	String ENCODING_BINARY = "Binary";
	
	// Image Formats
	String IMAGE_FORMAT_JPEG = "jpeg";
	String IMAGE_FORMAT_JPG = "jpg";
	String IMAGE_FORMAT_PNG = "png";
	String IMAGE_FORMAT_GIF = "gif";
	String IMAGE_FORMAT_BMP = "bmp";
	String IMAGE_FORMAT_WBMP = "wbmp";
	String IMAGE_FORMAT_TIFF = "tiff";
	String IMAGE_FORMAT_PBM  = "pbm";
	String IMAGE_FORMAT_SIS  = "sis";
	
	// Image supported file list
	public static final String[] IMAGE_FORMATS = { 
		IMAGE_FORMAT_GIF,
		IMAGE_FORMAT_BMP,
		IMAGE_FORMAT_WBMP,
		IMAGE_FORMAT_JPEG,
		IMAGE_FORMAT_JPG,
		IMAGE_FORMAT_TIFF,
		IMAGE_FORMAT_PBM,
		IMAGE_FORMAT_SIS};

	// Image colour scheme
	String IMAGE_COLORSCHEME_TRUE32BIT =      "true32Bit";
	String IMAGE_COLORSCHEME_TRUE32BITGR =    "true32BitGr";
	String IMAGE_COLORSCHEME_TRUE24BIT =      "true24Bit";
	String IMAGE_COLORSCHEME_TRUE24BITGR =    "true24BitGr";
	String IMAGE_COLORSCHEME_TRUE16BIT =      "true16Bit";
	String IMAGE_COLORSCHEME_TRUE16BITGR =    "true16BitGr";
	String IMAGE_COLORSCHEME_TRUE12BIT =      "true12Bit";
	String IMAGE_COLORSCHEME_TRUE12BITGR =    "true12BitGr";
	/**
	 * Default colour scheme of RMSCImageConverterImpl before any convert call.
	 */
	String IMAGE_COLORSCHEME_PALETTE256CO =   "palette256Co";
	String IMAGE_COLORSCHEME_PALETTE256GR =   "palette256Gr";
	String IMAGE_COLORSCHEME_PALETTE32CO =    "palette32Co";
	String IMAGE_COLORSCHEME_PALETTE32GR =    "palette32Gr";
	String IMAGE_COLORSCHEME_PALETTE16CO =    "palette16Co";
	String IMAGE_COLORSCHEME_PALETTE16GR =    "palette16Gr";
	String IMAGE_COLORSCHEME_PALETTE4CO =     "palette4Co";
	String IMAGE_COLORSCHEME_PALETTE4GR =     "palette4Gr";
	/**
	 * Chosen by setBwColor(true) in RMSCImageConverterImpl.
	 */
	String IMAGE_COLORSCHEME_PALETTE1BIT = "palette1Bit";
	
	/**
	 * Key suffix for format names: getRMSCFormat("Image/GIF") looks up "image/gif-rmscname".
	 */
	String RMSC_NAME = "-rmscname";
	
	// Rotation option
	String IMAGE_ROTATION_0 =   "0";
	String IMAGE_ROTATION_90 =  "90";
	String IMAGE_ROTATION_180 = "180";
	String IMAGE_ROTATION_270 = "270";
	
	// Mirror option
	String IMAGE_MIRROR_NONE =    "None";
	String IMAGE_MIRROR_LEFTRIGHT = "LeftRight";
	String IMAGE_MIRROR_UPDOWN =    "UpDown";
	String IMAGE_MIRROR_LEFTUP =  "LeftUp";
	
	// Audio mode
	String AUDIO_MODE_MONO 		   		= "Mono";
	String AUDIO_MODE_STEREO   		   	= "Stereo";
	String AUDIO_MODE_INTENSITYSTEREO	= "IntensityStereo";
	String AUDIO_MODE_DUALMONO 			= "DualMono";
	
	// Audio Frame sampling
	String AUDIO_FRAMESAMPLING_8000	= "8000";
	String AUDIO_FRAMESAMPLING_16000= "16000";
	String AUDIO_FRAMESAMPLING_24000= "24000";
	String AUDIO_FRAMESAMPLING_32000= "32000";
	String AUDIO_FRAMESAMPLING_40000= "40000";
	String AUDIO_FRAMESAMPLING_48000= "48000";

	// Sampling Resolution
	String AUDIO_SAMPLINGRESOLUTION_8 	= "8";
	String AUDIO_SAMPLINGRESOLUTION_16	= "16";
	
	/**
	 * Content type string for XML payloads.
	 */
	String XML_CONTENT_TYPE = "text/xml";

	// Constants for the input type of the file that needs to
	// be fed through the RMSC. Getting the type of operation
	// gives the tool a hint on what to do with the inputs.

	int IMAGE_EXTRACTION = 1;
	int AUDIO_EXTRACTION = 2;
	int VIDEO_TRANSFORM = 3;
}
