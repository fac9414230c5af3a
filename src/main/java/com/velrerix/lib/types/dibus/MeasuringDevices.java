/*
 * Lazily creates one shared MeasuringDevices; the volatile field and the repeated null check under
 * the class lock stop concurrent first calls from creating two.
 */
package com.velrerix.lib.types.dibus;

public class MeasuringDevices extends Devices {

    private static volatile MeasuringDevices instance;

    public static MeasuringDevices getInstance(){
        if(instance == null){
            synchronized (MeasuringDevices.class){
                if(instance == null){
                    instance = new MeasuringDevices();
                }
            }
        }

        return instance;
    }

}
