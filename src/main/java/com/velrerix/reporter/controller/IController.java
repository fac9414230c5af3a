package com.velrerix.reporter.controller;

import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.reporter.model.ListenerSettings;
import com.velrerix.reporter.view.Status;
import com.velrerix.reporter.view.builder.ExchangeData;

/**
 * The Interface Controller.
 */
public interface IController {
	
	/**
	 * ControllerApp hands this listener straight to its model.
	 */
	public void initSwop(IListenerArchive listener);

	/**
	 * Save settings.
	 */
	public void saveSettings();
	
	/**
	 * Read settings.
	 */
	public void readSettings();
	
	/**
	 * Read address.
	 *
	 * @return the int[]
	 */
	public int[] getAddress();

	/**
	 * Sets the address.
	 *
	 * @param fastReading the flag to fast reading
	 * @param broadcast the flag broadcast
	 * @param address the address
	 * @return true, if successful
	 */
	public boolean setAddress(boolean fastReading, boolean broadcast, int[] address);

	/**
	 * Checks if is broadcast address.
	 *
	 * @return true, если широковещательный адрес
	 */
	public boolean isBroadcastAddress();
	
	/**
	 * Checks if is mode fast reading.
	 *
	 * @return true, if is mode fast reading
	 */
	public boolean isModeFastReading();

	/**
	 * Gets the exchange extra.
	 *
	 * @return the exchange extra
	 */
	public ExchangeData getExchangeExtra();

	/**
	 * Sets the exchange extra.
	 *
	 * @param data the new exchange extra
	 */
	public void setExchangeExtra(ExchangeData data);

	/**
	 * Gets the exchange.
	 *
	 * @return the exchange
	 */
	public ExchangeData getExchange();

	/**
	 * Sets the exchange.
	 *
	 * @param data the new exchange
	 */
	public void setExchange(ExchangeData data);

	/**
	 * Gets the device.
	 *
	 * @return the device
	 */
	public DeviceDibus getDevice();

	/**
	 * Method clear.
	 *
	 */
	public void clear();

	/**
	 * Checks if is read archive.
	 *
	 * @return true, if is read archive
	 */
	public boolean isReadArchive();

	/**
	 * Method set path.
	 */
	public void setPath(String path);

	/**
	 * Method get path.
	 *
	 * @return путь
	 */
	public String getPath();

	/**
	 * Method start Button "Read".
	 *
	 * @param fieldAddress the field address
	 * @param start start
	 * @param stop stop
	 * @return the string
	 */
	public String startRead(String fieldAddress, long start, long stop);

	/**
	 * Method stop Button "Read".
	 */
	public void stopRead();

	/**
	 * Preview.
	 *
	 * @param idRow id row
	 */
	public void preview(long idRow);

	/**
	 * Gets the version.
	 *
	 * @return the version
	 */
	public String getVersion();

	/**
	 * Record count.
	 *
	 * @return the long
	 */
	public long recordCount();

	/**
	 * Method create file.
	 *
	 */
	public void createFile(String header);

	/**
	 * Method write file.
	 *
	 * @param row row
	 */
	public void writeFile(String row);

  /**
   * Ends the createFile and writeFile sequence; the interface itself does not enforce that order.
   */
  public void exitFile();

  /**
   * In ControllerApp the value comes straight from the model, with no mapping in between.
   */
  public Status.StatusKey getStatus();

  /**
   * ListenerSettings declares only update(); in ControllerApp both add and remove reach the same
   * model instance.
   */
  public void addListenerSettings(ListenerSettings listener);

  public void removeListenerSettings(ListenerSettings listener);
}
