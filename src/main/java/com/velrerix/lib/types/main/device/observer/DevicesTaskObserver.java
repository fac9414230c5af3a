/*
 * Time-synchronization callback in two overloads: one for a given Device and one without a Device.
 */
package com.velrerix.lib.types.main.device.observer;

import com.velrerix.lib.types.main.device.Device;

import java.util.Calendar;

public interface DevicesTaskObserver 
{
	void synchronizeTime(Device device, Calendar calendar);
	
	void synchronizeTime(Calendar calendar);
}
