/*
 * Registers and removes DeviceTaskObserver listeners for device task callbacks.
 */
package com.velrerix.lib.types.main.device.observer;

public interface DeviceTaskObservable {
	
	void addTaskObserver (DeviceTaskObserver observer);
	void removeTaskObserver (DeviceTaskObserver observer);
}
