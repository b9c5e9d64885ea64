/*
 * Builds DOM documents through JAXP: every other method first gets a new DocumentBuilder from
 * getDocBuilder, then creates an empty document, creates one with a single root element, or parses
 * a URI, file or stream. Each builder comes from a factory that is namespace-aware and
 * non-validating, with external entities and external DTD loading turned off when the parser
 * supports those features.
 */
package com.caltarex.converter.rmsc;

import com.caltarex.converter.util.Debug;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Helper methods for creating and parsing DOM documents through JAXP.
 */
class XmlUtil {

  private static final String DEBUG_TRACE = "(DEBUG)XmlUtil:";

  public static Document newDOM() throws ParserConfigurationException {
    return getDocBuilder().newDocument();
  }

  public static Document newDOM(String elementName)
      throws ParserConfigurationException {
    Document document = getDocBuilder().newDocument();
    Element root = document.createElement(elementName);
    document.appendChild(root);
    return document;
  }

  public static DocumentBuilder getDocBuilder()
      throws ParserConfigurationException {
    // On any exception the stack trace is printed and null is returned, so a caller that then
    // calls parse or newDocument gets a NullPointerException instead of a checked exception.
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      dbf.setValidating(false);
      // Keep the parser from resolving external entities and DTDs
      try {
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (ParserConfigurationException pce) {
        // the parser implementation does not support these features
      }

      // This builder is made only to log its implementation class; the one returned is built
      // afresh below.
      if (Debug.isDebugEnabled()) {
        DocumentBuilder db = dbf.newDocumentBuilder();
        Debug.println(Debug.DEBUG, DEBUG_TRACE,
            "Document builder implementation : " + db.getClass().getName());
      }

      return dbf.newDocumentBuilder();
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public static Document getDOM(String uri)
      throws ParserConfigurationException, SAXException, IOException {
    return getDocBuilder().parse(uri);
  }

  public static Document getDOM(File file) throws ParserConfigurationException,
      SAXException, IOException {
    return getDocBuilder().parse(file);
  }

  public static Document getDOM(InputStream is)
      throws ParserConfigurationException, SAXException, IOException {
    return getDocBuilder().parse(is);
  }
}
