/*
 * Extends exchange settings with one boolean switch flag that stays false until set.
 */
package com.velrerix.lib.settings.items;

public class ControlExchange extends ExchangeSettings{
	private boolean swit = false;

	public boolean isSwitch() {
		return swit;
	}

	public void setSwitch(boolean swit) {
		this.swit = swit;
	}
}
