/*
 * Checks two rules of the library's device settings. A device whose name is already taken is
 * refused, and it gets its id only once it is accepted. A change to one new device's default
 * measurement does not show up in another new device.
 */
package com.velrerix.test.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.DevicesSettings;
import com.velrerix.lib.types.dibus.Devices;

import org.junit.Test;

/**
 * Rules of the library's device settings.
 */
public class SettingsItemsTest {

    /**
     * Only the last address byte varies, so devices built here differ in name and in that byte.
     */
    static DeviceSettings device(String name, int c) {
        DeviceSettings device = new DeviceSettings();
        device.setName(name);
        device.setAddress(new int[] {1, 2, c});
        return device;
    }

    @Test
    public void aRejectedDeviceTakesAnIdOnlyWhenAdded() {
        DevicesSettings devices = new DevicesSettings();
        devices.addDevice(device("A", 1));
        DeviceSettings second = device("A", 2);
        // The addresses differ, so the refusal comes from the repeated name.
        assertEquals(Devices.StatusCheckDevice.ALREADY_EXISTS, devices.addDevice(second));
        DeviceSettings third = device("C", 3);
        devices.addDevice(third);
        second.setName("B");
        assertEquals(Devices.StatusCheckDevice.OK, devices.addDevice(second));
        assertNotEquals(third.getId(), second.getId());
    }

    @Test
    public void newDevicesOwnTheirDefaultMeasurementAndSettingsClone() throws Exception {
        new DeviceSettings().getMeasurements().get(0).setIndex(5);
        // A second new device still reads 99, so the first device's change did not reach a shared
        // default.
        assertEquals(99, new DeviceSettings().getMeasurements().get(0).getIndex());
        SettingsApplication settings = new SettingsApplication();
        assertNotSame(settings, settings.clone());
    }
}
