/*
 * Listener for the multi-device subject. It mirrors the per-device callbacks and adds
 * onGlobalStatusChanges, which receives an int status not tied to any Device.
 */
package com.velrerix.lib.types.main.device.observer;

import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.main.device.Device;

public interface DevicesObserver 
{
	void reRead(Device device);
	void onStatusReadChanged (Device device, final Const.StatusReadDevice status);
	void onStatusConnectChanged (Device device, final Const.StatusConnection status);
	void onApertureChanged (final String aperture, Device device);
	void onGlobalStatusChanges (int status);
}
