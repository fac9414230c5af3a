package com.velrerix.reporter.model;

import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.reporter.view.Status;
import com.velrerix.reporter.view.builder.ExchangeData;

/**
 * The Interface IModel.
 */
public interface IModel {
  
  /**
   * ControllerApp is a pure pass-through, so each IController call arrives here with the same
   * arguments.
   */
  void initSwop(IListenerArchive listener);

  /**
   * Save settings.
   */
  void saveSettings();

  void readSettings();

  /**
   * Gets the address.
   * 
   * @return the address
   */
  int[] getAddress();

  public Status.StatusKey getStatus();

  /**
   * Sets the address.
   * 
   * @param fastReading the flag read fast
   * @param broadcast the flag broadcast address
   * @param address the address
   * @return true, if successful
   */
  boolean setAddress(boolean fastReading, boolean broadcast, int[] address);

  boolean isModeFastReading();

  boolean isBroadcastAddress();

  ExchangeData getExchangeExtra();

  void setExchangeExtra(ExchangeData data);

  ExchangeData getExchange();

  void setExchange(ExchangeData data);

  DeviceDibus getDevice();

  void clear();

  boolean isReadArchive();

  void setPath(String directoryPath);

  String getPath();

  /**
   * start and stop arrive as the caller passed them, because ControllerApp checks nothing.
   */
  String startRead(String fieldAddress, long start, long stop);

  void stopRead();

  void preview(long row);

  /**
   * Gets the version.
   * 
   * @return the version
   */
  String getVersion();

  long recordCount();

  /**
   * Receives the header argument of IController.createFile unchanged.
   */
  void createFile(String fixedDataLoads);

  void writeFile(String iHtml);

  void exitFile();

  void addListenerSettings(ListenerSettings listener);

  void removeListenerSettings(ListenerSettings listener);
}
