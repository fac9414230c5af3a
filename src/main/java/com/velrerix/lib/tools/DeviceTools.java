package com.velrerix.lib.tools;

import com.velrerix.lib.settings.MainSettings;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.DevicesSettings;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.types.dibus.Devices;

import java.util.Iterator;
import java.util.List;

/**
 * Вспомогательный класс по работе с устройствами.
 *
 */
public class DeviceTools {

    /**
     * Зарезервированное значение адреса 0.
     */
    private static final int RESERVED_ADDRESS_Z = 0;
    /**
     * Зарезервированное значение адреса 1.
     */
    private static final int RESERVED_ADDRESS_O = 1;
    /**
     * Зарезервированное значение адреса 255.
     */
    private static final int RESERVED_ADDRESS_M = 255;

    /**
     * Примаозначение: возвращает результат проверки, стоит ли добавить устройство или обновить его данные.
     *
     * @param newDevice Состояние новго устройства
     * @param device Объект настройки устройства
     * @return Результат проверки
     */
    public static Devices.StatusCheckDevice isExistDevice(boolean newDevice, DeviceSettings device) {
        
        // Checks run in this order, so an empty name is reported before a refused address. The
        // name must not be null.
        if (device.getName().isEmpty()) {
            return Devices.StatusCheckDevice.DO_NOT_PUT_DEVICE_NAME;
        }
        
        if (!isAddress(device.getAddressInt())) {
            return Devices.StatusCheckDevice.BANNED_ADDRESS;
        }
        
        MainSettings settings = SettingsApplication.getInstance().getSettings();
        List<ExchangeSettings> exchanges = settings.getExchanges().get();
        DevicesSettings devicesSettings = settings.getDevices();
        // Scans every configured device, and the first clash found ends the scan with
        // ALREADY_EXISTS.
        Iterator<DeviceSettings> dev = devicesSettings.getDevice().iterator();
        while (dev.hasNext()) {
            DeviceSettings item = dev.next();
            // При редактировании существующего устройства оно само пропускается.
            if ((newDevice) || (!newDevice && item.getId() != device.getId())) {
                // Two settings objects clash when equals says they match.
                if (item.equals(device)) {
                    return Devices.StatusCheckDevice.ALREADY_EXISTS;
                } 
                // Within the scan, a name equal to any exchange name also counts as
                // ALREADY_EXISTS.
                for (ExchangeSettings exchange : exchanges) {
                    if (exchange.getName().equals(device.getName())) {
                        return Devices.StatusCheckDevice.ALREADY_EXISTS;
                    }
                }
            }
        }
        return Devices.StatusCheckDevice.OK;
    }

    /**
     * Примаозначение: проверяет введенный адрес на запрещенные значения.
     *
     * @param address Адрес устройства
     * @return Признак корректности адреса
     */
    public static boolean isAddress(int[] address) {
        // Expects at least three components, and negative ones are refused. Only the triples
        // 0.0.0, 1.1.1 and 255.255.255 are reserved, so 0.0.1 or 1.1.2 pass.
        if (address[0] >= 0 && address[1] >= 0 && address[2] >= 0) {
            if (address[0] == RESERVED_ADDRESS_Z && address[1] == RESERVED_ADDRESS_Z && address[2] == RESERVED_ADDRESS_Z) {
                return false;
            }
            if (address[0] == RESERVED_ADDRESS_O && address[1] == RESERVED_ADDRESS_O && address[2] == RESERVED_ADDRESS_O) {
                return false;
            }
            if (address[0] == RESERVED_ADDRESS_M && address[1] == RESERVED_ADDRESS_M && address[2] == RESERVED_ADDRESS_M) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
