package com.caltarex.converter.rmsc;

import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.Coder;

import com.caltarex.converter.util.Debug;
import com.caltarex.proxylet.http.HttpClient;
import com.caltarex.proxylet.http.HttpClientFactory;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class RMSCRequestHandler implements RMSCConstants {

  /**
   * Written verbatim into the MaxSize element of every image, audio and video profile, so the
   * default 0 is sent unless setMaxSize or this public field is changed first.
   */
  public int maxSize = 0;

  // XML Header Tag
  static final String XMLCHUNK_DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

  // Beginning XML Commands and branch tag.
  static final String XMLCHUNK_XMLCOMMANDS_OPEN = "<XMLCommands Force2Cont=\"True\">";

  static final String XMLCHUNK_XMLCOMMANDS_CLOSE = "</XMLCommands>";

  static final String XMLCHUNK_XMLCOMMAND_OPEN = "<XMLCommand Name=\"RMSCRequest\">";

  static final String XMLCHUNK_XMLCOMMAND_CLOSE = "</XMLCommand>";

  // Source and target specification tags.
  static final String XMLCHUNK_SESSIONREQUEST_OPEN = "<SessionRequest>";

  static final String XMLCHUNK_SESSIONMODE_OPEN = "<SessionMode>";

  static final String XMLCHUNK_SESSIONMODE_CLOSE = "</SessionMode>";

  static final String XMLCHUNK_SESSIONTYPE_OPEN = "<SessionType>";

  static final String XMLCHUNK_SESSIONTYPE_CLOSE = "</SessionType>";

  static final String XMLCHUNK_SOURCE_OPEN = "<Source>";

  static final String XMLCHUNK_CONNECTIONPARAMS_OPEN = "<ConnectionParams><Encoding>";

  static final String XMLCHUNK_CONNECTIONPARAMS_CLOSE = "</Encoding></ConnectionParams>";

  static final String XMLCHUNK_CONNECTIONPARAMS = "<ConnectionParams><Encoding>Binary</Encoding></ConnectionParams>";

  static final String XMLCHUNK_SOURCEFORMAT_OPEN = "<SourceFormat>";

  static final String XMLCHUNK_SOURCEFORMAT_CLOSE = "</SourceFormat>";

  static final String XMLCHUNK_SOURCE_CLOSE = "</Source>";

  /**
   * Constructor of the Class.
   *
   * @param sourceFormat
   *          The original media type
   * @param targetFormat
   *          The target media type to encode input data
   */
  public RMSCRequestHandler(String sourceFormat, String targetFormat) {
    this.sourceFormat = sourceFormat;
    this.targetFormat = targetFormat;
  }

  /**
   * No argument constructor of the Class.
   */
  public RMSCRequestHandler() {
  }

  /**
   * set method to change the target media format
   *
   * @param targetFormat
   */
  public void setOutputFormat(String targetFormat) {
    this.targetFormat = targetFormat;
  }

  /**
   * set method to change the source media format
   *
   * @param sourceFormat
   */
  public void setInputFormat(String sourceFormat) {
    this.sourceFormat = sourceFormat;
  }

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public int getMaxSize() {
    return maxSize;
  }

  /**
   * Order matters. The session request leaves XMLCommand open, the profile goes inside it,
   * XMLCommand is closed, and only then are the binaries and the outer close added. sourceFormat
   * and targetFormat must be set beforehand; either one still null is sent as the text "null".
   * Height comes before width in the parameters.
   */
  public String transformImage(String imageHeight, String imageWidth,
      String imageColorScheme, String inputData) throws RMSCException {
    String transformedData = null;
    /** Build the XML request */
    StringBuffer xmlData = new StringBuffer();

    /** Build the XML part of the the <SessionRequest> tag */
    buildSessionRequest(xmlData, "Transcode", "ImageXc");

    /** Build the OutputFormat specification for Image, Audio or video String */
    xmlData.append(XMLCHUNK_TRANSCODEPROFILE_OPEN);
    buildImageTranscodeProfile(xmlData, imageHeight, imageWidth,
        imageColorScheme);
    xmlData.append(XMLCHUNK_TRANSCODEPROFILE_CLOSE);

    /** Build the Command closing root tag */
    xmlData.append(XMLCHUNK_XMLCOMMAND_CLOSE);

    /** Build the source data chunk */
    buildBinaries(xmlData, inputData);

    /** Build the XMLCommands Closing tag */
    xmlData.append(XMLCHUNK_XMLCOMMANDS_CLOSE);

    /** Send the request to the RMSC Service */
    RMSCResponseReader rmscResponseReader = sendRequest(xmlData);

    /** Extract the output data */
    transformedData = rmscResponseReader.getTransformedData();
    // The result is read before the reader is closed. The reader belongs to this method and is not
    // returned.
    rmscResponseReader.close();

    return transformedData;
  }

  /**
   * Same build order as transformImage. A null argument is sent as an empty element rather than
   * omitted.
   */
  public String transformAudio(String audioBitRate, String audioMode,
      String audioFrameSampling, String audioSamplingResolution,
      String inputData) throws RMSCException {
    String transformedData = null;

    /** Build the XML request */
    StringBuffer xmlData = new StringBuffer();

    /** Build the XML part of the the <SessionRequest> tag */
    buildSessionRequest(xmlData, "Transcode", "AudioXc");

    /** Build the OutputFormat specification for Image, Audio or video String */
    xmlData.append(XMLCHUNK_TRANSCODEPROFILE_OPEN);
    buildAudioTranscodeProfile(xmlData, audioBitRate, audioMode,
        audioFrameSampling, audioSamplingResolution);
    xmlData.append(XMLCHUNK_TRANSCODEPROFILE_CLOSE);

    /** Build the Command closing root tag */
    xmlData.append(XMLCHUNK_XMLCOMMAND_CLOSE);

    /** Build the source data chunk */
    buildBinaries(xmlData, inputData);

    /** Build the XMLCommands Closing tag */
    xmlData.append(XMLCHUNK_XMLCOMMANDS_CLOSE);

    /** Send the request to the RMSC Service */
    RMSCResponseReader rmscResponseReader = sendRequest(xmlData);

    /** Extract the output data */
    transformedData = rmscResponseReader.getTransformedData();
    rmscResponseReader.close();

    return transformedData;
  }

  /**
   * Only videoTranscodingType 1 reads imageDimension, so it must be non-null for that type and may
   * be null for the others. videoBitRate is used only for type 3, and videoFrameRate is never
   * written to the request.
   */
  public String transformVideo(int videoTranscodingType, String videoBitRate,
      String videoFrameRate, Dimension imageDimension, String inputData)
      throws RMSCException {
    String transformedData = null;
    /** Build the XML request */
    StringBuffer xmlData = new StringBuffer();

    /** Build the XML part of the the <SessionRequest> tag */
    buildSessionRequest(xmlData, "Transcode", "VideoXc");

    /** Build the OutputFormat specification for Image, Audio or video String */
    xmlData.append(XMLCHUNK_TRANSCODEPROFILE_OPEN);
    buildVideoTranscodeProfile(xmlData, videoTranscodingType, videoBitRate,
        videoFrameRate, imageDimension);
    xmlData.append(XMLCHUNK_TRANSCODEPROFILE_CLOSE);

    /** Build the Command closing root tag */
    xmlData.append(XMLCHUNK_XMLCOMMAND_CLOSE);

    /** Build the source data chunk */
    buildBinaries(xmlData, inputData);

    /** Build the XMLCommands Closing tag */
    xmlData.append(XMLCHUNK_XMLCOMMANDS_CLOSE);

    /** Send the request to the RMSC Service */
    RMSCResponseReader rmscResponseReader = sendRequest(xmlData);

    /** Extract the output data */
    transformedData = rmscResponseReader.getTransformedData();
    rmscResponseReader.close();

    return transformedData;
  }

  /**
   * This method runs the Query procedure to the RMSC Service It retrieves the
   * media resolution and type
   *
   * @param sessionType
   *                     The SessionType for the API
   * @param sourceMedia
   *                     The source media format
   * @param inputData
   *                     The source media content
   * @return Returns the ResponseHandler that will handle the response
   */
  public RMSCResponseReader query(String sessionType, String sourceMedia,
      String inputData) throws RMSCException {
    // Unlike getImageResolution, this stores sourceMedia in the handler, so it stays the source
    // format for every later request made with this object. The returned reader is not closed
    // here; the caller owns it and must close it.
    StringBuffer xmlData = new StringBuffer();

    setInputFormat(sourceMedia);
    buildSessionRequest(xmlData, "Query", sessionType);
    xmlData.append(XMLCHUNK_XMLCOMMAND_CLOSE);
    buildBinaries(xmlData, inputData);
    xmlData.append(XMLCHUNK_XMLCOMMANDS_CLOSE);
    /* Send the request to the RMSC Service */
    return sendRequest(xmlData);
  }

  /**
   * get image resolution
   *
   * @param inputData
   * @param sessionType
   *                     The SessionType for the API
   * @return dimension
   * @throws RMSCException
   */
  public Dimension getImageResolution(String inputData, String sessionType)
      throws RMSCException {
    // Uses the sourceFormat this handler already holds, so set it first through the constructor or
    // setInputFormat. The resolution is taken before the reader is closed.
    StringBuffer xmlData = new StringBuffer();
    buildSessionRequest(xmlData, "Query", sessionType);
    xmlData.append(XMLCHUNK_XMLCOMMAND_CLOSE);
    buildBinaries(xmlData, inputData);
    xmlData.append(XMLCHUNK_XMLCOMMANDS_CLOSE);
    /* Send the request to the RMSC Service */
    RMSCResponseReader rmscResponseReader = sendRequest(xmlData);
    Dimension imageResolution = rmscResponseReader.getImageResolution();
    rmscResponseReader.close();
    return imageResolution;
  }

  /**
   * Main Entry point for the RMSC Request Handler This is a simple example
   * receiving a command for a request file and a query type. It exemplifies the
   * fetch to the RMSC Service for both Query and Transcode through a s simple
   * commandline execution.
   */
  public static void main(String[] args) {
    // Set before any request is built, so the value is in place when sendRequest asks
    // HttpClientFactory for a client.
    System
        .getProperties()
        .setProperty(
            "com.caltarex.proxylet.http.HttpClient.class",
            "alcatel.tess.hometop.gateways.utils.BasicHttpClient");

    try {
      String requestType = args[0]; // Query or Transcode request
      String sessionType = args[1]; // Session Type : audio | video | image
      String inputFileName = args[2]; // the input file name
      String inputRepresentation = args[3]; // the input file's format
      // the output file's format
      String outputRepresentation = inputRepresentation;

      Dimension imageDimension = null;
      // Default Values for image transcoding
      String i_width = "101";
      String i_height = "80";
      // Default Values for audio transcoding
      String a_bitRate = "4750";
      String a_mode = "Mono";
      String a_frameSampling = "8000";
      String a_samplingResolution = "8";

      // Read the input file
      File file = new File(inputFileName);
      byte[] data = new byte[(int) file.length()];
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
          file));
      bis.read(data);

      // Extract input file to string
      String inputData = Charset.makeString(data, 0, data.length);
      String transformedData = null;
      RMSCResponseReader rmscResponseReader = null;

      RMSCRequestHandler rmsclConnector = new RMSCRequestHandler();

      // Any request type other than Query, in any spelling, is treated as a transcode and needs
      // args[4].
      if (requestType.equalsIgnoreCase("Query")) // Query proceedure
      {
        // Retrieve & Display Query Results
        if (sessionType.equalsIgnoreCase("image")) {
          rmscResponseReader = rmsclConnector.query("ImageXc",
              inputRepresentation, inputData);

          imageDimension = rmscResponseReader.getImageResolution();

          System.out
              .println("\n\n\t|===============================================================|");
          System.out.println("\t|\tImage Input Format\t\t: "
              + rmscResponseReader.getFormatCodec(sessionType)
              + "\t\t\t|");
          System.out.println("\t|\tImage Resolution ( w x h )\t: "
              + imageDimension.getWidth() + " x " + imageDimension.getHeight()
              + " pixels\t|");
          System.out.println("\t|\tImage Color Scheme\t\t: "
              + rmscResponseReader.getColorScheme() + "\t\t|");
          System.out.println("\t|\tImage Frame Count\t\t: "
              + rmscResponseReader.getFrameCount() + " fps\t\t\t|");
          System.out
              .println("\t|===============================================================|\n");

        } else if (sessionType.equalsIgnoreCase("audio")) {
          rmscResponseReader = rmsclConnector.query("AudioXc",
              inputRepresentation, inputData);

          System.out
              .println("\n\n\n\t|=======================================================|");
          System.out.println("\t|\tAudio Input Format\t: "
              + rmscResponseReader.getFormatCodec(sessionType) + "\t\t|");
          System.out.println("\t|\tAudio Bit Rate\t\t: "
              + rmscResponseReader.getAudioBitRate() + " bits/sec\t|");
          System.out.println("\t|\tAudio Sampling Rate\t: "
              + rmscResponseReader.getAudioSamplingRate() + " Hz\t\t|");
          System.out.println("\t|\tAudio Sample Size\t: "
              + rmscResponseReader.getAudioSampleSize() + " bits\t\t|");
          System.out
              .println("\t|\tAudio Mode\t\t: " + rmscResponseReader.getAudioMode()
                  + "\t\t\t|");
          System.out
              .println("\t|=======================================================|\n");

        } else if (sessionType.equalsIgnoreCase("video")) {
          rmscResponseReader = rmsclConnector.query("VideoXc",
              inputRepresentation, inputData);

          imageDimension = rmscResponseReader.getImageResolution();

          System.out
              .println("\n\n\t|===============================================================|");
          System.out.println("\t|\tVideo Codec\t\t\t: "
              + rmscResponseReader.getFormatCodec("Picture") + "\t\t\t|");
          System.out.println("\t|\tPicture Resolution( w x h )\t: "
              + imageDimension.getWidth() + " x " + imageDimension.getHeight()
              + " pixels\t|");
          System.out.println("\t|\tPicture Frame Rate\t\t: "
              + rmscResponseReader.getPictureFrameRate() + " fps\t\t|");
          System.out.println("\t|\tPicture Bit Rate\t\t: "
              + rmscResponseReader.getPictureBitRate() + " bits/sec\t|");
          System.out.println("\t|\tSound Codec\t\t\t: "
              + rmscResponseReader.getFormatCodec("Sound") + "\t\t\t|");
          System.out.println("\t|\tSound Bit Rate\t\t\t: "
              + rmscResponseReader.getSoundBitRate() + " bits/sec\t|");
          System.out.println("\t|\tSound Frame Sampling\t\t: "
              + rmscResponseReader.getSoundFrameSampling() + " Hz\t\t|");
          System.out.println("\t|\tSound Sampling Resolution\t: "
              + rmscResponseReader.getSoundSamplingResolution()
              + " bits/sample\t|");
          System.out.println("\t|\tSound Mode\t\t\t: "
              + rmscResponseReader.getSoundMode() + "\t\t\t|");
          System.out
              .println("\t|===============================================================|\n");
        }

      } else {
        // Get the output file's format
        outputRepresentation = args[4];

        // Set required Input and Output media type
        rmsclConnector.setInputFormat(inputRepresentation);
        rmsclConnector.setOutputFormat(outputRepresentation);

        if (sessionType.equalsIgnoreCase("Image")) {
          i_width = args[5];
          i_height = args[6];
          // The source format's first supported color scheme becomes the output scheme. If the
          // list is empty, elementAt throws ArrayIndexOutOfBoundsException and the usage text is
          // printed instead of a stack trace.
          Vector v = RMSCProperties.getSupportedColorScheme(inputRepresentation);
          String colorScheme = (String) v.elementAt(0);
          // transformImage takes height before width, the reverse of the command-line order.
          transformedData = rmsclConnector.transformImage(i_height, i_width,
              colorScheme, inputData);

        } else if (sessionType.equalsIgnoreCase("Audio")) {
          a_bitRate = args[5];
          a_mode = args[6];
          a_frameSampling = args[7];
          a_samplingResolution = args[8];
          transformedData = rmsclConnector.transformAudio(a_bitRate, a_mode,
              a_frameSampling, a_samplingResolution, inputData);

        } else if (sessionType.equalsIgnoreCase("Video")) {
          // Only types 1 and 3 read args[6] to args[9]; any other value, including 2, is sent with
          // the defaults.
          int videoTranscodingType = Integer.parseInt(args[5]);

          String v_bitRate = "0";
          String v_frameRate = "3";

          // Types 1 (image extraction) and 3 (video transform) take
          // <videoBitRate> <videoFrameRate> <Width> <Height>;
          // type 2 (audio extraction) takes no further parameters.
          if (videoTranscodingType == IMAGE_EXTRACTION || videoTranscodingType == VIDEO_TRANSFORM) {
            v_bitRate = args[6];
            v_frameRate = args[7];
            i_width = args[8];
            i_height = args[9];
          }

          // A non-numeric width or height throws NumberFormatException, which reaches the generic
          // handler and prints a stack trace rather than the usage text.
          imageDimension = new Dimension(Integer.parseInt(i_width), Integer
              .parseInt(i_height));

          transformedData = rmsclConnector.transformVideo(videoTranscodingType,
              v_bitRate, v_frameRate, imageDimension, inputData);

        }
      }

      // Write the transformed data to a file
      if (transformedData != null) {
        BufferedOutputStream bos = new BufferedOutputStream(
            new FileOutputStream(file.getName() + "_trans." + outputRepresentation));
        bos.write(Charset.makeBytes(transformedData));
        bos.close();
      }
      // close the input stream
      bis.close();

    } catch (ArrayIndexOutOfBoundsException ex) {
      System.out
          .println("\nInvalid Arguments\n Usage:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler <query|transcode>"
              + " <image|audio|video> <inputfile> <sourceformat> <media-options>"
              + "\nFOR IMAGE TRANSCODING"
              + "\njava -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler transcode image <inputfile> <sourceformat> <targetformat> "
              + " <imageWidth> <imageHeight>"
              + "\nexample:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler transcode Image test.gif gif jpeg   120 160\n\n"
              + "\nFOR AUDIO TRANSCODING"
              + "\njava -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler transcode audio <inputfile> <sourceformat> <targetformat>"
              + " <audioBitRate> <Mode> <FrameSampling> <SamplingResolution>"
              + "\nexample:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler transcode "
              + " audio  test.wav wav amr  Mono 8000 8"
              + "\naudioBitRate:0-3000000 [bits/sec] ; Mode:Mono, Stereo, IntensityStereo, DualMono ; FrameSampling:0,8000-48000[Hz] ; SamplingResolution:0,8,16 [bits/sample]\n\n"
              + "\nFOR VIDEO TRANSCODING"
              + "\njava -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler transcode video <inputfile> <sourceformat> <targetformat>"
              + " <videoTranscodingType> <imageBitRate> <imageFrameRate> <imageWidth> <imageHeight>"
              + "\nexample:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler transcode "
              + " Video test.3gp mpeg4 gif  1 0 3 120 160"
              + "\nvideoTranscodingType:1(IMAGE_EXTRACTION),2(AUDIO_EXTRACTION),3(VIDEO_TRANSFORM) ; imageBitRate:0,15000-2000000[bits/sec] ; "
              + "imageFrameRate:0-30 ; imageHeight:0-768[pixels] ; imageWidth:0-1024[pixels]\n\n"
              + "\nFOR QUERYING"
              + "\njava -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler query <image|audio|video> <inputfile> <sourceformat>"
              + "\nexample:java -Djava.ext.dirs=$INSTALL_DIR/lib com.caltarex.converter.rmsc.RMSCRequestHandler query  video test.3gp mpeg4\n");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*****************************************************************************************************************
   * Protected Utility Methods to build the request XML data chunk
   ****************************************************************************************************************/

  /**
   * Builds the <SessionRequest> root tag of the XML Sent to the RMSC Media
   * Server and content everything up the output format specifications
   *
   * @param sessionMode
   *          The Session Mode [Transcode | Query]
   * @param sessionType
   *          The Session Type [ImageXc | AudioXc | VideoXc]
   */
  protected void buildSessionRequest(StringBuffer xmlData,
      String sessionMode, String sessionType) {
    // XML Document Header
    xmlData.append(XMLCHUNK_DOC).append(XMLCHUNK_XMLCOMMANDS_OPEN);
    // The Root XMLCommand tag
    xmlData.append(XMLCHUNK_XMLCOMMAND_OPEN);
    // Starting The SessionRequest
    xmlData.append(XMLCHUNK_SESSIONREQUEST_OPEN).append(XMLCHUNK_SESSIONMODE_OPEN)
        .append(sessionMode).append(XMLCHUNK_SESSIONMODE_CLOSE).append(
            XMLCHUNK_SESSIONTYPE_OPEN).append(sessionType).append(
            XMLCHUNK_SESSIONTYPE_CLOSE);
    // Build the Source specification for all Session Types
    xmlData.append(XMLCHUNK_SOURCE_OPEN).append(XMLCHUNK_CONNECTIONPARAMS_OPEN)
        .append(RMSCProperties.getSourceEncoding()).append(
            XMLCHUNK_CONNECTIONPARAMS_CLOSE).append(XMLCHUNK_SOURCEFORMAT_OPEN)
        .append(sourceFormat).append(XMLCHUNK_SOURCEFORMAT_CLOSE).append(
            XMLCHUNK_SOURCE_CLOSE);

    // SessionRequest is closed here, but XMLCommand and XMLCommands stay open. Every caller must
    // append XMLCHUNK_XMLCOMMAND_CLOSE, then the binaries, then XMLCHUNK_XMLCOMMANDS_CLOSE, so the
    // source data sits inside XMLCommands but outside XMLCommand. sourceFormat is appended as it
    // stands, so an unset format is sent as the text "null".
    xmlData.append(XMLCHUNK_TARGET).append(XMLCHUNK_SESSIONREQUEST_CLOSE);
  }

  /**
   * Built once, when the class initializes, so the target encoding is read only that one time and
   * later changes in RMSCProperties are not seen. The source encoding, by contrast, is read on
   * every request. If getTargetEncoding throws here, the class fails to initialize.
   */
  static final String XMLCHUNK_TARGET = "<Target><ConnectionParams><Encoding>"
      + RMSCProperties.getTargetEncoding() + "</Encoding></ConnectionParams></Target>";

  static final String XMLCHUNK_SESSIONREQUEST_CLOSE = "</SessionRequest>";

  static final String XMLCHUNK_MEDIAFORMAT_OPEN = "<Format>";

  static final String XMLCHUNK_MEDIAFORMAT_CLOSE = "</Format>";

  static final String XMLCHUNK_TRANSFORMATIONS_OPEN = "<Transformations>";

  static final String XMLCHUNK_TRANSFORMATIONS_CLOSE = "</Transformations>";

  static final String XMLCHUNK_BITRATE_OPEN = "<BitRate>";

  static final String XMLCHUNK_BITRATE_CLOSE = "</BitRate>";

  static final String XMLCHUNK_MAXSIZE_OPEN = "<MaxSize>";

  static final String XMLCHUNK_MAXSIZE_CLOSE = "</MaxSize>";

  // Output format specification tags

  static final String XMLCHUNK_TRANSCODEPROFILE_OPEN = "<TranscodeProfile>";

  static final String XMLCHUNK_TRANSCODEPROFILE_CLOSE = "</TranscodeProfile>";

  // Data tags
  static final String XMLCHUNK_BINARIES_OPEN = "<Binaries>";

  static final String XMLCHUNK_SOURCEDATA_OPEN = "<SourceObjectData Length=\"";

  static final String XMLCHUNK_SOURCEDATA_BEGIN = "\">";

  static final String XMLCHUNK_SOURCEDATA_CLOSE = "</SourceObjectData>";

  static final String XMLCHUNK_BINARIES_CLOSE = "</Binaries>";

  static final String XMLCHUNK_IMAGE_OPEN = "<Image>";

  // Start of Image Specifications
  static final String XMLCHUNK_IMAGERESOLUTION_OPEN = "<Resolution>";

  static final String XMLCHUNK_IMAGEHEIGHT_OPEN = "<Height>";

  static final String XMLCHUNK_IMAGEHEIGHT_CLOSE = "</Height>";

  static final String XMLCHUNK_IMAGEWIDTH_OPEN = "<Width>";

  static final String XMLCHUNK_IMAGEWIDTH_CLOSE = "</Width>";

  static final String XMLCHUNK_IMAGERESOLUTION_CLOSE = "</Resolution>";

  static final String XMLCHUNK_IMAGECOLORSCHEME_OPEN = "<OutColorScheme>";

  static final String XMLCHUNK_IMAGECOLORSCHEME_CLOSE = "</OutColorScheme>";

  static final String XMLCHUNK_IMAGECOLORPALETTE = "<OutPalettePresent>False</OutPalettePresent>";

  static final String XMLCHUNK_IMAGEMIRROR = "<Mirror>None</Mirror>";

  static final String XMLCHUNK_IMAGEFRAMEFILL = "<FrameFill>True</FrameFill>";

  static final String XMLCHUNK_IMAGE_CLOSE = "</Image>";

  // Start of Audio Specifications
  static final String XMLCHUNK_AUDIO_OPEN = "<Audio>";

  static final String XMLCHUNK_AUDIOMODE_OPEN = "<Mode>";

  static final String XMLCHUNK_AUDIOMODE_CLOSE = "</Mode>";

  static final String XMLCHUNK_AUDIOFRAMESAMPLING_OPEN = "<FrameSampling>";

  static final String XMLCHUNK_AUDIOFRAMESAMPLING_CLOSE = "</FrameSampling>";

  static final String XMLCHUNK_AUDIOSAMPLINGRESOLUTION_OPEN = "<SamplingResolution>";

  static final String XMLCHUNK_AUDIOSAMPLINGRESOLUTION_CLOSE = "</SamplingResolution>";

  static final String XMLCHUNK_AUDIO_CLOSE = "</Audio>";

  static final String XMLCHUNK_SOUND_OPEN = "<Sound>";

  static final String XMLCHUNK_SOUND_CLOSE = "</Sound>";

  // Start of Video Specifications
  static final String XMLCHUNK_VIDEO_OPEN = "<Video>";

  static final String XMLCHUNK_PICTURE_OPEN = "<Picture>";

  static final String XMLCHUNK_FRAMERATE_OPEN = "<FrameRate>";

  static final String XMLCHUNK_FRAMERATE_CLOSE = "</FrameRate>";

  static final String XMLCHUNK_PICTURE_COLORSCHEME_OPEN = "<ColorScheme>";

  static final String XMLCHUNK_PICTURE_COLORSCHEME_CLOSE = "</ColorScheme>";

  static final String XMLCHUNK_PICTURE_CLOSE = "</Picture>";

  static final String XMLCHUNK_VIDEO_CLOSE = "</Video>";

  /**
   * Builds the image transcode profile specification portion of the XML request
   *
   * @param imageHeight
   *          The Output Image Media Height
   * @param imageWidth
   *          The Output Image Media Width
   * @param imageColorScheme
   *          The Output Image Media Color Scheme
   */
  protected void buildImageTranscodeProfile(StringBuffer xmlData,
      String imageHeight, String imageWidth, String imageColorScheme) {
    // Starting the Image Specifications
    xmlData.append(XMLCHUNK_IMAGE_OPEN);
    // Build the image media format
    xmlData.append(XMLCHUNK_MEDIAFORMAT_OPEN).append(targetFormat).append(
        XMLCHUNK_MEDIAFORMAT_CLOSE);
    // Build the image resolution
    xmlData.append(XMLCHUNK_IMAGERESOLUTION_OPEN)
        .append(XMLCHUNK_IMAGEHEIGHT_OPEN).append(imageHeight).append(
            XMLCHUNK_IMAGEHEIGHT_CLOSE).append(XMLCHUNK_IMAGEWIDTH_OPEN)
        .append(imageWidth).append(XMLCHUNK_IMAGEWIDTH_CLOSE).append(
            XMLCHUNK_IMAGERESOLUTION_CLOSE);

    // Build the image max size
    xmlData.append(XMLCHUNK_MAXSIZE_OPEN).append(getMaxSize()).append(
        XMLCHUNK_MAXSIZE_CLOSE);

    // Build the image color scheme
    xmlData.append(XMLCHUNK_PICTURE_COLORSCHEME_OPEN).append(imageColorScheme)
        .append(XMLCHUNK_PICTURE_COLORSCHEME_CLOSE).append(XMLCHUNK_IMAGECOLORPALETTE)
        .append(XMLCHUNK_TRANSFORMATIONS_OPEN).append(XMLCHUNK_IMAGEMIRROR)
        .append(XMLCHUNK_IMAGEFRAMEFILL).append(XMLCHUNK_TRANSFORMATIONS_CLOSE);

    // Closing the Image specifications
    xmlData.append(XMLCHUNK_IMAGE_CLOSE);
  }

  /**
   * Builds the audio transcode profile specification portion of the XML request
   *
   * @param audioBitRate
   *          The Output Audio Media Bit Rate
   * @param audioMode
   *          The Output Audio Media Mode
   * @param audioFrameSampling
   *          The Output Audio Media Frame Sampling
   * @param audioSamplingResolution
   *          The Output Audio Media Sampling Resolution
   */
  protected void buildAudioTranscodeProfile(StringBuffer xmlData,
      String audioBitRate, String audioMode, String audioFrameSampling,
      String audioSamplingResolution) {
    // Starting the Audio Specifications
    xmlData.append(XMLCHUNK_AUDIO_OPEN);

    // Build the audio media format
    xmlData.append(XMLCHUNK_MEDIAFORMAT_OPEN).append(targetFormat).append(
        XMLCHUNK_MEDIAFORMAT_CLOSE);

    // A null value becomes an empty element so the element is always present; appending a null
    // String to a StringBuffer would write the text "null".
    if (audioBitRate == null)
      audioBitRate = "";
    xmlData.append(XMLCHUNK_BITRATE_OPEN).append(audioBitRate)
        .append(XMLCHUNK_BITRATE_CLOSE);

    if (audioMode == null)
      audioMode = "";
    xmlData.append(XMLCHUNK_AUDIOMODE_OPEN).append(audioMode).append(
        XMLCHUNK_AUDIOMODE_CLOSE);

    if (audioFrameSampling == null)
      audioFrameSampling = "";
    xmlData.append(XMLCHUNK_AUDIOFRAMESAMPLING_OPEN).append(audioFrameSampling)
        .append(XMLCHUNK_AUDIOFRAMESAMPLING_CLOSE);

    if (audioSamplingResolution == null)
      audioSamplingResolution = "";
    xmlData.append(XMLCHUNK_AUDIOSAMPLINGRESOLUTION_OPEN).append(
        audioSamplingResolution).append(XMLCHUNK_AUDIOSAMPLINGRESOLUTION_CLOSE);

    // Build the audio max size
    xmlData.append(XMLCHUNK_MAXSIZE_OPEN).append(getMaxSize()).append(
        XMLCHUNK_MAXSIZE_CLOSE);

    // Closing the Audio specifications
    xmlData.append(XMLCHUNK_AUDIO_CLOSE);
  }

  /**
   * Builds the video transcode profile specification portion of the XML request
   *
   * @param videoTranscodingType
   *          The type of conversion [1 (IMAGE_EXTRACTION) |
   *          2 (AUDIO_EXTRACTION) | 3 (VIDEO_TRANSFORM)]
   * @param videoBitRate
   *          Used only for VIDEO_TRANSFORM The Output video Bit Rate
   * @param videoFrameRate
   *          The Output video Frame Rate (not used)
   * @param imageDimension
   *          Used only for IMAGE_EXTRACTION The Output Image Media
   *          dimension
   */
  protected void buildVideoTranscodeProfile(StringBuffer xmlData,
      int videoTranscodingType, String videoBitRate, String videoFrameRate,
      Dimension imageDimension) {
    // Starting the Video Specifications
    xmlData.append(XMLCHUNK_VIDEO_OPEN);

    // Build the video media format
    xmlData.append(XMLCHUNK_MEDIAFORMAT_OPEN);
    // Only type 3 produces a video container: its Format carries targetFormat and videoBitRate.
    // Every other type sends Format NONE with bit rate 0, and the extracted picture or sound below
    // carries targetFormat instead. MaxSize is written in both branches.
    if (videoTranscodingType == VIDEO_TRANSFORM) {
      xmlData.append(targetFormat);
      xmlData.append(XMLCHUNK_BITRATE_OPEN).append(videoBitRate).append(
          XMLCHUNK_BITRATE_CLOSE);

      // Build the video max size
      xmlData.append(XMLCHUNK_MAXSIZE_OPEN).append(getMaxSize()).append(
          XMLCHUNK_MAXSIZE_CLOSE);
    } else {
      xmlData.append("NONE");
      xmlData.append(XMLCHUNK_BITRATE_OPEN).append("0").append(
          XMLCHUNK_BITRATE_CLOSE);

      // Build the video max size
      xmlData.append(XMLCHUNK_MAXSIZE_OPEN).append(getMaxSize()).append(
          XMLCHUNK_MAXSIZE_CLOSE);
    }
    xmlData.append(XMLCHUNK_MEDIAFORMAT_CLOSE);

    switch (videoTranscodingType) {
      // Image extraction: height and width are truncated to int, and bit rate "0" and frame rate
      // "3" are fixed, so the caller's videoBitRate and videoFrameRate are not used here. Sound is
      // set to None.
      case IMAGE_EXTRACTION: {
        String transformedColorScheme = null;
        // The first supported color scheme of the target format is used. An empty vector makes
        // elementAt throw ArrayIndexOutOfBoundsException.
        Vector outColorScheme = RMSCProperties.getSupportedColorScheme(targetFormat);
        transformedColorScheme = (String) outColorScheme.elementAt(0);

        // Build the picture media format
        buildImageExtraction(xmlData, String
            .valueOf((int) imageDimension.getHeight()), String
            .valueOf((int) imageDimension.getWidth()), "0", "3",
            transformedColorScheme);

        // Build the SOUND Format None
        xmlData.append(XMLCHUNK_SOUND_OPEN).append(XMLCHUNK_MEDIAFORMAT_OPEN)
            .append("None").append(XMLCHUNK_MEDIAFORMAT_CLOSE).append(
                XMLCHUNK_SOUND_CLOSE);

        break;
      }

      // Audio extraction: Picture is set to None, and a full Audio element, with settings taken
      // from the AudioProfile for targetFormat, is nested inside Video. That nested element
      // repeats Format and MaxSize.
      case AUDIO_EXTRACTION: {

        /**
         * Build the sound media format
         */
        AudioProfile profile = new AudioProfile(targetFormat);
        // Build the Picture Format None
        xmlData.append(XMLCHUNK_PICTURE_OPEN).append(XMLCHUNK_MEDIAFORMAT_OPEN)
            .append("None").append(XMLCHUNK_MEDIAFORMAT_CLOSE).append(
                XMLCHUNK_PICTURE_CLOSE);

        buildAudioTranscodeProfile(xmlData, profile.getBitRate(), profile
            .getMode(), profile.getFrameSampling(), profile
            .getSamplingResolution());

        break;
      }
      // Type 3 and any unrecognized type add no Picture or Sound element, so an unknown type
      // yields a Video with Format NONE only.
      default:
        break;
    }
    // Closing the Video Specifications
    xmlData.append(XMLCHUNK_VIDEO_CLOSE);
  }

  /**
   * The picture format is targetFormat, and the values are placed verbatim. Mirror and frame fill
   * are fixed here for every extraction.
   */
  protected void buildImageExtraction(StringBuffer xmlData,
      String imageHeight, String imageWidth, String imageBitRate,
      String imageFrameRate, String transformedColorScheme) {
    xmlData.append(XMLCHUNK_PICTURE_OPEN);
    xmlData.append(XMLCHUNK_MEDIAFORMAT_OPEN).append(targetFormat)
        .append(XMLCHUNK_MEDIAFORMAT_CLOSE);
    xmlData.append(XMLCHUNK_IMAGERESOLUTION_OPEN)
        .append(XMLCHUNK_IMAGEHEIGHT_OPEN).append(imageHeight).append(
            XMLCHUNK_IMAGEHEIGHT_CLOSE).append(XMLCHUNK_IMAGEWIDTH_OPEN)
        .append(imageWidth).append(XMLCHUNK_IMAGEWIDTH_CLOSE).append(
            XMLCHUNK_IMAGERESOLUTION_CLOSE);
    xmlData.append(XMLCHUNK_BITRATE_OPEN).append(imageBitRate).append(
        XMLCHUNK_BITRATE_CLOSE);
    xmlData.append(XMLCHUNK_FRAMERATE_OPEN).append(imageFrameRate).append(
        XMLCHUNK_FRAMERATE_CLOSE);
    xmlData.append(XMLCHUNK_PICTURE_COLORSCHEME_OPEN).append(transformedColorScheme)
        .append(XMLCHUNK_PICTURE_COLORSCHEME_CLOSE).append(
            XMLCHUNK_TRANSFORMATIONS_OPEN).append(XMLCHUNK_IMAGEMIRROR)
        .append(XMLCHUNK_IMAGEFRAMEFILL).append(
            XMLCHUNK_TRANSFORMATIONS_CLOSE);
    xmlData.append(XMLCHUNK_PICTURE_CLOSE);
  }

  /**
   * Builds the source object data chunk, uuencoded when the source encoding
   * is Base64
   *
   * @param data
   */
  protected void buildBinaries(StringBuffer xmlData, String data) {
    String tmpString = null;

    // The same getSourceEncoding value is written into the Source ConnectionParams by
    // buildSessionRequest, but it is read separately here, so the declared encoding and the
    // embedded data agree only while the property stays the same between the two calls. The
    // comparison ignores case, so "base64" matches too.
    if ( RMSCProperties.getSourceEncoding().equalsIgnoreCase("Base64")) {
      tmpString = Coder.uuencode(data);
    } else {
      tmpString = data;
    }

    // Length is the character count of the string actually embedded, which is the encoded text
    // when the source encoding is Base64, not the size of the raw input. Any change to the
    // encoding step must keep the count taken from tmpString.
    xmlData.append(XMLCHUNK_BINARIES_OPEN).append(XMLCHUNK_SOURCEDATA_OPEN)
        .append(tmpString.length()).append(XMLCHUNK_SOURCEDATA_BEGIN).append(
            tmpString);
    xmlData.append(XMLCHUNK_SOURCEDATA_CLOSE).append(XMLCHUNK_BINARIES_CLOSE);
  }

  /**
   * Sends the xmlData to the configured URL using HTTP
   *
   * @param xmlData
   *          the media data to send
   * @return Returns the ResponseHandler that will handle the response
   */
  protected RMSCResponseReader sendRequest(StringBuffer xmlData)
      throws RMSCException {
    String xmlStr = xmlData.toString();
    // The check comes first so the possibly large request text is not concatenated when debugging
    // is off.
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, this, "Sending request \n" + xmlStr);
    String url = RMSCProperties.getURL();
    try {

      HttpClient httpClient = HttpClientFactory.newHttpClient(url);
      httpClient.doPOST("text/xml", xmlStr.getBytes("UTF-8"));
      int status = httpClient.getStatus();
      // Only 200 passes; any other status fails, including other 2xx codes. The exception thrown
      // here is caught by the catch below and rethrown as CONNECTION FAILURE, so callers see this
      // text only as that exception's message.
      if (status != 200) { // Basic handling of 200 only accepted
        // Status !
        String exMessage = "HTTP Status:" + status;
        String reason = httpClient.getReason();
        if (reason != null) {
          exMessage += " HTTP Reason:" + reason;
        }
        // Example message: status 503 with reason "Service Unavailable" gives "HTTP Status:503
        // HTTP Reason:Service Unavailable". With no reason, only the status part remains.
        throw new RMSCException("Could not connect to the RMSC server:" + url,
            exMessage);
      }
      byte[] response = httpClient.getResponse();
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this, "Response recieved \n" + new String(response));
      RMSCResponseReader rmscResponseReader = RMSCProperties
          .getRMSCResponseReader();
      rmscResponseReader.setResponse(new ByteArrayInputStream(response));
      return rmscResponseReader;
    } catch (Exception ex) {
      if (Debug.isErrorEnabled())
        Debug.println(Debug.ERROR, this, "Problem sending the request to RMSC media server");
      throw new RMSCException("CONNECTION FAILURE", ex.getMessage());
    }
  }

  StringBuffer xml = null;

  /**
   * Both stay null until the constructor or a setter assigns them, and query() also overwrites
   * sourceFormat. They are shared by every request made with this handler.
   */
  String sourceFormat = null;

  String targetFormat = null;

}
