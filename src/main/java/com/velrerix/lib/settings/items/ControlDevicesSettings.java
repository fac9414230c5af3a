/*
 * Holds a control device setup as two Gson-serialised sections: an exchange list under "Exchanges"
 * and a device list under "Devices". Construction fills each section with one default entry, so a
 * fresh instance is never empty.
 */
package com.velrerix.lib.settings.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ControlDevicesSettings {
	@SerializedName("Exchanges")
	@Expose
	private ExchangesSettings	exchanges	= new ExchangesSettings();
	@SerializedName("Devices")
	@Expose
	private DevicesSettings		devices		= new DevicesSettings();

	/**
	 * Seeds one exchange with its status turned off and one device named "Control device". The
	 * device's single measurement list replaces the one DeviceSettings creates in its own
	 * constructor.
	 */
	public ControlDevicesSettings() {
		ExchangeSettings exchangeSettings = new ExchangeSettings();
		DeviceSettings deviceSettings = new DeviceSettings();
		exchangeSettings.setStatus(false);
		deviceSettings.setName("Control device");
		List<MeasurementSettings> measurementSettings = new ArrayList<MeasurementSettings>();
		MeasurementSettings ms = new MeasurementSettings();
		// This measurement uses the ALL poll index, with both the time and uncertainty flags set.
		ms.setIndex(com.velrerix.lib.types.Const.PollSettings.ALL);
		ms.setTime(true);
		ms.setUncertainty(true);
		measurementSettings.add(ms);
		deviceSettings.setMeasurements(measurementSettings);
		// The status returned by addDevice is ignored. When it returns OK, the device is appended
		// and, having no id yet, gets one from getNewId, which is 0 for the empty list.
		devices.addDevice(deviceSettings);
		exchanges.add(exchangeSettings);
	}

	/**
	 * This method is used to get an exchange settings list.
	 * 
	 * @return The exchanges
	 */
	public ExchangesSettings getExchanges() {
		return exchanges;
	}

	/**
	 * This method is used to set an exchange settings list.
	 * 
	 * @param exchanges
	 *            The exchanges
	 */
	public void setExchange(ExchangesSettings exchanges) {
		this.exchanges = exchanges;
	}

	public DevicesSettings getDevices() {
		return devices;
	}

	public void setDevices(DevicesSettings devices) {
		this.devices = devices;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("exchanges", exchanges).append("devices", devices).toString();
	}
}
