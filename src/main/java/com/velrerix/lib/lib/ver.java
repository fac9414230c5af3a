package com.velrerix.lib.lib;

import java.util.Map;

/**
 * Version of the library, read from the ver.xml beside this class.
 */
public class ver {

  public static Map<String, String> main(String[] args) {
    return com.velrerix.reporter.app.ver.parceXmlFile(ver.class.getResourceAsStream("ver.xml"),
        com.velrerix.reporter.app.ver.TAG, com.velrerix.reporter.app.ver.NODE);
  }
}
