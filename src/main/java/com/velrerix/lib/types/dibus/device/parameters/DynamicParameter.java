package com.velrerix.lib.types.dibus.device.parameters;

/**
 * One pending register write: the index and the value as text, plus flags that control device
 * restart and re-reading.
 */
public class DynamicParameter {
    /**
     * Boxed value. getIndex unboxes it, so a null index throws NullPointerException there.
     */
    private Integer index;
    private String value;
    /***
     * если true - то при установке регистра прибор<br>
     * будет переключен в режим останова и потом будет включен<br>
     * позволит изменить регистр, для которого необходима эта процедура
     */
    private boolean restartDevice = true;
    /***
     * если true - то после записи регистра параметры прибора будут прочитаны с<br>
     * устройства позволит обновить все параметры в устройстве и обмене
     */
    private boolean reReadDevice = true;

    /**
     * Both flags start as true. editDynamicDibus sets them from the caller's arguments.
     */
    public DynamicParameter(final Integer index, final String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return this.index;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isRestartDevice() {
        return this.restartDevice;
    }

    public void setRestartDevice(final boolean restartDevice) {
        this.restartDevice = restartDevice;
    }

    public boolean isReReadDevice() {
        return this.reReadDevice;
    }

    public void setReReadDevice(final boolean reReadDevice) {
        this.reReadDevice = reReadDevice;
    }

    @Override
    public String toString() {
        return "DynamicParameter [index=" + this.index + ", value=" + this.value + ", restartDevice="
                + this.restartDevice + ", reReadDevice=" + this.reReadDevice + "]";
    }

}
