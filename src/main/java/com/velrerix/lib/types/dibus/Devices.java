package com.velrerix.lib.types.dibus;

import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.data.ConvertDataType;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.main.device.Device;
import com.velrerix.lib.types.main.device.observer.DeviceObserver;
import com.velrerix.lib.types.main.device.observer.DeviceTaskObserver;
import com.velrerix.lib.types.main.device.observer.DevicesObservable;
import com.velrerix.lib.types.main.device.observer.DevicesObserver;
import com.velrerix.lib.types.main.device.observer.DevicesTaskObservable;
import com.velrerix.lib.types.main.device.observer.DevicesTaskObserver;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List of devices with notification of observers
 */
public class Devices implements DevicesObservable, DevicesTaskObservable {

    /**
     * Copy-on-write lists iterate over a snapshot. An observer may therefore add or remove
     * observers while being notified without a ConcurrentModificationException.
     */
    private List<DevicesObserver> observers = new CopyOnWriteArrayList<>();
    private List<DevicesTaskObserver> taskObservers = new CopyOnWriteArrayList<>();

    public enum StatusCheckDevice {ADDRESS, ALREADY_EXISTS, BANNED_ADDRESS, CONNECTION_ALREADY_EXISTS, DO_NOT_PUT_DEVICE_NAME, OK}

    private List<Device> devices = new CopyOnWriteArrayList<>();

    /**
     * Get a list of devices
     *
     * @return List of devices
     */
    public List<Device> get() {
        // Returns the live list, so changes made through it change this collection.
        return devices;
    }
    /**
     * Get device by index
     *
     * @return Device
     */
    public Device get(int key) {
        // Throws IndexOutOfBoundsException for a key outside 0..size-1.
        return devices.get(key);
    }

    /**
     * @param id - device id
     * @return - device
     */
    public Device getDevice(int id) {
        // Returns the first device with that id, or null if none matches.
        for (Device item : get()) {
            DeviceSettings settings = item.getSettings();
            if (settings.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Remove the device from the list
     *
     * @param selectedItems - the list
     */
    public void del(List<Device> selectedItems) {
        get().removeAll(selectedItems);

    }

    /**
     * Get a number of devices
     *
     * @return number of devices
     */
    public int size() {
        return get().size();
    }

    /**
     * Check address Device
     *
     * @param device - device
     * @param val    - address
     */
    public static void checkAddressDevice(Device device, int[] val) {
        // Only DeviceDibus devices are affected, and other types are ignored without notice. The
        // address is set before the check status turns ON.
        if (device instanceof DeviceDibus) {
            ((DeviceDibus) device).getStaticParam().checkAddress(val);
            ((DeviceDibus) device).getStaticParam().setCheckStatus(Const.StatusRecAddr.ON);
        }
    }

    private int flagStartReadArhiveBlocks = 0;

    /**
     * Get flag to read archive cells of device
     *
     * @return flag
     */
    public int getFlagStartReadArhiveBlocks() {
        return flagStartReadArhiveBlocks;
    }

    /**
     * Set flag to read archive cells of device
     *
     * @param value - flag
     */
    public void setFlagStartReadArhiveBlocks(int value) {
        flagStartReadArhiveBlocks = value;
    }

    /**
     * Redaction address device
     *
     * @param device
     * @param val    - address
     */
    public static void redactAddressDevice(Device device, int[] val) {
        // The new address is stored before its status goes ON, in the same order as the address
        // check.
        if (device instanceof DeviceDibus) {
            ((DeviceDibus) device).getStaticParam().setNewAddress(val);
            ((DeviceDibus) device).getStaticParam().setNewAddressStatus(Const.StatusRecAddr.ON);
        }
    }

    /**
     * Redaction address date and time
     *
     * @param device
     * @param val    - date and time
     */
    public static void redactDateTimeDevice(Device device, String val) {
        if (device instanceof DeviceDibus) {
            ((DeviceDibus) device).getStaticParam().setDevDateTime(val);
        }
    }

    /**
     * Redaction device language
     *
     * @param device
     * @param name   name of the language
     */
    public static void redactLanguage(Device device, String name) {
        if (device instanceof DeviceDibus) {
            // The language name is converted to its index byte before it is stored.
            byte value = ConvertDataType.toIndexLanguage(name);
            ((DeviceDibus) device).getStaticParam().setNewLang(value);
        }
    }

    /**
     * Redaction device beeper
     *
     * @param device
     * @param val    - indicator
     */
    public static void redactLevelVolume(Device device, int val) {
        if (device instanceof DeviceDibus) {
            ((DeviceDibus) device).getStaticParam().setLevelVolume(val);
        }
    }

    /**
     * Redaction device technological parameter
     *
     * @param device
     * @param pas    password
     * @param val    data
     */
    public static void redactTechnologicalParameter(Device device, String pas, String val) {
        if (device instanceof DeviceDibus) {
            ((DeviceDibus) device).getStaticParam().setTechnologicalParameterPassword(pas);
            ((DeviceDibus) device).getStaticParam().setTechnologicalParameter(val);
        }
    }

    /**
     * Restart device
     *
     * @param device
     */
    public static void restart(Device device) {
        if (device instanceof DeviceDibus) {
            ((DeviceDibus) device).getStatus().restartOn();
        }
    }

    /**
     * Add device
     *
     * @param deviceSettings device settings
     * @return status - ok/ false
     */
    public boolean add(DeviceSettings deviceSettings) {
        // Observers are attached before the device joins the list, so its first events already
        // reach this collection's observers. Always returns true, and duplicates are not checked
        // here.
        DeviceDibus device = new DeviceDibus();
        device.setSettings(deviceSettings);
        device.addObserver(deviceObserver);
        device.addTaskObserver(deviceTaskObserver);
        get().add(device);
        return true;
    }



    /**
     * Edit device settings
     *
     * @param deviceSettings settings
     * @return - status ok/false
     */
    public boolean edit(DeviceSettings deviceSettings) {
        // Every device with the same id is restarted. Returns true even when none matches.
        for (Device device : get()) {
            if (!Objects.equals(deviceSettings.getId(), device.getSettings().getId())) {
                continue;
            }
            device.restart();
        }
        return true;
    }

    private int globalStatus = 0;

    /**
     * Get global status of devices
     *
     * @return global status
     */
    public int getGlobalStatus() {
        // Recomputed on each call, so reading the status can notify observers of a change.
        globalStatus();
        return globalStatus;
    }

    /**
     * Update the global status of devices
     *
     * @param value
     */
    public void setGlobalStatus(int value) {

        // Observers hear of the change before the field is updated, so during the callback the
        // field still holds the old value.
        if (value != globalStatus) {
            notifyObserversGlobalStatusChanges(value);
        }
        globalStatus = value;
    }

    /**
     * Calculate the global status of devices
     */
    private void globalStatus( ) {
        // An empty list counts as status 0.
        if (size() == 0) {
            setGlobalStatus(0);
            return;
        }

        for (Device item : get()) {
            if (!(item instanceof DeviceDibus))
                continue;
            DeviceDibus device = (DeviceDibus) item;
            device.getGlobalStatus();
        }

        fullStatus();
    }
    /*
     * calculating and changing the status of the device
     * */
    private void fullStatus(){

        // -1 means no polled device was seen. The result is 2 as soon as any device reports 2.
        // Otherwise it is 1 if any device reports 1 or has a read ERROR, and 0 otherwise. For
        // example, statuses 0, 1, 2 give 2, and a list where every device is skipped gives 0.
        int globalStatus = -1;

        for (Device item : get()) {
            DeviceDibus device = (DeviceDibus) item;
            DeviceSettings settings = device.getSettings();
            // устройство не опрашивается
            if (device.getStatusConnect() == Const.StatusConnection.LINE_IS_BUSY ||
                    settings.getStatus() == Const.AcquisitionCycle.OFF || // не опрашивать
                    settings.getStatus() == Const.AcquisitionCycle.OFF_DEVICE) // на стороне прибора отключен опрос
            {
                // Devices on a busy line, or with polling OFF or OFF_DEVICE, do not affect the
                // result.
                continue;
            }

            if (device.getFlagRead() == Const.StatusReadDevice.ERROR) {
                globalStatus = 1;
                continue;
            }
            if (device.getGlobalStatus() == 1) {
                globalStatus = 1;
            }
            if (device.getGlobalStatus() == 2) {
                setGlobalStatus(2);
                return;
            }

        }
        if(globalStatus ==-1){
            setGlobalStatus(0);
            return;
        }
        setGlobalStatus(globalStatus);
    }

    /**
     * To text
     *
     * @return - text
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Device item : get()) {
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Sort devices
     */
    public void sort() {
        Object[] array = get().toArray();
        // Arrays.sort needs Comparable elements and otherwise throws ClassCastException. Writing
        // back by index keeps the same list object.
        Arrays.sort(array);
        for (int i = 0; i < array.length; i++) {
            get().set(i, (Device) array[i]);
        }
    }

    /**
     * Implementation of the event Devices in device
     */
    private DeviceObserver deviceObserver = new DeviceObserver() {
        // Each device event is relayed to all observers of this collection.
        @Override
        public void onStatusReadChanged(Device device, Const.StatusReadDevice value) {
            notifyObserversStatusReadChanged(device, value);
        }

        @Override
        public void onStatusConnectChanged(Device device, Const.StatusConnection value) {
            notifyObserversStatusConnectChanged(device, value);
        }

        @Override
        public void onApertureChanged(String key, Device device) {
            // The argument order differs between the device callback and the collection callback.
            notifyObserversApertureChanged(device, key);
        }

        @Override
        public void reRead(Device device) {
            notifyObserversReRead(device);
        }
    };

    /**
     * Clearing previous values from table values
     * @param key - param clearing
     */
    public void refreshPreviousValues(String key) {
        for (Device item : get()) {
            item.refreshPreviousValue(key);
        }
    }

    public void notifyObserversReRead(Device device) {
        for (DevicesObserver o : observers) {
            o.reRead(device);
        }
    }

    public void notifyObserversStatusReadChanged(Device device, Const.StatusReadDevice value) {
        for (DevicesObserver o : observers) {
            o.onStatusReadChanged(device, value);
        }
    }

    public void notifyObserversStatusConnectChanged(Device device, Const.StatusConnection value) {
        for (DevicesObserver o : observers) {
            o.onStatusConnectChanged(device, value);
        }
    }

    public void notifyObserversApertureChanged(Device device, String key) {
        for (DevicesObserver o : observers) {
            o.onApertureChanged(key, device);
        }
    }

    public void notifyObserversGlobalStatusChanges(int status) {
        for (DevicesObserver o : observers) {
            o.onGlobalStatusChanges(status);
        }

    }

    @Override
    public void addObserver(String key, DevicesObserver o) {
        // The key is set only on devices already in the list. Devices added later do not receive
        // it.
        observers.add(o);
        for (Device item : get()) {
            item.setKeyListener(key);
        }
    }

    @Override
    public void removeObserver(String key, DevicesObserver o) {
        // The key is removed from every current device, even if the observer was not registered.
        observers.remove(o);
        for (Device item : get()) {
            item.removeKeyListener(key);
        }
    }

    @Override
    public void addTaskObserver(DevicesTaskObserver o) {
        taskObservers.add(o);
    }

    @Override
    public void removeTaskObserver(DevicesTaskObserver o) {
        taskObservers.remove(o);
    }

    /**
     * Sends a time sync to all task observers with no device attached.
     */
    public void synchronizeTime( Calendar date) {
        for (DevicesTaskObserver o : taskObservers) {
            o.synchronizeTime(date);
        }
    }

    /**
     * Event on synchronization time device
     */
    private DeviceTaskObserver deviceTaskObserver = new DeviceTaskObserver() {
        @Override
        public void synchronizeTime(Device device, Calendar date) {
            for (DevicesTaskObserver o : taskObservers) {
                o.synchronizeTime(device, date);
            }
        }
    };
}
