/*
 * Lazily creates one shared device list, using double-checked locking on a volatile field so that
 * concurrent first calls create a single instance.
 */
package com.velrerix.lib.types.dibus;

/**
 * Список контролируемых приборов
 */
public class ControlDevices extends Devices {
    private static volatile ControlDevices instance;

    public static ControlDevices getInstance() {
        if (instance == null) {
            synchronized(ControlDevices.class){
                if(instance == null)
                    instance = new ControlDevices();
            }
        }
        return instance;
    }


}
