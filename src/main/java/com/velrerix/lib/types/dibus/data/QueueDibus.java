/*
 * Extends the base queue entry with four protocol fields: an address byte array, a data type code,
 * an index byte array and a package type code. These fields are filled through setters after
 * construction. equals and hashCode compare the arrays by content, so two entries holding the same
 * bytes in separate arrays count as equal.
 */
package com.velrerix.lib.types.dibus.data;

import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.main.data.QueueObj;

import java.util.Arrays;

public class QueueDibus extends QueueObj {
    /**
     * конструктор
     *
     * @param typeProtocol
     * @param indexDevice
     * @param packages
     */
    public QueueDibus(final Const.TypeProtocol typeProtocol, final int indexDevice,
                      final Const.PackagesOptions packages) {
        super(typeProtocol, indexDevice, packages);
    }

    /**
     * Stored by reference with no copy, so changing the array after setAddress also changes this
     * entry and its hash code.
     */
    private byte[] address;

    public byte[] getAddress() {
        return this.address;
    }

    private int dataTypes;

    public int getDataTypes() {
        return this.dataTypes;
    }
    private byte[] indexHimera;
    public byte[] getIndexHimera() {
        return this.indexHimera;
    }
    private int packageTypes;

    public int getPackageTypes() {
        return this.packageTypes;
    }

    public void setAddress(final byte[] value) {
        this.address = value;
    }

    public void setDataTypes(final int value) {
        this.dataTypes = value;
    }

    public void setIndexHimera(final byte[] value) {
        this.indexHimera = value;
    }

    public void setPackageTypes(final int value){
        this.packageTypes = value;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Requires an exact class match, so a subclass instance with equal fields is not equal to
        // a QueueDibus; this keeps equals symmetric.
        if(this.getClass() != obj.getClass()) {
            return false;
        }
        final QueueDibus other = (QueueDibus) obj;
        // Arrays.equals compares contents and treats two null arrays as equal, which matches
        // Arrays.hashCode giving 0 for null.
        if (!Arrays.equals(this.address, other.address)) {
            return false;
        }
        if (this.dataTypes != other.dataTypes) {
            return false;
        }
        if (!Arrays.equals(this.indexHimera, other.indexHimera)) {
            return false;
        }
        if (this.packageTypes != other.packageTypes) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the inherited hash to stay consistent with super.equals being checked first,
        // then folds in each field with the usual multiply-by-31 step.
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(this.address);
        result = prime * result + this.dataTypes;
        result = prime * result + Arrays.hashCode(this.indexHimera);
        result = prime * result + this.packageTypes;
        return result;
    }
}
