/*
 * Callback that receives a Device and a Calendar for time synchronization.
 */
package com.velrerix.lib.types.main.device.observer;

import com.velrerix.lib.types.main.device.Device;

import java.util.Calendar;

public interface DeviceTaskObserver {
	void synchronizeTime(Device device, Calendar calendar);
}
