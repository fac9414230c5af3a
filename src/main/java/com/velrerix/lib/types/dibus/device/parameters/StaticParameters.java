/*
 * Holds values tied to fixed device settings: addresses to check and to write with their progress
 * states, device date-time text, a volume level, a language byte, a technological parameter with
 * its password, and one read-request flag. Setters store values as given, with no checks or
 * copies.
 */
package com.velrerix.lib.types.dibus.device.parameters;

import com.velrerix.lib.types.Const;

public class StaticParameters {
    /**
     * Null until checkAddress is called; the array is kept by reference.
     */
    private int[] checkAddress = null;

    public void checkAddress(final int[] addr) {
        this.checkAddress = addr;
    }

    public int[] getCheckAddress() {
        return this.checkAddress;
    }

    /**
     * Both address states start at OFF.
     */
    private Const.StatusRecAddr checkStatus = Const.StatusRecAddr.OFF;

    public Const.StatusRecAddr getCheckStatus() {
        return this.checkStatus;
    }

    public void setCheckStatus(final Const.StatusRecAddr val) {
        this.checkStatus = val;
    }

    private String devDateTime = "";

    public String getDevDateTime() {
        return this.devDateTime;
    }

    public void setDevDateTime(final String val) {
        this.devDateTime = val;
    }

    /**
     * Stays -1 until a value is set.
     */
    private int levelVolume = -1;

    public int getLevelVolume() {
        return this.levelVolume;
    }

    public void setLevelVolume(final int val) {
        this.levelVolume = val;
    }

    private int[] newAddress = null;

    public int[] getNewAddress() {
        return this.newAddress;
    }

    public void setNewAddress(final int[] addr) {
        this.newAddress = addr;
    }

    private Const.StatusRecAddr newAddressStatus = Const.StatusRecAddr.OFF;

    public Const.StatusRecAddr getNewAddressStatus() {
        return this.newAddressStatus;
    }

    public void setNewAddressStatus(final Const.StatusRecAddr val) {
        this.newAddressStatus = val;
    }

    /**
     * Read and written through getNewLang and setNewLang; 0 until set.
     */
    private byte lang = 0;
    /**
     * Both stay null until set, unlike devDateTime, which starts empty.
     */
    private String technologicalParameter;
    private String technologicalParameterPassword;

    public byte getNewLang() {
        return this.lang;
    }

    public void setNewLang(final byte value) {
        this.lang = value;
    }

    public String getTechnologicalParameter() {
        return this.technologicalParameter;
    }

    public void setTechnologicalParameter(final String val) {
        this.technologicalParameter = val;
    }

    public String getTechnologicalParameterPassword() {
        return this.technologicalParameterPassword;
    }

    public void setTechnologicalParameterPassword(final String val) {
        this.technologicalParameterPassword = val;
    }

    /**
     * Starts true; DeviceDibus sets it back on in restart, and in error when not frozen.
     */
    private boolean fStaticParamValue = true;

    public boolean isReadStaticParamValue() {
        return this.fStaticParamValue;
    }

    public void readStaticParamValueOff() {
        this.fStaticParamValue = false;
    }

    public void readStaticParamValueOn() {
        this.fStaticParamValue = true;
    }

}
