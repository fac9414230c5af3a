package com.velrerix.lib.settings.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrerix.lib.settings.Const;
import com.velrerix.lib.settings.items.listeners.ListenerChangesDevice;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Stored settings of one device, serialized by Gson under the annotated keys. Only name and status
 * changes notify registered listeners.
 */
public class DeviceSettings {
	@SerializedName("id")
	@Expose
	private Integer					id				= null;

	@SerializedName("position")
	@Expose
	private int						position;

	@SerializedName("aperture_higher")
	@Expose
	private int						apertureHigher;

	@SerializedName("aperture_lower")
	@Expose
	private int						apertureLower;

	@SerializedName("metrological_measurements")
	@Expose
	private boolean					metrologicalMeasurements;

	@SerializedName("group_id")
	@Expose
	private int						groupId			= -1;

	@SerializedName("name")
	@Expose
	private String					name			= "";

	@SerializedName("custom_name")
	@Expose
	private CustomNameSettings		customName		= new CustomNameSettings();
	/**
	 * Each address part defaults to 254 and is kept as an int. getAddress keeps only the low eight
	 * bits.
	 */
	@SerializedName("addr_a")
	@Expose
	private int						addrA			= Const.DEVICE_ADDR_A;

	@SerializedName("addr_b")
	@Expose
	private int						addrB			= Const.DEVICE_ADDR_B;

	@SerializedName("addr_c")
	@Expose
	private int						addrC			= Const.DEVICE_ADDR_C;

	@SerializedName("status")
	@Expose
	private com.velrerix.lib.types.Const.AcquisitionCycle	status	= Const.DEVICE_STATUS;

	@SerializedName("exchange_id")
	@Expose
	private int						exchangeId;

	@SerializedName("measurements")
	@Expose
	private List<MeasurementSettings>	measurementSettings	= new ArrayList<MeasurementSettings>();

	@SerializedName("time_sync")
	@Expose
	private boolean					timeSync;

	@SerializedName("display_in_monitoring")
	@Expose
	private boolean					displayInMonitoring	= true;

	/**
	 * Each new device starts with its own copy of Const.DEVICE_MEASUREMENT. setMeasurements
	 * replaces the whole list.
	 */
	public DeviceSettings() {
		measurementSettings.add(Const.DEVICE_MEASUREMENT.clone());
	}

	/**
	 * This method is used to get a device id.
	 * 
	 * @return The id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * This method is used to set a device id.
	 * 
	 * @param id
	 *            The id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * This method is used to get a device position.
	 * 
	 * @return The position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * This method is used to set a device position.
	 * 
	 * @param position
	 *            The position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * This method is used to get a device aperture higher.
	 * 
	 * @return The apertureHigher
	 */
	public int getApertureHigher() {
		return apertureHigher;
	}

	/**
	 * This method is used to set a device aperture higher.
	 * 
	 * @param apertureHigher
	 *            The apertureHigher
	 */
	public void setApertureHigher(int apertureHigher) {
		this.apertureHigher = apertureHigher;
	}

	/**
	 * This method is used to get a device aperture lower.
	 * 
	 * @return The apertureLower
	 */
	public int getApertureLower() {
		return apertureLower;
	}

	/**
	 * This method is used to set a device aperture lower.
	 * 
	 * @param apertureLower
	 *            The apertureLower
	 */
	public void setApertureLower(int apertureLower) {
		this.apertureLower = apertureLower;
	}

	public boolean isMetrologicalMeasurements() {
		return metrologicalMeasurements;
	}

	public void setMetrologicalMeasurements(boolean metrologicalMeasurements) {
		this.metrologicalMeasurements = metrologicalMeasurements;
	}

	/**
	 * This method is used to get a device group id.
	 * 
	 * @return The groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * This method is used to set a device group id.
	 * 
	 * @param groupId
	 *            The groupId
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * This method is used to get a device name.
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * This method is used to set a device name.
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		// Listeners run only on an actual change, and before the new value is stored, so getName
		// inside a listener still returns the old name.
		if (this.name.equals(name) == false) changedName();
		this.name = name;
	}

	/**
	 * This method is used to get a device custom name settings.
	 * 
	 * @return The CustomNameSettings
	 */
	public CustomNameSettings getCustomNameSettings() {
		return customName;
	}

	/**
	 * This method is used to set a device custom name settings.
	 * 
	 * @param customName
	 *            The CustomNameSettings
	 */
	public void setCustomNameSettings(CustomNameSettings customName) {
		this.customName = customName;
	}

	/**
	 * This method is used to get a device address a.
	 * 
	 * @return The addrA
	 */
	public int getAddrA() {
		return addrA;
	}

	/**
	 * This method is used to set a device address a.
	 * 
	 * @param addrA
	 *            The addrA
	 */
	public void setAddrA(int addrA) {
		this.addrA = addrA;
	}

	/**
	 * This method is used to get a device address b.
	 * 
	 * @return The addrB
	 */
	public int getAddrB() {
		return addrB;
	}

	/**
	 * This method is used to set a device address b.
	 * 
	 * @param addrB
	 *            The addrB
	 */
	public void setAddrB(int addrB) {
		this.addrB = addrB;
	}

	/**
	 * This method is used to get a device address c.
	 * 
	 * @return The addrC
	 */
	public int getAddrC() {
		return addrC;
	}

	/**
	 * This method is used to set a device address c.
	 * 
	 * @param addrC
	 *            The addrC
	 */
	public void setAddrC(int addrC) {
		this.addrC = addrC;
	}

	/**
	 * This method is used to get a device address (abc).
	 * 
	 * @return The address
	 */
	public byte[] getAddress() {
		// The cast keeps the low eight bits: 254 becomes -2, and 300 becomes 44.
		return new byte[] { (byte) addrA, (byte) addrB, (byte) addrC};
	}

	/**
	 * This method is used to get a device address (abc).
	 * 
	 * @return The address
	 */
	public int[] getAddressInt() {
		return new int[] { addrA, addrB, addrC};
	}

	/**
	 * This method is used to set a device address (abc).
	 * 
	 * @param address
	 *            The address
	 */
	public void setAddress(byte[] address) {
		// Masking undoes the sign of the byte cast, so -2 reads back as 254. The array needs at
		// least three elements; any extra ones are ignored.
		this.addrA = address[0] & 0xFF;
		this.addrB = address[1] & 0xFF;
		this.addrC = address[2] & 0xFF;
	}

	/**
	 * This method is used to set a device address (abc).
	 * 
	 * @param address
	 *            The address
	 */
	public void setAddress(int[] address) {
		// Values are stored unmasked, unlike the byte overload, so out-of-range numbers survive
		// until getAddress truncates them.
		this.addrA = address[0];
		this.addrB = address[1];
		this.addrC = address[2];
	}

	/**
	 * This method is used to get a device status.
	 * 
	 * @return The status
	 */
	public com.velrerix.lib.types.Const.AcquisitionCycle getStatus() {
		return status;
	}

	/**
	 * This method is used to set a device status.
	 * 
	 * @param status
	 *            The status
	 */
	public void setStatus(com.velrerix.lib.types.Const.AcquisitionCycle status) {
		// Compared by reference. Listeners run only on a change, and before the new status is
		// stored.
		if (this.status != status) changedStatus();
		this.status = status;
	}

	/**
	 * This method is used to get a device exchange id.
	 * 
	 * @return The exchangeId
	 */
	public int getExchangeId() {
		return exchangeId;
	}

	/**
	 * This method is used to set a device exchange id.
	 * 
	 * @param exchangeId
	 *            The exchangeId
	 */
	public void setExchangeId(int exchangeId) {
		this.exchangeId = exchangeId;
	}

	public boolean getTimeSync() {
		return timeSync;
	}

	public void setTimeSync(boolean timeSync) {
		this.timeSync = timeSync;
	}

	public boolean isDisplayInMonitoring() {
		return displayInMonitoring;
	}

	public void setDisplayInMonitoring(boolean displayInMonitoring) {
		this.displayInMonitoring = displayInMonitoring;
	}

	/**
	 * This method is used to get a device measurements.
	 * 
	 * @return The measurements
	 */
	public List<MeasurementSettings> getMeasurements() {
		// Returns the live list, so edits by the caller change this device directly.
		return measurementSettings;
	}

	/**
	 * This method is used to set a device measurements.
	 * 
	 * @param measurementSettings
	 *            The measurements
	 */
	public void setMeasurements(List<MeasurementSettings> measurementSettings) {
		this.measurementSettings = measurementSettings;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("id", id).append("position", position).append("apertureHigher", apertureHigher).append("apertureLower", apertureLower).append("groupId", groupId).append("name", name).append("addrA", addrA).append("addrB", addrB).append("addrC", addrC).append("status", status).append("exchangeId", exchangeId).append("measurementSettings", measurementSettings).append("metrologicalMeasurements", metrologicalMeasurements).append("timeSync", timeSync).append("displayInMonitoring", displayInMonitoring).toString();
	}

	/**
	 * Compares neither customName nor displayInMonitoring, so devices that differ only there are
	 * equal. DevicesSettings.remove relies on this equality.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if ((other instanceof DeviceSettings) == false) return false;
		DeviceSettings rhs = ((DeviceSettings) other);
		return new EqualsBuilder().append(position, rhs.position).append(addrB, rhs.addrB).append(status, rhs.status).append(addrA, rhs.addrA).append(addrC, rhs.addrC).append(measurementSettings, rhs.measurementSettings).append(id, rhs.id).append(groupId, rhs.groupId).append(apertureLower, rhs.apertureLower).append(name, rhs.name).append(apertureHigher, rhs.apertureHigher).append(timeSync, rhs.timeSync).append(exchangeId, rhs.exchangeId).append(metrologicalMeasurements, rhs.metrologicalMeasurements).isEquals();
	}

	// Listeners
	private List<ListenerChangesDevice>	listeners	= new ArrayList<ListenerChangesDevice>();

	private void changedName() {
		for (ListenerChangesDevice item : listeners) {
			item.changedName();
		}
	}

	private void changedStatus() {
		for (ListenerChangesDevice item : listeners) {
			item.changedStatus();
		}
	}

	public void addListener(ListenerChangesDevice ls) {
		listeners.add(ls);
	}

	public void removeListener(ListenerChangesDevice ls) {
		listeners.remove(ls);
	}

	/**
	 * Copies every field, with new copies of the custom name and of each measurement. Listeners
	 * are not copied, so setName and setStatus here notify nobody. The copy keeps the id, address
	 * and name, so adding it to the list holding the original returns ALREADY_EXISTS.
	 */
	@Override
	public DeviceSettings clone() {
		DeviceSettings d = new DeviceSettings();
		d.setId(id);
		d.setExchangeId(exchangeId);
		d.setGroupId(groupId);
		d.setPosition(position);
		d.setAddrA(addrA);
		d.setAddrB(addrB);
		d.setAddrC(addrC);
		d.setName(name);
		d.setStatus(status);
		d.setApertureHigher(apertureHigher);
		d.setApertureLower(apertureLower);
		d.setDisplayInMonitoring(displayInMonitoring);
		d.setTimeSync(timeSync);
		d.setMetrologicalMeasurements(metrologicalMeasurements);
		d.setCustomNameSettings(customName.clone());
		d.setMeasurements(cloneList(measurementSettings));

		return d;
	}

	/**
	 * Clones each item, keeping order, so the copy shares no MeasurementSettings with the source.
	 */
	private static List<MeasurementSettings> cloneList(List<MeasurementSettings> list) {
		List<MeasurementSettings> clonedList = new ArrayList<MeasurementSettings>(list.size());
		for (MeasurementSettings item : list) {
			clonedList.add(item.clone());
		}
		return clonedList;
	}
}
