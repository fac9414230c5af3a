/*
 * Base task that pairs exchange settings with control devices and hands each pair to a subclass.
 * run reads the exchanges from the application settings and the device list from ControlDevices,
 * then calls update for every enabled exchange and every device whose exchange id equals that
 * exchange's id; destroy is left to subclasses.
 */
package com.velrerix.lib.io.controldev;

import com.velrerix.lib.settings.MainSettings;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.ControlDevicesSettings;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.settings.items.ExchangesSettings;
import com.velrerix.lib.types.dibus.ControlDevices;
import com.velrerix.lib.types.main.device.Device;

import java.util.List;

public abstract class ControlDeviceRunnable implements Runnable {

    public abstract void update(ExchangeSettings item, Device device);
    
    public abstract void destroy();

    @Override
    public void run() {
	try {
	    
	    MainSettings settings = SettingsApplication.getInstance().getSettings();

	    ControlDevicesSettings controlDeviceSettings = settings.getControlDevicesSettings();
	    ExchangesSettings ce = controlDeviceSettings.getExchanges();

	    List<Device> controlDevice = ControlDevices.getInstance().get();

	    for (ExchangeSettings item : ce.get()) {
		if (!item.isStatus()) {
		    continue;
		}
		for (Device device : controlDevice) {
		    if (item.getId() == device.getSettings().getExchangeId()) {
			update(item, device);
		    }
		}
	    }

	} catch (Exception ex) {
	    // Any exception, such as a null settings object, is printed and run returns normally.
	    ex.printStackTrace();
	}
    }

}
