package com.velrerix.lib.settings.items;

/**
 * Custom name settings of a device, stored under "custom_name". It holds no values yet.
 */
public class CustomNameSettings {

	@Override
	public CustomNameSettings clone() {
		return new CustomNameSettings();
	}
}
