/*
 * Converts audio content between formats by sending it to the RMSC server through request handlers
 * borrowed from a connection pool that is built once per instance. The byte-array convert checks
 * the configured transformation list and maps both format names to RMSC names. It then borrows a
 * handler, lets an AudioProfile of the target name supply the audio parameters, and hands the
 * handler back before decoding the reply. The file-based convert reads the whole source file,
 * delegates to the byte-array convert and writes any result to the destination. The format and
 * transformation lists come straight from RMSCProperties.
 */
package com.caltarex.converter.rmsc;

import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.Coder;

import com.caltarex.converter.interfaces.AudioConverterItf;
import com.caltarex.converter.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An {@link com.caltarex.converter.interfaces.AudioConverterItf AudioConverterItf}
 * implementation that uses the RMSC server for audio related
 * transformations.
 */
public class RMSCAudioConverterImpl implements AudioConverterItf
{

	/**
	 * Stays null when the pool cannot be built; each byte-array convert then fails inside its try
	 * block, the exception is caught, and null is returned.
	 */
	private RMSCConnectionPool  connPool         = null;
	/**
	 * Zero unless setMaxSize was called; copied onto the borrowed handler on every byte-array
	 * convert.
	 */
	private int				    maxSize			 = 0;
	private String 				mode             = "Mono";
	private String 				bitRate          = "4750";
	private String 				samplingResolution = "8";
	private String 				frameSampling = "8000";

	/**
	 * Constructor.
	 */
	public RMSCAudioConverterImpl()
	{
		// Initialise this object with a pool
		// of connections to the RMSC server.
		// Get the pool size from the configuration file
		try
		{
			connPool             = new RMSCConnectionPool();
		}  
		catch (Exception ex)
		{
			if(Debug.isErrorEnabled())
				Debug.println(Debug.ERROR, this,"Problem in creating RMSC Connection pool "+ex.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#convert(byte[], java.lang.String, java.lang.String)
	 */
	public byte[] convert(byte[] content,String from,String to){
		String media_stream = null;
		// Support is decided from the source format's "<RMSC name>-transformations" list, where an
		// entry matches when it ends with to, so to "amr" matches an entry "audio-amr";
		// unsupported pairs never reach the server and give null.
		if(RMSCProperties.isConversionSupported(from,to))
		{
		    if(Debug.isDebugEnabled())
            	    Debug.println(Debug.DEBUG, this, "Conversion from "+from+" to "+to+" supported ");
		    // When no RMSC name is known for a format, the given name is sent as it is.
		    String rmscFormatName1 = AudioProfile.getRMSCFormat(from);
		    if(rmscFormatName1 == null)
		    {
		    	rmscFormatName1 = from;
		    }
		    if(Debug.isDebugEnabled())
        	    Debug.println(Debug.DEBUG, this, "RMSC format name for "+from+" is "+rmscFormatName1);
		    String rmscFormatName2 = AudioProfile.getRMSCFormat(to);
		    if(rmscFormatName2 == null)
		    {
		    	rmscFormatName2 = to;
		    }
		    if(Debug.isDebugEnabled())
        	    Debug.println(Debug.DEBUG, this, "RMSC format name for "+to+" is "+rmscFormatName2);
		    PooledRMSCRequestHandler rmscReq = null;
		    try
		    {
		    	if(Debug.isDebugEnabled())
            	    Debug.println(Debug.DEBUG, this, "POOL Status before acquire "+connPool.toString());
		    	rmscReq = connPool.acquire();
		    	
		    	rmscReq.setInputFormat(rmscFormatName1);
		    	rmscReq.setOutputFormat(rmscFormatName2);
		    	rmscReq.setMaxSize(maxSize);
			    // The bit rate, mode, frame sampling and sampling resolution sent to the server
			    // all come from the profile of the target RMSC name.
			    AudioProfile currentProfile = new AudioProfile(rmscFormatName2);
		    	media_stream = rmscReq.transformAudio(
		    	        currentProfile.getBitRate(),
		    	        currentProfile.getMode(),
		    	        currentProfile.getFrameSampling(),
		    	        currentProfile.getSamplingResolution(),
		    	        Charset.makeString(content, 0, content.length));
		    }
		    catch(RMSCException rex)
		    {
		    	// A Connection error or some other
				// error occurred. Exit with null.
		    	if(Debug.isErrorEnabled())
					 Debug.println(Debug.ERROR, this,rex.getMessage());
		    }
		    catch(Exception ex)
		    {
		    	if(Debug.isErrorEnabled())
					 Debug.println(Debug.ERROR, this,ex.getMessage());
		    }
		    // Runs after either catch, so a handler acquired before a failure still goes back to
		    // the pool; release skips a null handler when acquire itself failed.
		    if(connPool != null)
		    	connPool.release(rmscReq);
		}
		if(media_stream != null)
		{
			// A target encoding of Base64, in any letter case, means the reply is decoded with
			// Coder.uudecodeInBytes; otherwise its characters are turned back into bytes with
			// Charset.makeBytes.
			if(RMSCProperties.getTargetEncoding().equalsIgnoreCase("Base64"))
			{
				// Decode the string into bytes
				return Coder.uudecodeInBytes(media_stream);
			}
			return Charset.makeBytes(media_stream);	
		}
		// Null stands for an unsupported conversion, a caught error and an empty reply alike.
		return null;	
	}

	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#convert(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public Object convert(String srcFile, String destFile, String from, String to)
	{
		byte[] convertedByte = null;
		try
        {

        	File inputFile = new File(srcFile);
        	
        	// The whole file goes into one array sized from its length before anything is
        	// converted.
        	byte[] fileBytes = new byte[(int)inputFile.length()];
        	BufferedInputStream readBuffer = new BufferedInputStream(new FileInputStream(inputFile));
        	readBuffer.read(fileBytes);
        	
        	// Conversion runs while the input stream is still open; an IOException from reading,
        	// writing or closing jumps to the catch.
        	convertedByte = convert(fileBytes,from,to);
        	readBuffer.close();
        	
        	// The destination is opened after conversion, and only when it returned data.
        	if(convertedByte == null)
        		return null;
        	BufferedOutputStream writeBuffer = new BufferedOutputStream(new FileOutputStream(new File(destFile)));
        	writeBuffer.write(convertedByte);
        	
        	writeBuffer.close();
        	
        }
        catch(IOException ex)
        {
            // I/O errors are only printed, and the caller gets null.
            ex.printStackTrace();
            convertedByte = null;
        }			
		return convertedByte;
	}




	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setMaxSize(int)
	 */
	public void setMaxSize(int length)
	{
		// Takes effect on the next byte-array convert, which passes it to the borrowed handler.
		this.maxSize = length;
	}
	
	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setBitrate(java.lang.String)
	 */
	public void setBitrate(String bitrate)
	{
		this.bitRate = bitrate;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setFrameSampling(java.lang.String)
	 */
	public void setFrameSampling(String frameSampling)
	{
		this.frameSampling = frameSampling;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setMode(java.lang.String)
	 */
	public void setMode(String mode)
	{
	}

	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#setSamplingResolution(java.lang.String)
	 */
	public void setSamplingResolution(String resolution)
	{
		this.samplingResolution = resolution;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#getSupportedFormats()
	 */
	public Vector getSupportedFormats()
	{
		// The list comes from the RMSC configuration and is null when its key is missing.
		return RMSCProperties.getSupportedAudioFormats();
	}
	
	/* (non-Javadoc)
	 * @see com.caltarex.converter.interfaces.AudioConverterItf#getSupportedTransformation(java.lang.String)
	 */
	public Vector getSupportedTransformation(String format)
	{
		return RMSCProperties.getSupportedTransformations(format);
	}
}
