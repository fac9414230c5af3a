/*
 * Holds queued dynamic parameter writes in a copy-on-write list, plus two read-request flags for
 * parameter names and values that both start true.
 */
package com.velrerix.lib.types.dibus.device.parameters;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DynamicParameters {
    /**
     * Being copy-on-write, iterating the list while another thread adds gives a snapshot without
     * ConcurrentModificationException.
     */
    private List<DynamicParameter> dynamicParameters = new CopyOnWriteArrayList<DynamicParameter>();

    /**
     * Returns the live list, so changes made through it affect this holder.
     */
    public List<DynamicParameter> get() {
        return this.dynamicParameters;
    }

    public void add(final DynamicParameter parameter) {
        this.dynamicParameters.add(parameter);
    }

    /**
     * Replaces the list with the caller's own list as given, so later adds follow that list's
     * thread behaviour.
     */
    public void set(final List<DynamicParameter> val) {
        this.dynamicParameters = val;
    }

    /**
     * id is a list position, not the register index stored in the parameter.
     */
    public DynamicParameter getParameter(final int id) {
        return this.dynamicParameters.get(id);
    }

    public void clear() {
        this.dynamicParameters.clear();
    }

    public int size() {
        return this.dynamicParameters.size();
    }

    public boolean isEmpty() {
        return this.dynamicParameters.isEmpty();
    }

    private boolean fDinamicParamName = true;

    public boolean isReadDinamicParamName() {
        return this.fDinamicParamName;
    }

    public void readDinamicParamNameOff() {
        this.fDinamicParamName = false;
    }

    public void readDinamicParamNameOn() {
        this.fDinamicParamName = true;
    }

    private boolean fDinamicParamValue = true;

    public boolean isReadDinamicParamValue() {
        return this.fDinamicParamValue;
    }

    public void readDinamicParamValueOff() {
        this.fDinamicParamValue = false;
    }

    public void readDinamicParamValueOn() {
        this.fDinamicParamValue = true;
    }

    @Override
    public String toString() {
        return "DynamicParameters [dynamicParameters=" + this.dynamicParameters + ", fDinamicParamName="
                + this.fDinamicParamName + ", fDinamicParamValue=" + this.fDinamicParamValue + "]";
    }

}
