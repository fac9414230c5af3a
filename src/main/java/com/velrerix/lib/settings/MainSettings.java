/*
 * Holds the root of the saved settings tree. Each field is a sub-settings object that Gson writes
 * and reads under the JSON key in its @SerializedName, and @Expose marks it for serializers that
 * take only exposed fields. Every field starts as a new default object, so a fresh instance
 * returns non-null parts before any JSON is loaded. SettingsApplication keeps one instance and
 * reaches devices, exchanges and control devices through these getters.
 */
package com.velrerix.lib.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrerix.lib.settings.items.ControlDevicesSettings;
import com.velrerix.lib.settings.items.DevicesSettings;
import com.velrerix.lib.settings.items.ExchangeUpSettings;
import com.velrerix.lib.settings.items.ExchangesSettings;
import com.velrerix.lib.settings.items.GroupsSettings;
import com.velrerix.lib.settings.items.MasterPoint;

public class MainSettings {
	/**
	 * Default for new settings; a loaded file that carries the Version key replaces it.
	 */
	@SerializedName("Version")
	@Expose
	private String version = "1.1.0";
	@SerializedName("ControlDeviceSettings")
	@Expose
	private ControlDevicesSettings controlDevicesSettings = new ControlDevicesSettings();
	/**
	 * The JSON key "ExchangeA" differs from the field and accessor names; changing it stops
	 * existing settings files from filling this field.
	 */
	@SerializedName("ExchangeA")
	@Expose
	private ExchangeUpSettings exchangeUp = new ExchangeUpSettings();
	@SerializedName("Exchanges")
	@Expose
	private ExchangesSettings exchanges = new ExchangesSettings();
	/**
	 * Stored under the key "Devices" and reached through getDevices/setDevices, although the field
	 * is named device.
	 */
	@SerializedName("Devices")
	@Expose
	private DevicesSettings device = new DevicesSettings();
	@SerializedName("Groups")
	@Expose
	private GroupsSettings groups = new GroupsSettings();
	@SerializedName("MasterPoint")
	@Expose
	private MasterPoint masterPoint = new MasterPoint();
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	public ExchangesSettings getExchanges() {
		return exchanges;
	}
	public void setExchanges(ExchangesSettings exchanges) {
		this.exchanges = exchanges;
	}

	public ExchangeUpSettings getExchangeUp() {
		return exchangeUp;
	}
	public void setExchangeUp(ExchangeUpSettings exchangeUp) {
		this.exchangeUp = exchangeUp;
	}

	public DevicesSettings getDevices() {
		return device;
	}
	public void setDevices(DevicesSettings device) {
		this.device = device;
	}

	public GroupsSettings getGroups() {
		return groups;
	}
	public void setGroups(GroupsSettings group) {
		this.groups = group;
	}

	public ControlDevicesSettings getControlDevicesSettings() {
		return controlDevicesSettings;
	}
	public void setControlDevicesSettings(ControlDevicesSettings controlDevices) {
		this.controlDevicesSettings = controlDevices;
	}
	
	public MasterPoint getMasterPoint() {
		return masterPoint;
	}
	public void setMasterPoint(MasterPoint masterPoint) {
		this.masterPoint = masterPoint;
	}
	@Override
	public String toString() {
		return "MainSettings [version=" + version + ", controlDevicesSettings=" + controlDevicesSettings + ", exchangeUp="
				+ exchangeUp + ", exchanges=" + exchanges + ", device=" + device + ", groups=" + groups + "]";
	}

}
