/*
 * Callbacks that a device subject invokes. Each one receives the Device that raised the event,
 * plus the new read status, the new connection status or the aperture string.
 */
package com.velrerix.lib.types.main.device.observer;

import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.main.device.Device;

public interface DeviceObserver {
	void reRead(Device device);
	void onStatusReadChanged (Device device, final Const.StatusReadDevice status);
	void onStatusConnectChanged (Device device, final Const.StatusConnection status);
	void onApertureChanged (final String aperture, Device device);
}
