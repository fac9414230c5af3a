package com.velrerix.reporter.app;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class ver.
 */
public class ver {
  
  /** The Constant NODE. */
  public static final String[] NODE = { "mainversion", "subversion", "build", "date"};
  
  /** The Constant TAG. */
  public static final String TAG = "info";
  
  /** The installed version. */
  private static Map<String, String> installedVersion;
  
  /**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 * 
	 */
  public static Map<String, String> main(String[] args) {
    // Each call rereads the bundled ver.xml and replaces the static installedVersion before
    // returning it.
    ver installed = new ver();
    installed.getVersion();
    return installedVersion;
  }

  /**
   * Method get version.
   */
  public void getVersion() {
    // The version bundled on the classpath is the installed one that getVersionOutDate compares
    // against.
    InputStream mfStream = getClass().getClassLoader().getResourceAsStream("com/velrerix/reporter/app/ver.xml");
    installedVersion = parceXmlFile(mfStream, TAG, NODE);
  }

  /**
   * Parce xml file.
   * 
   * @param is the input stream
   * @param tagName the tag name
   * @param node the node
   * @return the map
   */
  public static Map<String, String> parceXmlFile(InputStream is, String tagName, String[] node) {
    // Parse errors are printed and swallowed, so the caller gets whatever was put before the
    // failure, possibly an empty map.
    Map<String, String> map = new HashMap<String, String>();
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(is);
      doc.getDocumentElement().normalize();
      NodeList nList = doc.getElementsByTagName(tagName);
      // Every info element writes the same keys, so with several elements the last one wins.
      for (int iTemp = 0; iTemp < nList.getLength(); iTemp++) {
        Node nNode = nList.item(iTemp);
        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
          Element eElement = (Element) nNode;
          for (int iTer = 0; iTer < node.length; iTer++) {
            // String.valueOf turns a null node value into the text "null".
            map.put(node[iTer], String.valueOf(getTagValue(node[iTer], eElement)));
          }
        }
      }
    }
    catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return map;
  }

  /**
   * Parce xml file.
   * 
   * @param is the URI
   * @param tagName the tag name
   * @param node the node
   * @return the map
   */
  public static Map<String, String> parceXmlFile(String is, String tagName, String[] node) {
    Map<String, String> map = new HashMap<String, String>();
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // the document may come from the network, so external entities and DTDs are not loaded
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbFactory.setExpandEntityReferences(false);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      // This overload takes a URI string that the parser fetches, unlike the stream overload.
      Document doc = dBuilder.parse(is);
      doc.getDocumentElement().normalize();
      NodeList nList = doc.getElementsByTagName(tagName);
      for (int iTemp = 0; iTemp < nList.getLength(); iTemp++) {
        Node nNode = nList.item(iTemp);
        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
          Element eElement = (Element) nNode;
          for (int iTer = 0; iTer < node.length; iTer++) {
            map.put(node[iTer], String.valueOf(getTagValue(node[iTer], eElement)));
          }
        }
      }
    }
    catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return map;
  }
  
  /**
   * Method get tag value.
   * 
   * @param sTag the tag name
   * @param eElement the element
   * @return the string
   */
  private static String getTagValue(String sTag, Element eElement) {
    // Uses the first matching descendant and the value of its first child. A missing tag or an
    // empty element throws here, and the caller's catch then leaves the remaining keys out of the
    // map.
    NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
    Node nValue = nlList.item(0);
    return nValue.getNodeValue();
  }

  /**
   * <p>Метод возвращает данные о версии файла, который нужно обновить или {@code null}. </p>
   *	
   * @param url путь
   * @return версия, если она новее текущей, иначе {@code null}.
   */
  public static final Map<String, String> getVersionOutDate(String url) {
    // Compares mainversion, then subversion, then build as integers; date is never compared. For
    // example, a remote 2.5.17 against an installed 2.4.30 is returned at the subversion step.
    Map<String, String> newVersion = parceXmlFile(url, TAG, NODE);
    Map<String, String> oldVersion = ver.main(null);
    
    // parseInt throws on an absent or non-numeric value, and this method does not catch it.
    if ( Integer.parseInt(newVersion.get(NODE[0])) > Integer.parseInt(oldVersion.get(NODE[0])) ) 
      return newVersion;
    else if ( Integer.parseInt(newVersion.get(NODE[0])) < Integer.parseInt(oldVersion.get(NODE[0])) ) 
      return null;
    else if ( Integer.parseInt(newVersion.get(NODE[1])) > Integer.parseInt(oldVersion.get(NODE[1])) ) 
      return newVersion;
    else if ( Integer.parseInt(newVersion.get(NODE[1])) < Integer.parseInt(oldVersion.get(NODE[1])) ) 
      return null;
      else if ( Integer.parseInt(newVersion.get(NODE[2])) > Integer.parseInt(oldVersion.get(NODE[2])) )
        return newVersion; 
    // Equal versions also return null.
    return null;
  }
}
