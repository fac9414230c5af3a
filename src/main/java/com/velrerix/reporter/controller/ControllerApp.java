package com.velrerix.reporter.controller;

import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.reporter.model.IModel;
import com.velrerix.reporter.model.ListenerSettings;
import com.velrerix.reporter.model.ModelApp;
import com.velrerix.reporter.view.Status;
import com.velrerix.reporter.view.builder.ExchangeData;

/**
 * The Class ControllerApp.
 */
public class ControllerApp implements IController {
  
  /** The model. */
  private IModel model = new ModelApp();

  /**
   * Inits the swop.
   * 
   * @param listener the listener
   */
  @Override
  public void initSwop(IListenerArchive listener) {
    // Every method here forwards to the ModelApp created with this controller, and the controller
    // keeps no state of its own.
    model.initSwop(listener);
  }

  /**
   * Save settings.
   */
  @Override
  public void saveSettings() {
    // Neither settings call takes arguments; what is stored and where is decided entirely by the
    // model.
    model.saveSettings();
  }
  
  /**
   * Read settings.
   */
  @Override
  public void readSettings() {
    model.readSettings();
  }

  /**
   * Read address.
   * 
   * @return the int[]
   */
  @Override
  public int[] getAddress() {
    // Nothing is checked at this level; the model's result is returned as it comes.
    return model.getAddress();
  }

  /**
   * Sets the address.
   * 
   * @param fastReading the flag to fast reading
   * @param broadcast the flag broadcast
   * @param address the address
   * @return true, if successful
   */
  @Override
  public boolean setAddress(boolean fastReading, boolean broadcast, int[] address) {
    // The flags and the array reach the model unchanged, and acceptance is decided only there.
    return model.setAddress(fastReading, broadcast, address);
  }

  /**
   * Checks if is broadcast address.
   * 
   * @return true, if is broadcast address
   */
  @Override
  public boolean isBroadcastAddress() {
    return model.isBroadcastAddress();
  }

  /**
   * Checks if is mode fast reading.
   * 
   * @return true, if is mode fast reading
   */
  @Override
  public boolean isModeFastReading() {
    return model.isModeFastReading();
  }

  /**
   * Gets the exchange extra.
   * 
   * @return the exchange extra
   */
  @Override
  public ExchangeData getExchangeExtra() {
    return model.getExchangeExtra();
  }

  /**
   * Sets the exchange extra.
   * 
   * @param data the new exchange extra
   */
  @Override
  public void setExchangeExtra(ExchangeData data) {
    model.setExchangeExtra(data);
  }

  /**
   * Gets the exchange.
   * 
   * @return the exchange
   */
  @Override
  public ExchangeData getExchange() {
    return model.getExchange();
  }

  /**
   * Sets the exchange.
   * 
   * @param data the new exchange
   */
  @Override
  public void setExchange(ExchangeData data) {
    model.setExchange(data);
  }

  /**
   * Gets the device.
   * 
   * @return the device
   */
  @Override
  public DeviceDibus getDevice() {
    return model.getDevice();
  }

  /**
   * Method clear.
   */
  @Override
  public void clear() {
    model.clear();
  }

  /**
   * Checks if is read archive.
   * 
   * @return true, if is read archive
   */
  @Override
  public boolean isReadArchive() {
    return model.isReadArchive();
  }

  /**
   * Method set path.
   * 
   * @param path
   *            путь
   */
  @Override
  public void setPath(String path) {
    model.setPath(path);
  }

  /**
   * Method get path.
   * 
   * @return путь
   */
  @Override
  public String getPath() {
    return model.getPath();
  }

  /**
   * Method start Button "Read".
   * 
   * @param fieldAddress the field address
   * @param start start
   * @param stop stop
   * @return the string
   */
  @Override
  public String startRead(String fieldAddress, long start, long stop) {
    // start and stop are not validated here, so any range check belongs in the model.
    return model.startRead(fieldAddress, start, stop);
  }

  /**
   * Method stop Button "Read".
   */
  @Override
  public void stopRead() {
    model.stopRead();
  }

  /**
   * Preview.
   * 
   * @param idRow
   *            id row
   */
  @Override
  public void preview(long idRow) {
    // idRow reaches the model unchanged.
    model.preview(idRow);
  }

  /**
   * Gets the version.
   * 
   * @return the version
   */
  @Override
  public String getVersion() {
    return model.getVersion();
  }

  /**
   * Record count.
   * 
   * @return the long
   */
  @Override
  public long recordCount() {
    return model.recordCount();
  }

  /**
   * Method create file.
   * 
   * @param header
   *            header
   */
  @Override
  public void createFile(String header) {
    // createFile, writeFile and exitFile are forwarded one to one; this class does not enforce
    // calling them in that order.
    model.createFile(header);
  }

  /**
   * Method write file.
   * 
   * @param row
   *            row
   */
  @Override
  public void writeFile(String row) {
    model.writeFile(row);
  }

  /**
   * Method exit file.
   */
  @Override
  public void exitFile() {
    model.exitFile();
  }
  
  /**
   * Gets the status.
   * 
   * @return the status
   */
  @Override
  public Status.StatusKey getStatus() {
    return model.getStatus();
  }

  /**
   * Adds the listener settings.
   * 
   * @param listener the listener
   */
  @Override
  public void addListenerSettings(ListenerSettings listener) {
    // Add and remove both go to the model owned by this instance, so a listener has to be removed
    // through the same controller that added it.
    model.addListenerSettings(listener);
  }

  /**
   * Removes the listener settings.
   * 
   * @param listener the listener
   */
  @Override
  public void removeListenerSettings(ListenerSettings listener) {
    model.removeListenerSettings(listener);
  }
}
