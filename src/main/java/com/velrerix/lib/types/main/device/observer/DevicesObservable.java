/*
 * Subject side for events across many devices. Observers are registered and removed under a String
 * key. Every notification names the Device it concerns, except the global status change, which
 * carries only an int.
 */
package com.velrerix.lib.types.main.device.observer;

import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.main.device.Device;

public interface DevicesObservable 
{
	void addObserver (final String key, final DevicesObserver observer);
	
	void removeObserver (final String key, final DevicesObserver observer);
		
	void notifyObserversReRead(Device device);
	void notifyObserversStatusConnectChanged (Device device, final Const.StatusConnection status);
	void notifyObserversApertureChanged (Device device, final String value);
	void notifyObserversStatusReadChanged(Device device, final Const.StatusReadDevice st);
	void notifyObserversGlobalStatusChanges(int status);
}
