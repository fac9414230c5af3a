package com.velrerix.lib.types.main.data;

import com.velrerix.lib.types.Const;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base queue entry: the protocol, the device it is meant for and the event to perform. Entries are
 * equal by value, so the clone Task keeps of a sent request removes the original from CLQueue.
 */
public class QueueObj implements Cloneable {

	private final Const.TypeProtocol typeProtocol;

	private final int deviceId;

	private final Const.PackagesOptions event;

	public QueueObj(Const.TypeProtocol typeProtocol, int deviceId, Const.PackagesOptions event) {
		this.typeProtocol = typeProtocol;
		this.deviceId = deviceId;
		this.event = event;
	}

	public int getDeviceID() {
		return deviceId;
	}

	public Const.PackagesOptions getEvent() {
		return event;
	}

	@Override
	public QueueObj clone() throws CloneNotSupportedException {
		return (QueueObj) super.clone();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (other == null || other.getClass() != getClass())
			return false;
		QueueObj rhs = (QueueObj) other;
		return new EqualsBuilder().append(typeProtocol, rhs.typeProtocol).append(deviceId, rhs.deviceId)
				.append(event, rhs.event).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(typeProtocol).append(deviceId).append(event).toHashCode();
	}
}
