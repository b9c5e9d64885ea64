package com.caltarex.converter.rmsc;

import com.caltarex.converter.util.Debug;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *       
 *       Adaptor Class that encapsulates the response sent by the  
 *  	 RMSC server to a request for tranformation. The response 
 *		 from the RMSC server is encoded in XML. This class just parses
 *		 it for required data without building the DOM 
 *		 using simple string parsing. Use of an XML parser would entail extra steps 
 *		 of building DOM, and  this approach helps us to achieve 
 *		 the same in less time
 */
class RMSCStringResponseReader implements RMSCResponseReader {
  /**
   * Holds the whole server reply as text; stays null until setResponse succeeds, and every getter
   * except getFormatCodec reads it without a null check.
   */
  private String response;

  /**
   * Set by checkTransactionStatus; it is set to false before a failure is thrown, so it never
   * stays true after a failed reply.
   */
  private boolean transactionStatus = false;

  /**
   * Plain substring markers. ResultObjectData has no closing '>' in its open marker so that the
   * element may carry attributes.
   */
  private static final String TAG_REQUEST_RESULTMESSAGE_OPEN = "<RequestResultMessage>", TAG_REQUEST_RESULTMESSAGE_CLOSE = "</RequestResultMessage>",
      TAG_RESULT_OBJECTDATA_OPEN = "<ResultObjectData", TAG_RESULT_OBJECTDATA_CLOSE = "</ResultObjectData>",
      TAG_IMAGE_OPEN = "<Image>", TAG_IMAGE_CLOSE = "</Image>",
      TAG_AUDIO_OPEN = "<Audio>", TAG_AUDIO_CLOSE = "</Audio>",
      TAG_PICTURE_OPEN = "<Picture>", TAG_PICTURE_CLOSE = "</Picture>",
      TAG_SOUND_OPEN = "<Sound>", TAG_SOUND_CLOSE = "</Sound>",
      TAG_FORMAT_OPEN = "<Format>", TAG_FORMAT_CLOSE = "</Format>",
      TAG_HEIGHT_OPEN = "<Height>", TAG_HEIGHT_CLOSE = "</Height>",
      TAG_WIDTH_OPEN = "<Width>", TAG_WIDTH_CLOSE = "</Width>",
      TAG_COLORSCHEME_OPEN = "<ColorScheme>",
      TAG_COLORSCHEME_CLOSE = "</ColorScheme>",
      TAG_FRAMECOUNT_OPEN = "<FrameCount>",
      TAG_FRAMECOUNT_CLOSE = "</FrameCount>",
      TAG_SAMPLINGRESOLUTION_OPEN = "<SamplingResolution>",
      TAG_SAMPLINGRESOLUTION_CLOSE = "</SamplingResolution>",
      TAG_SAMPLINGRATE_OPEN = "<SamplingRate>",
      TAG_SAMPLINGRATE_CLOSE = "</SamplingRate>",
      TAG_SAMPLESIZE_OPEN = "<SampleSize>",
      TAG_SAMPLESIZE_CLOSE = "</SampleSize>", TAG_MODE_OPEN = "<Mode>",
      TAG_MODE_CLOSE = "</Mode>", TAG_BITRATE_OPEN = "<BitRate>",
      TAG_BITRATE_CLOSE = "</BitRate>", TAG_FRAMERATE_OPEN = "<FrameRate>",
      TAG_FRAMERATE_CLOSE = "</FrameRate>",
      TAG_FRAMESAMPLING_OPEN = "<FrameSampling>",
      TAG_FRAMESAMPLING_CLOSE = "</FrameSampling>";

  /**
   * Status is read as the text between Status=" and the next "> sequence, so Status must be the
   * last attribute of its element.
   */
  private static final String ATTRIBUTE_STATUS = "Status=\"",
      STATUS_OK = "Ok", GREATER_THAN = ">",
      DOUBLE_QUOTES = "\"";

  /**
   * Default Constructor - Must call @method setResponse before calling
   * @method getTransformedData
   */
  public RMSCStringResponseReader() {
  }

  /**
   * 
   * @param response - InputStream
   */
  public RMSCStringResponseReader(InputStream response) throws RMSCException {
    setResponse(response);
  }

  /**
   * setResponse
   * @param resp InputStream
   * Reads the whole XML response into memory and checks its status
   */
  public void setResponse(InputStream resp) throws RMSCException {
    try {
      // available() only sizes the buffer at the start; the loop below reads to end of stream
      // whatever that estimate was.
      StringBuffer respTemp = new StringBuffer(resp.available());

      BufferedInputStream bis = new BufferedInputStream(resp);
      int read = bis.read();

      // Appends each and every byte read from InputStream to response
      while (read != -1) {
        // Each byte becomes one char in the range 0..255 with no charset decoding; for example,
        // byte 0xC3 becomes U+00C3, and multi-byte sequences stay split into separate chars.
        respTemp.append((char) read);
        read = bis.read();
      }
      response = respTemp.toString();
      // Both streams are closed here, which is why close() on this reader has nothing left to do.
      resp.close();
      bis.close();

      // Check Transaction Status
      checkTransactionStatus();
    } catch (IOException ioe) {
      throw new RMSCException("TRANSACTION FAILURE", ioe.getMessage());
    }
  }

  /**
   * isTransactionOK
   * @return boolean - true on success else false 
   */
  public boolean isTransactionOK() {
    return transactionStatus;
  }

  /**
   * Returns the data of ResultObjectData element
   * @return String
   */
  public String getTransformedData() {
    // Takes the text after "<ResultObjectData" up to "</ResultObjectData>", which may still
    // include attributes and the tag's closing '>'. Both markers must be present or substring
    // throws.
    String tempData = response.substring(response
        .indexOf(TAG_RESULT_OBJECTDATA_OPEN)
        + TAG_RESULT_OBJECTDATA_OPEN.length(), response
        .indexOf(TAG_RESULT_OBJECTDATA_CLOSE));
    // Skips to just past the first '>', which drops any attributes. Example: ' Type="x">ABC' gives
    // "ABC"; with no attributes the text starts with '>', so index is 0 and the result is still
    // "ABC".
    int index = tempData.indexOf(GREATER_THAN);

    return tempData.substring(index + 1);

  }

  /**
   * Returns the Format of the Media
   * @return String - /Image/Audio/Picture/Sound/ValueElement
   */
  public String getFormatCodec(String mediaType) {
    // Stays null for a mediaType other than Image, Audio, Picture or Sound (compared without
    // regard to case), and getValue then returns null.
    String formatXmlElementData = null, format = null;
    if (response != null) {
      if (mediaType.equalsIgnoreCase("Image")) {
        formatXmlElementData = response.substring(response
            .indexOf(TAG_IMAGE_OPEN)
            + TAG_IMAGE_OPEN.length(), response.indexOf(TAG_IMAGE_CLOSE)).trim();
      }

      else if (mediaType.equalsIgnoreCase("Audio")) {
        formatXmlElementData = response.substring(response
            .indexOf(TAG_AUDIO_OPEN)
            + TAG_AUDIO_OPEN.length(), response.indexOf(TAG_AUDIO_CLOSE)).trim();
      }

      else if (mediaType.equalsIgnoreCase("Picture")) {
        formatXmlElementData = response.substring(response
            .indexOf(TAG_PICTURE_OPEN)
            + TAG_PICTURE_OPEN.length(), response.indexOf(TAG_PICTURE_CLOSE))
            .trim();
      }

      else if (mediaType.equalsIgnoreCase("Sound")) {
        formatXmlElementData = response.substring(response
            .indexOf(TAG_SOUND_OPEN)
            + TAG_SOUND_OPEN.length(), response.indexOf(TAG_SOUND_CLOSE))
            .trim();
      }

      // The Format lookup is limited to the chosen media element's text, so a Format element under
      // another media type is not picked up.
      format = getValue(formatXmlElementData, TAG_FORMAT_OPEN,
          TAG_FORMAT_CLOSE);
    }
    return format;
  }

  /**
   * Returns the size of the source image
   * @link Dimension
   * @return Dimension - height and width 
   */
  public Dimension getImageResolution() {
    // Returns null unless the status was Ok and both Height and Width parse to non-zero values.
    if (isTransactionOK()) {

      // Reads the first Height and Width found anywhere in the reply; text that is not a number
      // makes parseInt throw NumberFormatException.
      int height = getHeight(response), width = getWidth(response);
      if (height != 0 && width != 0) {
        if (Debug.isDebugEnabled()) {
          Debug.println(Debug.DEBUG, this, "The source image Size is "
              + "( Width --> " + width + ", Height --> " + height + ")");
        }

        return new Dimension(width, height);
      }

    }
    return null;
  }

  /**
   * Returns the Color Scheme of the Image
   * @return String
   */
  public String getColorScheme() {
    // The image, audio, picture and sound getters below all cut out their media element first,
    // then take the first matching child value. Both media markers must be present or substring
    // throws.
    return getValue(response.substring(response.indexOf(TAG_IMAGE_OPEN)
        + TAG_IMAGE_OPEN.length(), response.indexOf(TAG_IMAGE_CLOSE)).trim(),
        TAG_COLORSCHEME_OPEN, TAG_COLORSCHEME_CLOSE);

  }

  /**
   * Returns the Frame Count of the Image
   * @return String
   */
  public String getFrameCount() {
    return getValue(response.substring(response.indexOf(TAG_IMAGE_OPEN)
        + TAG_IMAGE_OPEN.length(), response.indexOf(TAG_IMAGE_CLOSE)).trim(),

    TAG_FRAMECOUNT_OPEN, TAG_FRAMECOUNT_CLOSE);
  }

  /**
   * Returns the Bit Rate of the Audio Media
   * @return String 
   */
  public String getAudioBitRate() {
    return getValue(response.substring(response.indexOf(TAG_AUDIO_OPEN)
        + TAG_AUDIO_OPEN.length(), response.indexOf(TAG_AUDIO_CLOSE)).trim(),
        TAG_BITRATE_OPEN, TAG_BITRATE_CLOSE);
  }

  /**
   * Returns the Sampling Rate of the Audio Media
   * @return String
   */
  public String getAudioSamplingRate() {
    return getValue(response.substring(response.indexOf(TAG_AUDIO_OPEN)
        + TAG_AUDIO_OPEN.length(), response.indexOf(TAG_AUDIO_CLOSE)).trim(),
        TAG_SAMPLINGRATE_OPEN, TAG_SAMPLINGRATE_CLOSE);
  }

  /**
   * Returns the Sample Size of the Audio Media
   * @return String 
   */
  public String getAudioSampleSize() {
    return getValue(response.substring(response.indexOf(TAG_AUDIO_OPEN)
        + TAG_AUDIO_OPEN.length(), response.indexOf(TAG_AUDIO_CLOSE)).trim(),
        TAG_SAMPLESIZE_OPEN, TAG_SAMPLESIZE_CLOSE);
  }

  /**
   * Returns the Mode of the Audio Media
   * @return String
   */
  public String getAudioMode() {
    return getValue(response.substring(response.indexOf(TAG_AUDIO_OPEN)
        + TAG_AUDIO_OPEN.length(), response.indexOf(TAG_AUDIO_CLOSE)).trim(),
        TAG_MODE_OPEN, TAG_MODE_CLOSE);
  }

  /**
   * Returns the Frame Rate of the Picture Media
   * @return String
   */
  public String getPictureFrameRate() {
    return getValue(response.substring(response.indexOf(TAG_PICTURE_OPEN)
        + TAG_PICTURE_OPEN.length(), response.indexOf(TAG_PICTURE_CLOSE))
        .trim(), TAG_FRAMERATE_OPEN, TAG_FRAMERATE_CLOSE);
  }

  /**
   * Returns the Bit Rate of the Picture Media
   * @return String
   */
  public String getPictureBitRate() {
    return getValue(response.substring(response.indexOf(TAG_PICTURE_OPEN)
        + TAG_PICTURE_OPEN.length(), response.indexOf(TAG_PICTURE_CLOSE))
        .trim(), TAG_BITRATE_OPEN, TAG_BITRATE_CLOSE);
  }

  /**
   * Returns the BitRate of the Sound Media
   * @return String
   */
  public String getSoundBitRate() {
    return getValue(response.substring(response.indexOf(TAG_SOUND_OPEN)
        + TAG_SOUND_OPEN.length(), response.indexOf(TAG_SOUND_CLOSE)).trim(),
        TAG_BITRATE_OPEN, TAG_BITRATE_CLOSE);
  }

  /**
   * Returns the Frame Sampling property of the Sound Media
   * @return String 
   */
  public String getSoundFrameSampling() {
    return getValue(response.substring(response.indexOf(TAG_SOUND_OPEN)
        + TAG_SOUND_OPEN.length(), response.indexOf(TAG_SOUND_CLOSE)).trim(),
        TAG_FRAMESAMPLING_OPEN, TAG_FRAMESAMPLING_CLOSE);
  }

  /**
   * Returns the Sampling Resolution property of the Sound Media
   * @return String
   */
  public String getSoundSamplingResolution() {
    return getValue(response.substring(response.indexOf(TAG_SOUND_OPEN)
        + TAG_SOUND_OPEN.length(), response.indexOf(TAG_SOUND_CLOSE)).trim(),
        TAG_SAMPLINGRESOLUTION_OPEN, TAG_SAMPLINGRESOLUTION_CLOSE);
  }

  /**
   * Returns the Sampling Mode property of the Sound Media
   * @return String 
   */
  public String getSoundMode() {
    return getValue(response.substring(response.indexOf(TAG_SOUND_OPEN)
        + TAG_SOUND_OPEN.length(), response.indexOf(TAG_SOUND_CLOSE)).trim(),
        TAG_MODE_OPEN, TAG_MODE_CLOSE);
  }

  /**
   * close the corresponding connection for the response
   * 
   */
  public void close() {
  }

  /**
   * Checks whether the transaction was successfull on the 
   * server. The XML response from the server must have the 
   * Status Attribute ( for the RequestResultMessage Element )
   * set to "Ok". Only then a call to @method getTransformedData 
   * will return data
   * @throws com.caltarex.converter.rmsc.RMSCException - Whenever 
   * the status of the transaction returned by server is not "Ok"
   */
  public void checkTransactionStatus() throws RMSCException {
    // Spans from the first Status=" in the reply to </RequestResultMessage>, so the status
    // attribute must come before that close tag.
    String respStatus, respStatusTemp = response.substring(response
        .indexOf(ATTRIBUTE_STATUS), response
        .indexOf(TAG_REQUEST_RESULTMESSAGE_CLOSE));

    // Example: 'Status="Ok">Done' yields "Ok". The comparison below ignores case, so "OK" and "ok"
    // also count as success.
    respStatus = respStatusTemp.substring(ATTRIBUTE_STATUS.length(),
        respStatusTemp.indexOf(DOUBLE_QUOTES + GREATER_THAN));

    if (respStatus.equalsIgnoreCase(STATUS_OK)) {
      if (Debug.isDebugEnabled()) {
        Debug.println(Debug.DEBUG, this, "RMSC transaction status -->"
            + respStatus);
      }

      transactionStatus = true;
    } else {
      transactionStatus = false;
      int index = respStatusTemp.indexOf(TAG_REQUEST_RESULTMESSAGE_OPEN);
      // The error description is the text between <RequestResultMessage> and its close tag. When
      // Status sits on RequestResultMessage itself, it is the text after the status.
      String errorDesc = index == -1 ? respStatusTemp.substring(respStatusTemp
          .indexOf(DOUBLE_QUOTES + GREATER_THAN) + 2) : respStatusTemp
          .substring(index + TAG_REQUEST_RESULTMESSAGE_OPEN.length());

      if (Debug.isErrorEnabled()) {
        Debug.println(Debug.ERROR, this, "RMSC transaction status -->"
            + respStatus);
      }
      // Thrown out of setResponse as well, because only IOException is caught there.
      throw new RMSCException("TRANSACTION FAILURE", errorDesc);

    }
  }

  /*
   * Returns the height value of source image
   * @param response - String representation of XML response from server
   * @return int 
   */
  private int getHeight(String response) {
    // Uses the first <Height> in the whole reply, not only inside Image; it must hold a decimal
    // integer after trimming.
    String height = response.substring(response.indexOf(TAG_HEIGHT_OPEN)
        + TAG_HEIGHT_OPEN.length(), response.indexOf(TAG_HEIGHT_CLOSE)).trim();
    if (height != null) {
      return Integer.parseInt(height);
    }

    return 0;
  }

  /*
   * Returns the width value of source image
   * @param response - String representation of XML response from server
   * @return int 
   */
  private int getWidth(String response) {
    String width = response.substring(response.indexOf(TAG_WIDTH_OPEN)
        + TAG_WIDTH_OPEN.length(), response.indexOf(TAG_WIDTH_CLOSE)).trim();
    if (width != null) {
      return Integer.parseInt(width);
    }

    return 0;
  }

  /**
   * Returns the Value String for an XML element specified as valueElement
   * @param mediaData String - Source String to be parsed
   * @param opElement String - Identifies the Opening Element for the XML data
   * @param clElement String - Identifies the Closing Element for the XML data
   * @return String - value
   */
  private String getValue(String mediaData, String opElement, String clElement) {
    // Only the first opElement..clElement pair is read, and the value is trimmed; a null source
    // gives null. Both markers must be present or substring throws.
    String value = null;
    if (mediaData != null) {
      value = mediaData.substring(mediaData.indexOf(opElement)
          + opElement.length(), mediaData.indexOf(clElement)).trim();
    }
    return value;
  }

}
