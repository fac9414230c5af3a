/*
 * Registers and removes DevicesTaskObserver listeners for task callbacks across devices.
 */
package com.velrerix.lib.types.main.device.observer;

public interface DevicesTaskObservable 
{
	void addTaskObserver (DevicesTaskObserver observer);
	void removeTaskObserver (DevicesTaskObserver observer);
}
