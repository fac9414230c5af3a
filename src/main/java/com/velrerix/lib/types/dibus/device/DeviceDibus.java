/*
 * Holds the live state of one device on this protocol: static and dynamic parameter sets, status
 * bit definitions, archive reading state and query timing. restart and error switch the
 * read-request flags of these parts back on, and restart also clears the status table, the archive
 * stage flags and the timing. getGlobalStatus derives a code of 0, 1 or 2, plus the error and
 * alarm name lists, from the status text and bit count in the inherited parameter table.
 * editDynamic turns index/value string pairs into queued DynamicParameter entries.
 */
package com.velrerix.lib.types.dibus.device;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.swop.exceptions.ExchangeNotFoundException;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.device.parameters.ArchiveDevice;
import com.velrerix.lib.types.dibus.device.parameters.DynamicParameter;
import com.velrerix.lib.types.dibus.device.parameters.DynamicParameters;
import com.velrerix.lib.types.dibus.device.parameters.StaticParameters;
import com.velrerix.lib.types.dibus.device.parameters.Status;
import com.velrerix.lib.types.dibus.device.parameters.SystemDibus;
import com.velrerix.lib.types.main.device.Device;

import java.util.Date;
import java.util.List;

public class DeviceDibus extends Device {
    /**
     * Declared before archiveDevice because field initializers run in textual order and this
     * instance is passed to that constructor.
     */
    private SystemDibus system = new SystemDibus();
    private ArchiveDevice archiveDevice = new ArchiveDevice(this.system);
    private DynamicParameters dinamicParam = new DynamicParameters();
    private StaticParameters staticParam = new StaticParameters();
    private Status status = new Status();

    public DeviceDibus() {
        super();
    }

    public ArchiveDevice getArchiveDevice() {
        return this.archiveDevice;
    }

    public DynamicParameters getDinamicParam() {
        return this.dinamicParam;
    }

    public StaticParameters getStaticParam() {
        return this.staticParam;
    }

    public Status getStatus() {
        return this.status;
    }

    @Override
    public SystemDibus getSystem() {
        return this.system;
    }

    public void editDynamic(final List<String[]> val, final boolean restart, final boolean reRead) {
        editDynamicDibus(val, restart, reRead);
    }

    public void restartMeasuring(final int index) {
        getMesuredIndex().setRestartMesuredIndex(index);
    }

    public void setDefault(final int index) {
        getMesuredIndex().setDefaultMesuredIndex(index);
    }

    /**
     * The order is: superclass reset, then the status table is emptied, then the read flags are
     * set back on, then the archive stage flags are turned off. The query timing is reset last, so
     * the next gap is not measured from a time before the restart.
     */
    @Override
    public void restart() {
        super.restart();
        clearParameters();
        getStaticParam().readStaticParamValueOn();
        getDinamicParam().readDinamicParamNameOn();
        getDinamicParam().readDinamicParamValueOn();
        getStatus().dinamicStatusReadOn();
        getArchiveDevice().restart();
        clearDebugInform();
    }

    @Override
    public void error(final boolean freeze) throws ExchangeNotFoundException {
        // With freeze false, the same four read flags as in restart are switched back on before
        // the superclass handles the error. With freeze true, only the superclass runs and the
        // flags keep their state.
        if (!freeze) {
            getStaticParam().readStaticParamValueOn();
            getDinamicParam().readDinamicParamNameOn();
            getDinamicParam().readDinamicParamValueOn();
            getStatus().dinamicStatusReadOn();
        }
        super.error(freeze);
    }

    @Override
    public void clearParameters() {
        super.clearParameters();
        // 16 matches the size of the name and type arrays in Status. Every bit gets an empty name
        // and type 0, which is neither the alarm nor the error type, so no bit counts until it is
        // redefined.
        for (int iter = 0; iter < 16; iter++) {
            getStatus().setName(iter, "");
            getStatus().setBit(iter, 0);
        }
        getStatus().clearAlarmName();
        getStatus().clearErrorName();
    }

    public String getStringStatus() {
        String param = getParameter(Dibus.HimeraIndexes.r_status);
        if (param == null) {
            param = "";
        }
        return getStatus().toString(param);
    }

    private void editDynamicDibus(final List<String[]> val,
            final boolean restart, final boolean reRead) {
        // Each item is {index text, value text}. An empty value skips the item, and a non-numeric
        // index prints the stack trace and skips only that item while the rest are still queued.
        for (final String[] item : val) {
            try {
                if (item[1].isEmpty()) {
                    continue;
                }
                final int index = Integer.parseInt(item[0]);
                String value;
                switch (getParameterType(index)) {
                // For this data type a decimal comma becomes a point, so "12,5" is queued as
                // "12.5"; other types pass the text unchanged.
                case Dibus.DataTypes.SINGLE_BY_ID:
                    value = item[1].replace(',', '.');
                    break;
                default:
                    value = item[1];
                }

                DynamicParameter param = new DynamicParameter(index, value);
                param.setRestartDevice(restart);
                param.setReReadDevice(reRead);
                getDinamicParam().add(param);
            } catch (final NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getGlobalStatus() {
        globalStatus();
        return global;
    }

    /** Получение статуса прибора */
    private void globalStatus() {
        // The lists are emptied and the code set to 0 first, so every early return below leaves a
        // clean state: 0 with no names when polling is off or the status text is absent or empty.
        getStatus().clearErrorName();
        getStatus().clearAlarmName();
        setGlobalStatus(0);
        if (getSettings().getStatus() == Const.AcquisitionCycle.OFF_DEVICE) {
            // тег не опрашивается
            return;
        }
        if (getFlagRead() == Const.StatusReadDevice.ERROR) {
            // ошибка опроса прибора
            setGlobalStatus(1);
            getStatus().addErrorName(DeviceDibus.getString("no_answer"));
            return;
        }
        String bits = getParameter(Dibus.HimeraIndexes.r_status);
        if (bits == null) {
            return;
        }
        if (bits.length() == 0) {
            return;
        }
        final char[] rStatus = bits.toCharArray();
        if (rStatus.length == 0) {
            return;
        }
        // получаем количество установленных битов
        bits = getParameter(Dibus.HimeraIndexes.status_bits_num);
        if (bits == null) {
            return;
        }
        if (bits.length() == 0) {
            return;
        }
        // перебираем активные статусные биты
        final Status status = getStatus();
        int iBits = rStatus.length - 1;
        // Bit idBit is read from the character idBit places from the end, so bit 0 is the
        // rightmost character. Parameter 250 gives how many bits to check, at most the length of
        // the text. For "0000000000000101" with a count of 3, bits 0 and 2 are set. A non-numeric
        // count throws NumberFormatException.
        for (int idBit = 0; idBit < Integer.parseInt(bits) && iBits >= 0; idBit++) {
            if (rStatus[iBits] != '1') {
                iBits--;
                continue;
            } else {
                iBits--;
            }
            final int bitType = status.getBit(idBit);
            final String name = status.getName(idBit);
            // An error sets code 1 even if an alarm set 2 earlier, and an alarm sets 2 only while
            // the code is not 1, so an error outranks an alarm whatever the bit order.
            if (bitType == Const.TypeBitsStatus.ERROR) {
                setGlobalStatus(1);
                status.addErrorName(name);
            }
            if (bitType == Const.TypeBitsStatus.ALARM) {
                if (global != 1) {
                    setGlobalStatus(2);
                }
                status.addAlarmName(name);

            }
        }
    }

    private static String getString(final String key) {
        return LanguageLib.getInstance().getString(key);
    }

    private Date dateLastQueryMeasuring = null;
    private long timeBetweenQueresMeasuringInMilliseconds = 0;

    /**
     * The first call only records the date. Each later call stores the gap to the previous call,
     * so 1000 ms then 3500 ms stores 2500.
     */
    public void setDateLastQueryMeasuring(final Date date) {
        if (this.dateLastQueryMeasuring != null) {
            this.timeBetweenQueresMeasuringInMilliseconds = (date
                    .getTime() - this.dateLastQueryMeasuring.getTime());
        }
        this.dateLastQueryMeasuring = date;
    }

    public long getTimeBetweenQueresMeasuringInMilliseconds() {
        return this.timeBetweenQueresMeasuringInMilliseconds;
    }

    private void clearDebugInform() {
        this.dateLastQueryMeasuring = null;
        this.timeBetweenQueresMeasuringInMilliseconds = 0;
    }
}
