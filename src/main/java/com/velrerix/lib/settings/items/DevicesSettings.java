/*
 * Keeps the device list and guards it. addDevice and editDevice each return a status code,
 * checking for an empty name, an address refused by DeviceTools.isAddress, or a name or three-part
 * address already taken by another entry. getNewId hands out ids as one more than the current
 * maximum. The list created by default is a CopyOnWriteArrayList, so each loop walks a snapshot
 * even while other threads add or remove entries.
 */
package com.velrerix.lib.settings.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrerix.lib.tools.DeviceTools;
import com.velrerix.lib.types.dibus.Devices;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DevicesSettings {
	@SerializedName("Device")
	@Expose
	private List<DeviceSettings>	devices	= new CopyOnWriteArrayList<DeviceSettings>();

	/**
	 * This method is used to get a device list.
	 * 
	 * @return The devices
	 */
	public List<DeviceSettings> getDevice() {
		return devices;
	}

	/**
	 * This method is used to set a device list.
	 * 
	 * @param device
	 *            The devices
	 */
	public void setDevice(List<DeviceSettings> device) {
		this.devices = device;
	}

	/**
	 * The first failing check returns its status and leaves the list unchanged.
	 */
	public Devices.StatusCheckDevice addDevice(DeviceSettings device) {
		// checking errors
		if (device.getName().isEmpty()) return Devices.StatusCheckDevice.DO_NOT_PUT_DEVICE_NAME;
		if (DeviceTools.isAddress(device.getAddressInt()) == false) return Devices.StatusCheckDevice.BANNED_ADDRESS;
		for (DeviceSettings item : devices) {
			// Arrays.equals compares element by element, so {1, 2, 3} matches a separately built
			// {1, 2, 3}.
			if (Arrays.equals(item.getAddressInt(), device.getAddressInt()) == true) return Devices.StatusCheckDevice.ALREADY_EXISTS;
			if (item.getName().equals(device.getName()) == true) return Devices.StatusCheckDevice.ALREADY_EXISTS;
		}
		// Assigned after the duplicate checks, so a rejected device carries no new id.
		if (device.getId() == null) device.setId(getNewId());// assign an id to a new device
		devices.add(device);
		return Devices.StatusCheckDevice.OK;
	}

	public Devices.StatusCheckDevice editDevice(DeviceSettings device) {
		// checking errors
		if (device.getName().isEmpty()) return Devices.StatusCheckDevice.DO_NOT_PUT_DEVICE_NAME;
		if (DeviceTools.isAddress(device.getAddressInt()) == false) return Devices.StatusCheckDevice.BANNED_ADDRESS;

		DeviceSettings selectedDevice = null;
		for (DeviceSettings item : devices) {
			// Objects.equals treats two null ids as equal, so an entry without an id can still be
			// matched. The matched entry is skipped by the clash checks, which lets a device keep
			// its own name and address.
			if (Objects.equals(item.getId(), device.getId())) {
				selectedDevice = item;
			} else {
				if (Arrays.equals(item.getAddressInt(), device.getAddressInt()) == true) return Devices.StatusCheckDevice.ALREADY_EXISTS;
				if (item.getName().equals(device.getName()) == true) return Devices.StatusCheckDevice.ALREADY_EXISTS;
			}
		}
		// check the device was found and edit it
		if (selectedDevice == null) return Devices.StatusCheckDevice.ALREADY_EXISTS;
		// Copies values into the stored object instead of replacing it, so other references to it
		// and its listeners stay attached. setName and setStatus notify listeners only when the
		// value actually changes. The id is not copied. The measurement list and the custom name
		// object are assigned rather than cloned, so both devices then share them.
		selectedDevice.setAddress(device.getAddress());
		selectedDevice.setName(device.getName());
		selectedDevice.setApertureHigher(device.getApertureHigher());
		selectedDevice.setApertureLower(device.getApertureLower());
		selectedDevice.setMetrologicalMeasurements(device.isMetrologicalMeasurements());
		selectedDevice.setExchangeId(device.getExchangeId());
		selectedDevice.setGroupId(device.getGroupId());
		selectedDevice.setMeasurements(device.getMeasurements());
		selectedDevice.setPosition(device.getPosition());
		selectedDevice.setStatus(device.getStatus());
		selectedDevice.setTimeSync(device.getTimeSync());
		selectedDevice.setDisplayInMonitoring(device.isDisplayInMonitoring());
		selectedDevice.setCustomNameSettings(device.getCustomNameSettings());
		return Devices.StatusCheckDevice.OK;
	}

	/**
	 * removeAll matches by DeviceSettings.equals, which compares field values. Any stored device
	 * equal in those fields is removed, not only the same instances.
	 */
	public void remove(List<DeviceSettings> collection) {
		devices.removeAll(collection);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("devices", devices).toString();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(devices).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if ((other instanceof DevicesSettings) == false) return false;
		DevicesSettings rhs = ((DevicesSettings) other);
		return new EqualsBuilder().append(devices, rhs.devices).isEquals();
	}

	/**
	 * Returns one more than the largest id, or 0 when the list is empty. For example, ids 0, 4 and
	 * 2 give 5. Every stored id must be non-null, because getId() is unboxed for the comparison.
	 */
	public int getNewId() {
		int id = 0;
		if (getDevice().size() == 0) return id;
		for (Iterator<DeviceSettings> dev = getDevice().iterator(); dev.hasNext();) {
			DeviceSettings item = dev.next();
			if (item.getId() > id) id = item.getId();
		}
		++id;
		return id;
	}
}
