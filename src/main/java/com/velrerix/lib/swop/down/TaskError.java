/*
 * Tracks the answer to the last request Task sent and acts when it does not come. Each run reads
 * the previous query from the listener, finds its device and counts one tick of waiting. Once the
 * exchange's answer limit is reached, the device's error count grows, the buffer is cleared and
 * the updates flag is set so Task sends again. Once the error count reaches the exchange's
 * maximum, the device is handled by its status. The count only advances if run is called
 * repeatedly.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.swop.event.IListenerTask;
import com.velrerix.lib.swop.exceptions.ExchangeNotFoundException;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.Devices;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.main.data.QueueObj;
import com.velrerix.lib.types.main.device.Device;

import java.util.Arrays;

public class TaskError implements Runnable {

    private Devices devices;
    private IListenerTask listener;

    /**
     * Refreshed on every run; onError removes it from the listener's queue.
     */
    private QueueObj previousQuery = null;

    public TaskError(String instanceName, Devices devices, IListenerTask listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            previousQuery = listener.getPreviousQuery();
            // No request sent yet means nothing to time.
            if (previousQuery == null) {
                return;
            }

            final Device device = devices.getDevice(previousQuery.getDeviceID());
            if (device == null) {
                return;
            }
            error(device);
        } catch (ExchangeNotFoundException ex) {
            ex.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    private void error(Device device) throws ExchangeNotFoundException  {
        String mes;

        // A set error flag resets the wait and clears the flag instead of counting. Example with
        // getAnswer 5: runs one to five raise errorTime from 0 to 5, and the sixth run treats the
        // request as timed out.
        if(!listener.isFlagError()) {
            if (device.getSystem().getErrorTime() >= listener.getExchange().getAnswer()) {
                if (previousQuery.getEvent() == Const.PackagesOptions.ADDRESS) {
                    listener.removeQueue(previousQuery);
                    // Ответ на запрос адреса не пришел
                    dibusAddress((DeviceDibus)device);
                } else if (previousQuery.getEvent() == Const.PackagesOptions.ADDRESS_CHECK) {
                    listener.removeQueue(previousQuery);
                    // Ответ на проверку адреса не пришел
                    dibusAddress((DeviceDibus)device);
                } else {
                    // Only requests other than address ones add to the device's error count.
                    device.getSystem().incrementError();
                    listener.logError(null, "Time is up " + device.getSettings().getName() + " " + Arrays.toString(device.getSettings().getAddressInt()));
                }
                // Setting the updates flag lets Task send the next request on its following tick.
                listener.bufferClear();
                listener.setFlagUpdates(true);
                device.getSystem().setErrorTime(0L);
            } else {
                device.getSystem().incrementErrorTime();
            }
        } else {
            device.getSystem().setErrorTime(0L);
            listener.setFlagError(false);
        }

        // Example with getMaxError 3: the third counted timeout triggers this branch.
        if(device.getSystem().getError() >= listener.getExchange().getMaxError()) {
            switch (device.getSettings().getStatus()) {
                // OFF_DEVICE devices only have their count reset.
                case OFF_DEVICE:
                    device.getSystem().setError(0L);
                    break;
                // OFF devices are marked as failed but, unlike the default branch, their request
                // stays in the queue.
                case OFF:
                    if (device.getFlagRead() == Const.StatusReadDevice.STOP) {
                        device.getSystem().setError(0L);
                    }
                    if (device.getSystem().getErrorFlagWriteLogFile() != device.getGlobalStatus()) {
                        device.getSystem().setErrorFlagWriteLogFile(device.getGlobalStatus());
                        mes = getString("no_answer") + " " + device.getSettings().getName() + " " +
                                Arrays.toString(device.getSettings().getAddressInt());
                        listener.logError(null, mes);
                    }
                    device.getSystem().setError(0L);
                    errorDevice(device);
                    break;
                default:
                    onError(device);
                    break;
            }
        } else if (device.getSystem().getError() != 0 && device.getFlagRead() == Const.StatusReadDevice.ERROR) {
            onError(device);
        }
    }

    /**
     * Если устройство не ответило
     * @param device
     */
    private void onError(Device device) {
        String error;

        // The no-answer message is written once per global status value, so repeated failures in
        // the same status log once.
        if (device.getSystem().getErrorFlagWriteLogFile() != device.getGlobalStatus()) {
            device.getSystem().setErrorFlagWriteLogFile(device.getGlobalStatus());
            error = getString("no_answer") + " " + device.getSettings().getName() + " " + Arrays.toString(device.getSettings().getAddressInt());
            listener.logError(null, error);
        }
        listener.removeQueue(previousQuery);
        device.getSystem().setError(0L);
        errorDevice(device);
    }

    /**
     * Если устройство не ответило
     * @param device
     */
    private void errorDevice(Device device) {
        // Only Dibus devices have error handling here; other devices are left unchanged.
        if(device instanceof DeviceDibus) {
            dibusError((DeviceDibus) device);
        }
    }

    /**
     * Если устройство тип Dibus не ответило
     * @param dev
     */
    private void dibusError(DeviceDibus dev) {
        try {
            // The exchange's freeze setting is passed through; a missing exchange only skips this
            // call, and archive handling still runs.
            dev.error(listener.getExchange().isFreeze());
        } catch (ExchangeNotFoundException ex) {
            ex.printStackTrace();
        }
        // While archive blocks are being read, the archive reader is also told of the failure.
        if(devices.getFlagStartReadArhiveBlocks() == 1) {
            dev.getArchiveDevice().error();
        }
    }

    /**
     * Если устройство тип Dibus не ответило на запрос адреса, сбрасывает ожидание проверки и смены адреса
     * @param device
     */
    private void dibusAddress(DeviceDibus device) {
        // Only a pending wait is reset: a pending check ends as OK with no address, a pending
        // address change ends as ERROR.
        if(device.getStaticParam().getCheckStatus() == Const.StatusRecAddr.WAITING) {
            device.getStaticParam().checkAddress(null);
            device.getStaticParam().setCheckStatus(Const.StatusRecAddr.OK);
        }

        if(device.getStaticParam().getNewAddressStatus() == Const.StatusRecAddr.WAITING) {
            device.getStaticParam().setNewAddress(null);
            device.getStaticParam().setNewAddressStatus(Const.StatusRecAddr.ERROR);
        }
    }

    /**
     * Looks up a localized message through LanguageLib.
     */
    private static String getString(String key) {
        return LanguageLib.getInstance().getString(key);
    }

}
