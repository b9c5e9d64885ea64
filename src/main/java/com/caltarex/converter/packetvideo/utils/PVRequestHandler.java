package com.caltarex.converter.packetvideo.utils;

import alcatel.tess.hometop.gateways.utils.Recyclable;

import com.caltarex.converter.packetvideo.PVProperties;
import com.caltarex.converter.util.Debug;
import com.caltarex.proxylet.http.HttpClient;
import com.caltarex.proxylet.http.HttpClientFactory;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

/**
 * This class use the Jakarta's commons-httpclient library
 * to handle some java requests like PUT => putMethod;
 * DELETE => deleteMethod; and receive some java response.
 * In fact, it will simulate the HTTP requests but all in java
 * langage. 
 */
public class PVRequestHandler implements Recyclable{
  // WebDav objectClass to handle resources
	WebdavResource wdrRoot = null;  
   
  /**
   * The WebDAV connection is set up here. If it fails, wdrRoot stays null and each store or remove
   * call tries init() again.
   */
  PVRequestHandler() {
    init();
  }
  
  private void init() {
    wdrRoot = getWebdavResource();  
  }
  
  /**
	 * This method uses the putMethod function of WebDav Class to create
   * a local resource, and then put code (which is the file's content)
   * in it. This method simulates the HTTP method 'PUT'.
   * @param code The file's content.
   * @param fileName The file's name.	 
	 */
	public boolean storeMediaFile(byte[] code, String fileName, boolean forceCreate) {
    boolean stored = false;
    boolean checked = false;
    
    if (wdrRoot == null) {
      init();
    }
    
    if (wdrRoot != null) {
      try {        
        // The existence check runs only when forceCreate is true, and a file already on the server
        // is then reported as stored without being put again. With forceCreate false, the file is
        // always put.
        if (forceCreate) {
          if (Debug.isDebugEnabled()) {
            Debug.println(Debug.DEBUG, this,
            "Check if file is already existing on Packet Video server");
          }  
          checked = check(fileName);
        }
        if (!checked) {
          if (Debug.isDebugEnabled()) {
            Debug.println(Debug.DEBUG, this,
            "File does not exist yet on Packet Video server or must be overwritten");
          }  
          // The remote path is the root collection path, a slash and the file name. For example,
          // /pv with clip.3gp gives /pv/clip.3gp.
          stored = wdrRoot.putMethod (wdrRoot.getPath()+"/"+fileName, code);
        }
        else {
          stored = true;
        }
      } catch (Exception e) {
        if (Debug.isWarnEnabled()) {
          Debug.println(Debug.WARN, this,
              "Impossible to put " + fileName + " on Packet Video server");
        }    
      }
    }
    return stored;
  }
  
  /**
   * This method uses the deleteMethod function of WebDav Class to remove
   * a local resource. This method simulates the HTTP method 'DELETE'.
   * @param fileName The file's name.
   */
  public boolean removeMediaFile(String fileName) {
    boolean removed = false;

    if (wdrRoot == null) {
      init();
    }
    
    if (wdrRoot != null) {
      // A file that is already absent counts as removed, so deleting the same name twice reports
      // success both times.
      if (!check(fileName)) {
		    // file does not exist
		    return true;
	  	}
      try {
        removed = wdrRoot.deleteMethod (wdrRoot.getPath()+"/"+fileName); 
      } catch (Exception e) {
        if (Debug.isWarnEnabled()) {
          Debug.println(Debug.WARN, this,
              "Impossible to remove " + fileName + " on Packet Video server");
        }    
      }
    }
    return removed;
  }
    
  /**
   * This method uses the HTTP GET client to receive back a SDP file from the Packet Video
   * SDP generator application. The GET request is built from the configuration.
   */  
  public byte[] getSDPFile(String fileName) {
    byte[] SDPFile = null;
    HttpClient client = null;
    
    try {      
      client = HttpClientFactory.newHttpClient(buildSDPRequest(fileName));
      client.doGET();
      
      // Only status 200 yields content. Any other status, or an exception, returns null.
      if (client.getStatus() == 200) {
        SDPFile = client.getResponse();
      }
      else {
        if (Debug.isErrorEnabled()) {
          Debug.println(Debug.ERROR, this,
          "Request failed " + client.getReason());
        } 
      }
    }
    catch (Exception e) {
      if (Debug.isErrorEnabled()) {
        Debug.println(Debug.ERROR, this,
        "Impossible to get SDP file. " + e.getMessage());
      } 
    }  
    return SDPFile;
  }
  
  /**
   * This method builds a GET request for the SDP generation application,
   * with the parameters read from the configuration file
   */
  private String buildSDPRequest(String fileName) {
    String param;
    String val;
    String request = PVProperties.getSDPServletURL();
    Vector params = PVProperties.getSDPRequestParams();
    String pre;
    // building complete request
    for (int i = 0; i < params.size(); i++) {
      param = (String)params.get(i);
      val = null;
      if (param.equalsIgnoreCase("clip")) {
        val = PVProperties.getRelativePath() + "/" + fileName;
      }
      else {
        val = PVProperties.getParamValue(param);
      }
      if (val != null) {
        pre = (request.indexOf('?') == -1)?"?":"&";
        // Example: servlet URL S with params clip and fmt gives
        // S?clip=<relativePath>/a.3gp&fmt=<value>.
        request = request.concat(pre).concat(param + "="+val);
      }
    }
    if (Debug.isDebugEnabled()) {
      Debug.println(Debug.DEBUG, this,
          "Request: " + request);
    }
    return request;
  }
	

	/**
	 * This method uses the propfindMethod of the WebDav class to get information about
	 * a remote resource.
	 */
	public Enumeration getFileInfo(String fileName, Vector attributes){
		try {
			// Returns null on any exception, which check() treats as a missing file.
			return wdrRoot.propfindMethod(wdrRoot.getPath()+"/"+fileName, attributes);				
		}
		catch (Exception e){
			System.out.println(e);
			return null;
		}
	}
	    
  /**
   * Returns null if building the URL or the resource fails. Credentials are set only when both
   * user and password are configured, and a proxy only when a host is set and the port is not -1.
   */
  private WebdavResource getWebdavResource() {
    WebdavResource wdrRoot = null;
    HttpURL httpURL = null;
    
    try {
      // get PV_URL	
      httpURL = new HttpURL(PVProperties.getPVURL());
      
      // get Authentication info. if any
      String user = PVProperties.getPVDAVUser();
      String pwd = PVProperties.getPVDAVPasswd();
      if (user != null && pwd != null) {
        httpURL.setUserinfo(user,pwd);  
      }
      
      // get Proxy info. if any
      String proxyHost = PVProperties.getPVProxyHost();
      int proxyPort = PVProperties.getPVProxyPort();
      
      if (proxyHost != null && proxyPort != -1) {
        wdrRoot = new WebdavResource(httpURL, proxyHost,proxyPort);
      }
      else {
        wdrRoot = new WebdavResource(httpURL);
      }
      
    } catch (Exception e) {
      if (Debug.isErrorEnabled()) {
        Debug.println(Debug.ERROR, this,
            "Impossible to get one WebdavResource object on Packet Video server");
        e.printStackTrace();
      }      
    }
  
    return wdrRoot;
  }
    
  /**
	 * This method uses the getFileInfo method to check if a remote file is correctly
	 * stored on the HTTP server.
	 * 
	 * @return true if the file exists on the server.
	 */
	private boolean check(String fileName) {
		// Asks only for the creationdate property. Any returned element means the file exists,
		// while a null or empty result means it does not.
		Vector attributes = new Vector();
		attributes.add("creationdate");
		Enumeration emr = getFileInfo(fileName,attributes);
    
		if ((emr != null) && emr.hasMoreElements()) {
			return true;
		}
    
		return false;
	}
  
   /**
    * Handlers keep their WebDAV connection between pool uses, and there is no per-use state to
    * reset.
    */
   public void recycled() {
      // nothing to do
   }
   
  /**
   * Always reports the handler as reusable.
   */
  public boolean isValid() {
      // at the moment just return true
      return true;
  }
}
