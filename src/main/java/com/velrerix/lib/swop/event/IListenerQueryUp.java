package com.velrerix.lib.swop.event;

import com.velrerix.lib.types.dibus.device.DeviceDibus;

public interface IListenerQueryUp {
	
	// sending a response packet to the server
	public void answer(final byte[] answer);
	
	// answer - set the first bit of the current parameter status, after that the index of this parameter (in the DB) is returned
	public boolean setCurrStatusBitNo(final DeviceDibus device, final byte[] query);
	
	// select the current language of the device by index (index of data bank entry locales.dibus language record)
	public boolean currLocale(final DeviceDibus device, final byte value);
	
	// datetime check
	public boolean dateCheck();
	
	// device datetime
	public boolean devDateTime(final DeviceDibus device, final byte[] value);
	
	// query all data packs
	public void query(byte[] answer);
	
	// access with family DIN
	public boolean dinamic(final DeviceDibus device, final byte[] data, final int dataType, final int index);
	
	// gain monitoring
	public boolean soundLevel(final DeviceDibus device, final int value);
	
	// get data with index where are stored on the first bit of the current status of the parameter
	public boolean noCurAlg(final DeviceDibus device, final  int index);	
	
	// restart of measurement
	public boolean restartMeas(final DeviceDibus device, final int index);
	
	// get technological parameters data
	public boolean technologicalParameter(final byte[] value);
	
}
