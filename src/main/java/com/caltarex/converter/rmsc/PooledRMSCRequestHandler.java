/*
 * RMSCRequestHandler made poolable through Recyclable. main is a command-line tool that reads a
 * media file into a String. It then either queries the RMSC server and prints the media
 * properties, or sets input and output formats, calls one transform method and writes the result
 * to a file.
 */
package com.caltarex.converter.rmsc;

import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.Recyclable;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PooledRMSCRequestHandler extends RMSCRequestHandler implements RMSCConstants, Recyclable
{
	public PooledRMSCRequestHandler (String host, String port)
	{
		super (host, port);
	}
	
	public PooledRMSCRequestHandler ()
	{
		super ();
	}

	/**
	 * Nothing is reset when the pool takes the handler back, so whatever the superclass holds
	 * carries over to the next borrower.
	 */
	public void recycled ()
	{
	}
	
	/**
	 * Returns true every time, so the pool never discards an instance as unusable.
	 */
	public boolean isValid ()
	{
		return true;
	}
	
	/**
	 * Arguments: args[0] command, args[1] media category, args[2] input file path, args[3] source
	 * format. Later positions depend on the category.
	 */
	public static void main (String[] args)
	{
		// as a backup the BasicHttpClient has been forced.
		System.getProperties().setProperty ("com.caltarex.proxylet.http.HttpClient.class", "alcatel.tess.hometop.gateways.utils.BasicHttpClient");
		try
		{       
			String cmd = args[0];
			String mediaCat = args[1];
			String inFormat = args[3];
			// Defaults to the source format. In query mode it never changes, but no output file is
			// written in that mode.
			String outFormat = inFormat;
			// These defaults survive only in the video branch when the transcoding type is neither
			// 1 nor 3. For example, audio extraction (type 2) sends bit rate "0", frame rate "3"
			// and a 101 x 80 Dimension.
			String imgWidth = "101";
			String imgHeight = "80";
			String bitRate = "4750";			
			String mode = "Mono"; 
		  String sampling = "8000";
		  String sampleSize = "8";  
						
			File inFile = new File (args[2]);
			// The buffer is sized to the whole file; the cast to int assumes the file fits in an
			// int length.
			byte[] fileContent = new byte[(int)(inFile.length())];
			BufferedInputStream byteStream = new BufferedInputStream (new FileInputStream (inFile));
			byteStream.read (fileContent);
			
			// The handler API works on Strings, so the bytes become a String here and are turned
			// back into bytes with Charset.makeBytes before writing.
			String inContent = Charset.makeString (fileContent, 0, fileContent.length);
			String outContent = null;
			
			PooledRMSCRequestHandler reqhnd = new PooledRMSCRequestHandler ();
				
			// Any command other than "query", in any letter case, falls to the transcoding branch.
			if (cmd.equalsIgnoreCase ("Query"))
			{
				RMSCResponseReader resreader = null;
				// An unknown category matches no branch, leaves resreader null and prints nothing.
				if (mediaCat.equalsIgnoreCase ("image"))
				{
					resreader = reqhnd.query ("ImageXc", inFormat, inContent);
					Dimension imgRes = resreader.getImageResolution (); 					
					System.out.println ("\n\n\t|===============================================================|");
					System.out.println ("\t" +'|' + "\tImage Input Format\t\t: " + resreader.getFormatCodec (mediaCat) + "\t\t\t" + '|');
					System.out.println ("\t" +'|' + "\tImage Resolution ( w x h )\t: " + imgRes.getWidth() + " x "+ imgRes.getHeight() + " pixels\t" +'|');
					System.out.println ("\t" +'|' + "\tImage Color Scheme\t\t: " + resreader.getColorScheme() + "\t\t" + '|');
					System.out.println ("\t" +'|' + "\tImage Frame Count\t\t: " + resreader.getFrameCount() + " fps\t\t\t" + '|');
					System.out.println ("\t|===============================================================|\n"); 
				}
				else if (mediaCat.equalsIgnoreCase ("audio"))
				{
					resreader = reqhnd.query ("AudioXc", inFormat, inContent);
					System.out.println ("\n\n\n\t|=======================================================|");
					System.out.println ("\t" +'|' + "\tAudio Input Format\t: " + resreader.getFormatCodec (mediaCat) + "\t\t" + '|');
					System.out.println ("\t" +'|' + "\tAudio Bit Rate\t\t: " + resreader.getAudioBitRate() + " bits/sec\t" + '|');
					System.out.println ("\t" +'|' + "\tAudio Sampling Rate\t: " + resreader.getAudioSamplingRate() + " Hz\t\t" + '|');
					System.out.println ("\t" +'|' + "\tAudio Sample Size\t: " + resreader.getAudioSampleSize() + " bits\t\t" + '|');
					System.out.println ("\t" +'|' + "\tAudio Mode\t\t: " + resreader.getAudioMode() + "\t\t\t" + '|');
					System.out.println ("\t|=======================================================|\n"); 
				}
				else if (mediaCat.equalsIgnoreCase ("video"))
				{
					resreader = reqhnd.query ("VideoXc", inFormat, inContent);
					Dimension imgRes = resreader.getImageResolution (); 
					System.out.println ("\n\n\t|===============================================================|");
					// For video, getFormatCodec is called with "Picture" and "Sound" instead of
					// the category, to read the codec of each track.
					System.out.println ("\t" +'|' + "\tVideo Codec\t\t\t: " + resreader.getFormatCodec ("Picture") + "\t\t\t" + '|');
					System.out.println ("\t" +'|' + "\tPicture Resolution( w x h )\t: " + imgRes.getWidth() + " x "+ imgRes.getHeight() + " pixels\t" + '|');
					System.out.println ("\t" +'|' + "\tPicture Frame Rate\t\t: " + resreader.getPictureFrameRate() + " fps\t\t" + '|');
					System.out.println ("\t" +'|' + "\tPicture Bit Rate\t\t: " + resreader.getPictureBitRate() + " bits/sec\t" + '|');
					System.out.println ("\t" +'|' + "\tSound Codec\t\t\t: " + resreader.getFormatCodec ("Sound") + "\t\t\t" + '|');
					System.out.println ("\t" +'|' + "\tSound Bit Rate\t\t\t: " + resreader.getSoundBitRate() + " bits/sec\t" + '|');
					System.out.println ("\t" +'|' + "\tSound Frame Sampling\t\t: " + resreader.getSoundFrameSampling() + " Hz\t\t" + '|');
					System.out.println ("\t" +'|' + "\tSound Sampling Resolution\t: " + resreader.getSoundSamplingResolution() + " bits/sample\t" + '|');
					System.out.println ("\t" +'|' + "\tSound Mode\t\t\t: " + resreader.getSoundMode() + "\t\t\t" + '|');
					System.out.println ("\t|===============================================================|\n");
				}
			}
			else{// Transcoding
				// args[4] is read only in this branch, so a query needs just four arguments.
				outFormat = args[4];
				reqhnd.setInputFormat (inFormat);
				reqhnd.setOutputFormat (outFormat);
				if (mediaCat.equalsIgnoreCase ("Image")) 
				{
					imgWidth = args[5];
					imgHeight = args[6];
					// Takes the first supported colour scheme for the input format. An empty list
					// makes elementAt throw ArrayIndexOutOfBoundsException, which is caught below
					// and shows the usage text.
					String colorScheme = (String)RMSCProperties.getSupportedColorScheme (inFormat).elementAt (0); 
					// transformImage takes height before width, while the command line gives width
					// before height.
					outContent = reqhnd.transformImage (imgHeight, imgWidth, colorScheme, inContent);
					// The resolution returned here is discarded.
					reqhnd.getImageResolution (inContent, "ImageXc");
				} else if (mediaCat.equalsIgnoreCase ("Audio"))
				{
					bitRate = args[5];
					mode = args[6];
					sampling = args[7];
					sampleSize = args[8];
					outContent = reqhnd.transformAudio (bitRate, mode, sampling, sampleSize, inContent);	
				} else if (mediaCat.equalsIgnoreCase ("Video"))
				{	 
					// A non-numeric type throws NumberFormatException, which reaches the generic
					// handler and prints a stack trace.
					int transcoding = Integer.parseInt (args[5]);
					bitRate = "0";
				  String frameRate = "3";
					// 1: image extraction, 3: video transform
					if (transcoding == IMAGE_EXTRACTION || transcoding == VIDEO_TRANSFORM)
					{
						bitRate = args[6];
						frameRate = args[7];
						imgWidth = args[8];
						imgHeight = args[9];
					}
					outContent = reqhnd.transformVideo (transcoding, bitRate, frameRate, new Dimension (Integer.parseInt (imgWidth), Integer.parseInt (imgHeight)), inContent);
				}								
			}
		
			// outContent stays null in query mode or when the category is unknown, so no file is
			// created then.
			if (outContent != null)
			{
				// Written to the current directory: input test.gif with target jpeg gives
				// test.gif_trans.jpeg.
				BufferedOutputStream outputStream = new BufferedOutputStream (new FileOutputStream (inFile.getName() + "_trans." + outFormat)); 
				outputStream.write (Charset.makeBytes(outContent));
				outputStream.close ();
			}
			byteStream.close ();
		}

		catch (ArrayIndexOutOfBoundsException excep)
		{
			// A missing positional argument raises ArrayIndexOutOfBoundsException from args, and
			// the usage text is printed instead.
			System.out.println ("\nInvalid Arguments\n Usage:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler <query|transcode> <image|audio|video> <inputfile> <sourceformat> <media-options>" + "\nFOR IMAGE TRANSCODING\njava -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler transcode image <inputfile> <sourceformat> <targetformat>  <imageWidth> <imageHeight>\nexample:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler transcode Image test.gif gif jpeg   120 160\n\n\nFOR AUDIO TRANSCODING\njava -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler transcode audio <inputfile> <sourceformat> <targetformat> <audioBitRate> <Mode> <FrameSampling> <SamplingResolution>\nexample:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler transcode  audio  test.wav wav amr  Mono 8000 8\naudioBitRate:0-3000000 [bits/sec] ; Mode:Mono, Stereo, IntensityStereo, DualMono ; FrameSampling:0,8000-48000[Hz] ; SamplingResolution:0,8,16 [bits/sample]\n\n\nFOR VIDEO TRANSCODING\njava -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler transcode video <inputfile> <sourceformat> <targetformat> <videoTranscodingType> <imageBitRate> <imageFrameRate> <imageWidth> <imageHeight>\nexample:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler transcode  Video test.3gp mpeg4 gif  1 0 3 120 160\nvideoTranscodingType:1(IMAGE_EXTRACTION),2(AUDIO_EXTRACTION),3(VIDEO_TRANSFORM) ; imageBitRate:0,15000-2000000[bits/sec] ; imageFrameRate:0-30 ; imageHeight:0-768[pixels] ; imageWidth:0-1024[pixels]\n\n\nFOR QUERYING\njava -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler query <image|audio|video> <inputfile> <sourceformat>\nexample:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.PooledRMSCRequestHandler query  video test.3gp mpeg4\n"); 
		}
		catch (Exception excep)
		{
			// I/O failures, bad numbers and errors raised by the handler all end here.
			excep.printStackTrace ();
		}
	}
}
