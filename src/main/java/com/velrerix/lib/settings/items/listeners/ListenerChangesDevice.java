/*
 * Callback contract with two no-argument notifications, changedName and changedStatus; nothing is
 * passed, so an implementer must read any new state itself.
 */
package com.velrerix.lib.settings.items.listeners;

public interface ListenerChangesDevice {
	public void changedName();

	public void changedStatus();
}
