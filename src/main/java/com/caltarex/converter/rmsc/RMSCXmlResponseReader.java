package com.caltarex.converter.rmsc;

import com.caltarex.converter.util.Debug;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the RMSCResponseReader 
 * interface and caters to the XML responses from RMSC Server,
 * parsed into a DOM
 */

class RMSCXmlResponseReader implements RMSCResponseReader {
  /**
   * DOM of the last reply; xmlResult is its first XMLResult element.
   */
  private Document dom = null;
  /**
   * Kept only so close() can close it later; parsing does not close it here.
   */
  private InputStream response = null;
  private Element xmlResult = null;	
  private boolean transactionStatus = false;

  //XML Tags
  private static final String TAG_XMLRESULT = "XMLResult",
  TAG_REQUESTRESULTMESSAGE  = "RequestResultMessage",
  TAG_RESULTOBJECTDATA = "ResultObjectData", TAG_INPUTPARAMS="InputParams",
    TAG_IMAGE = "Image", TAG_AUDIO = "Audio", TAG_PICTURE = "Picture",
    TAG_SOUND = "Sound",TAG_FORMAT = "Format", TAG_HEIGHT="Height",
    TAG_WIDTH = "Width", TAG_COLORSCHEME = "ColorScheme", 
    TAG_FRAMECOUNT = "FrameCount", TAG_SAMPLINGRESOLUTION="SamplingResolution",
    TAG_SAMPLINGRATE ="SamplingRate",TAG_SAMPLESIZE = "SampleSize",
    TAG_MODE = "Mode", TAG_BITRATE="BitRate", TAG_FRAMERATE="FrameRate",
    TAG_FRAMESAMPLING ="FrameSampling"; 

  //XML Attributes
  private static final String ATTRIBUTE_STATUS = "Status";

  //XML Element Values
  private static final String STATUS_OK = "Ok", STATUS_ERROR = "Error";
    

  /**
   * Default Constructor - Must call @method setResponse before calling
   * @method getTransformedData 
   */
  public RMSCXmlResponseReader(){};

  /**
   * 
   * @param response - InputStream
   */
  public RMSCXmlResponseReader(InputStream response)
    throws RMSCException {
    setResponse(response);
  }

  /**
   * setResponse
   * @param response InputStream
   */
  public void setResponse(InputStream response)
    throws RMSCException {
    // Stored before parsing, so close() can still reach the stream if parsing fails.
    this.response = response;
    try {
      // Uses the DocumentBuilder settings in XmlUtil.getDocBuilder.
      dom = XmlUtil.getDOM(response);
      // Root Element is XMLResult
      xmlResult = (Element)dom.getElementsByTagName(TAG_XMLRESULT)
	.item(0);
      
      // If no XMLResult element exists, xmlResult is null and the status check fails; that failure
      // is caught below.
      checkTransactionStatus();
    } catch (Exception ex) {
      if (Debug.isErrorEnabled()) {
	Debug.println(Debug.ERROR, this, "Exception occured while building the DOM");
      }
      // Every failure, including the RMSCException from the status check, is rethrown as a new
      // RMSCException that carries only the caught exception's message.
      throw new RMSCException("TRANSACTION FAILURE", 
			      ex.getMessage());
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
  public String getTransformedData(){
      if(isTransactionOK()){
        // Only the first ResultObjectData counts; its first child node must exist, and its value
        // is the payload returned.
        Element resultObjectElement = (Element)dom.getElementsByTagName(TAG_RESULTOBJECTDATA)
	    .item(0);
	if(resultObjectElement!=null){
	  return resultObjectElement.getChildNodes().item(0).getNodeValue();
	}
	return null;
    }
    return null;
  }
  
  

  /**
   * Returns the size of the source image
   * @link Dimension
   * @return Dimension - height and width 
   */
  public Dimension getImageResolution() {
    // Unlike the string reader, this checks only that XMLResult exists, not the transaction
    // status.
    if (xmlResult != null) {
      // First Height and Width anywhere below the root; each must have a text child that holds a
      // decimal integer.
      String height = xmlResult.getElementsByTagName(TAG_HEIGHT)
		       .item(0).getChildNodes()
	.item(0).getNodeValue();
      String width = xmlResult.getElementsByTagName(TAG_WIDTH)
		      .item(0).getChildNodes()
	.item(0).getNodeValue();
      
      if (Debug.isDebugEnabled()) {
	Debug.println(Debug.DEBUG, this, "The source image Size is "
	  + "( Width --> " + width + ", Height --> " + height + ")");
      }

      return new Dimension(Integer.parseInt(width), Integer.parseInt(height)); 
    }
    return null;
  }

  /**
   * Returns the Format of the Media
   * @return String - /Image/Audio/Picture/Sound/ValueElement
   */
  public String getFormatCodec(String mediaType) {
    Element mediaElement = null;
    String format = null;

    // Media type is matched without regard to case; any other type returns null without searching.
    if (mediaType.equalsIgnoreCase("Image"))
      mediaElement = (Element) xmlResult.getElementsByTagName(TAG_IMAGE)
	.item(0);
    else if (mediaType.equalsIgnoreCase("Audio"))
      mediaElement = (Element) xmlResult.getElementsByTagName(TAG_AUDIO)
	.item(0);
    else if (mediaType.equalsIgnoreCase("Picture"))
      mediaElement = (Element) xmlResult.getElementsByTagName(TAG_PICTURE)
	.item(0);
    else if (mediaType.equalsIgnoreCase("Sound"))
      mediaElement = (Element) xmlResult.getElementsByTagName(TAG_SOUND)
	.item(0);
    else
      return format;

    format = getNodeValue(mediaElement, TAG_FORMAT);
    return format;
  }

  /**
   * Returns the Color Scheme of the Image
   * @return String
   */
  public String getColorScheme() {
    // The media getters below take the first element of that media type under XMLResult and then
    // the first value child inside it.
    Element  imageElement = (Element) xmlResult.getElementsByTagName(TAG_IMAGE)
      .item(0);
    return getNodeValue(imageElement, TAG_COLORSCHEME);
  }

  /**
   * Returns the Frame Count of the Image
   * @return String
   */
  public String getFrameCount() {
    Element imageElement = (Element) xmlResult.getElementsByTagName(TAG_IMAGE)
      .item(0);
    return getNodeValue(imageElement, TAG_FRAMECOUNT);
  }

  /**
   * Returns the Bit Rate of the Audio Media
   * @return String 
   */
  public String getAudioBitRate() {
    Element audioElement = (Element) xmlResult.getElementsByTagName(TAG_AUDIO)
      .item(0);
    return getNodeValue(audioElement, TAG_BITRATE);
  }
  
  /**
   * Returns the Sampling Rate of the Audio Media
   * @return String
   */
  public String getAudioSamplingRate() {
    Element audioElement = (Element) xmlResult.getElementsByTagName(TAG_AUDIO)
      .item(0);
    return getNodeValue(audioElement, TAG_SAMPLINGRATE);
  }
  
  /**
   * Returns the Sample Size of the Audio Media
   * @return String 
   */
  public String getAudioSampleSize() {
    Element audioElement = (Element) xmlResult.getElementsByTagName(TAG_AUDIO)
      .item(0);
    return getNodeValue(audioElement, TAG_SAMPLESIZE);
  }

  /**
   * Returns the Mode of the Audio Media
   * @return String
   */
  public String getAudioMode() {
    Element audioElement = (Element) xmlResult.getElementsByTagName(TAG_AUDIO)
      .item(0);
    return getNodeValue(audioElement, TAG_MODE);
  }

  /**
   * Returns the Frame Rate of the Picture Media
   * @return String
   */
  public String getPictureFrameRate() {
    Element pictureElement = (Element) xmlResult.
      getElementsByTagName(TAG_PICTURE).item(0);
    return getNodeValue(pictureElement, TAG_FRAMERATE);		
  }

  /**
   * Returns the Bit Rate of the Picture Media
   * @return String 
   */
  public String getPictureBitRate() {
    Element pictureElement = (Element) xmlResult.
      getElementsByTagName(TAG_PICTURE).item(0);
    return getNodeValue(pictureElement, TAG_BITRATE);		
  }

  /**
   * Returns the BitRate of the Sound Media
   * @return String
   */
  public String getSoundBitRate() {
    Element soundElement = (Element) xmlResult.
      getElementsByTagName(TAG_SOUND).item(0);
    return getNodeValue(soundElement, TAG_BITRATE);		
  }

  /**
   * Returns the Frame Sampling property of the Sound Media
   * @return String 
   */
  public String getSoundFrameSampling() {
    Element soundElement = (Element) xmlResult.
      getElementsByTagName(TAG_SOUND).item(0);
    return getNodeValue(soundElement, TAG_FRAMESAMPLING);		
  }

  /**
   * Returns the Sampling Resolution property of the Sound Media
   * @return String
   */
  public String getSoundSamplingResolution() {
    Element soundElement = (Element) xmlResult.
      getElementsByTagName(TAG_SOUND).item(0);
    return getNodeValue(soundElement, TAG_SAMPLINGRESOLUTION);		
  }

  /**
   * Returns the Sampling Mode property of the Sound Media
   * @return String 
   */
  public String getSoundMode() {
    Element soundElement = (Element) xmlResult.
      getElementsByTagName(TAG_SOUND).item(0);
    return getNodeValue(soundElement, TAG_MODE);		
  }

  
  /**
   * Checks whether the transaction was successfull on the 
   * server. The XML response from the server must have the 
   * Status Attribute ( for the XMLResult Element )
   * set to "Ok". Only then a call to @method getTransformedData 
   * will return data
   * @throws com.caltarex.converter.rmsc.RMSCException - Whenever 
   * the status of the transaction returned by server is not "Ok"
   */
  public void checkTransactionStatus() throws RMSCException {
    // DOM getAttribute returns an empty string when Status is absent, which is treated as failure.
    String respStatus 
      = xmlResult.getAttribute(ATTRIBUTE_STATUS);
    
    // Case is ignored, so "OK" and "ok" also count as success.
    if (respStatus.equalsIgnoreCase(STATUS_OK)) {
      if (Debug.isDebugEnabled()) {
	Debug.println(Debug.DEBUG, this, "RMSC transaction status -->"
		      + respStatus);
      }
      
      transactionStatus = true;
    }
    else {
      transactionStatus = false;
      // The error text is the value of the first child of the first RequestResultMessage element.
      String errorDesc = dom.getElementsByTagName(TAG_REQUESTRESULTMESSAGE).item(0)
	.getChildNodes().item(0).getNodeValue();
      
      if (Debug.isErrorEnabled()) {
	Debug.println(Debug.ERROR, this, "RMSC transaction status -->"
		      + respStatus);
      }
      throw new RMSCException("TRANSACTION FAILURE", errorDesc);
    }
    
  }

  public void close(){
    try{
      // Closes the stream kept by setResponse; an IOException is printed and not propagated.
      response.close();
    }catch(IOException ie){
      ie.printStackTrace();
      
    }
  }
  
  /**
   * Returns the value of a DOM element node
   * @param mediaElement Element
   * @param valueElement String
   * @return String
   */
  private String getNodeValue(Element mediaElement, String valueElement) {
    // Takes the first matching descendant and returns its first child's value, so the value is
    // expected to be a text node.
    return mediaElement.getElementsByTagName(valueElement).item(0)
      .getChildNodes().item(0).getNodeValue();
  }
}
