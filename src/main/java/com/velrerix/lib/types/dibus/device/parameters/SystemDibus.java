/*
 * Extends the base system parameters with a current status bit number that starts at -1 until set.
 */
package com.velrerix.lib.types.dibus.device.parameters;

import com.velrerix.lib.types.main.device.parameters.SystemDevice;

public class SystemDibus extends SystemDevice {
    private int currStatusBitNo = -1;

    public int getCurrStatusBitNo() {
        return this.currStatusBitNo;
    }

    public void setCurrStatusBitNo(final int val) {
        this.currStatusBitNo = val;
    }
}
