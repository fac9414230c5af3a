/*
 * Sends one queued request per timer tick to the devices of one exchange, over a serial port or a
 * socket. Each run reads the exchange and queue from the listener, and sends only when the
 * exchange passes isDevInside, the updates flag is set and the connection is CONNECTED. send
 * refills an empty queue through up. Otherwise it peeks at the head and either handles a control
 * event or records the request as the previous query and hands it to transmit. transmit waits,
 * clears the updates flag, builds the bytes and writes them, so the next request waits until the
 * flag is set again, as TaskError does after a timeout.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.swop.event.IListenerTask;
import com.velrerix.lib.swop.exceptions.ExchangeNotFoundException;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.Devices;
import com.velrerix.lib.types.dibus.QueueArchive;
import com.velrerix.lib.types.dibus.QueueFastArchive;
import com.velrerix.lib.types.dibus.QueueStandart;
import com.velrerix.lib.types.dibus.data.DibusTools;
import com.velrerix.lib.types.dibus.data.QueueDibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.main.data.CLQueue;
import com.velrerix.lib.types.main.data.QueueObj;
import com.velrerix.lib.types.main.device.Device;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TimerTask;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.log4j.Logger;

class Task extends TimerTask {

    /**
     * Receives the debug lines for reread, restart and finish events, each prefixed with getDate
     * and the device address.
     */
    private static final Logger DEVICES_LOG = Logger.getLogger("devices");

    private Devices devices;
    private IListenerTask listener;

    /**
     * Both fields are reassigned at the start of each run; send, transmit and query read them, so
     * they are only valid inside a run.
     */
    private ExchangeSettings exchange;
    private CLQueue queue;

    public Task(Devices devices, IListenerTask listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            exchange = listener.getExchange();
            queue = listener.getQueue();

            final int index = exchange.getId();
            if (!listener.isDevInside(index)) {
                return;
            }

            // transmit clears the updates flag, so at most one request is sent until the flag is
            // raised again.
            if(listener.isFlagUpdates() && listener.getStatusConnect() == Const.StatusConnection.CONNECTED) {
                send();
            }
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

    /**
     * Отправка запросов
     */
    private void send() {
        try {
            // An empty queue is only refilled here; the new requests go out on later ticks, not in
            // this one.
            if (queue.isEmpty()) {
                up(queue, exchange.getId());
                return;
            }

            // peek leaves the element at the head; control events below remove it explicitly,
            // while a sent request stays queued.
            final QueueObj element = queue.peek();
            if(element == null) {
                return;
            }

            final Device device = devices.getDevice(element.getDeviceID());

            // REREAD is removed before device.restart, so the restart cannot see its own request
            // still queued.
            if(element.getEvent() == Const.PackagesOptions.REREAD) {
                listener.removeQueue(element);
                device.restart();

                if(DEVICES_LOG.isDebugEnabled()) {
                    String str = Arrays.toString(device.getSettings().getAddressInt());
                    DEVICES_LOG.debug(getDate() + "ReRead device parameters " +  str);
                }
                return;
            }

            // This check comes before RESTART and FINISH, so a device in ERROR loses those events
            // too; only PING requests still reach it.
            if (device.getFlagRead() == Const.StatusReadDevice.ERROR && element.getEvent() != Const.PackagesOptions.PING) {
                listener.removeQueue(element);
                return;
            } else if(element.getEvent() == Const.PackagesOptions.RESTART) {
                Devices.restart(device);
                listener.removeQueue(element);

                if(DEVICES_LOG.isDebugEnabled()) {
                    String str = Arrays.toString(device.getSettings().getAddressInt());
                    DEVICES_LOG.debug(getDate() + "Restart device parameters " +  str);
                }
                return;
            } else if(element.getEvent() == Const.PackagesOptions.FINISH) {
                // FINISH marks reading as done (STOP), which later makes transmit use the short
                // wait and addQueue add record-block requests, then syncs the device clock to the
                // application date.
                listener.logMessage(getString("read_parameters_ended_point") + " " + element.getDeviceID());
                listener.removeQueue(element);

                device.setFlagRead(Const.StatusReadDevice.STOP);

                if(DEVICES_LOG.isDebugEnabled()) {
                    String str = Arrays.toString(device.getSettings().getAddressInt());
                    DEVICES_LOG.debug(getDate() + "Read FINISH " +  str);
                }

                device.synchronizeTime(SettingsApplication.getDate());
                return;
            }

            // TaskError reads this back through getPreviousQuery to time the answer and, on
            // failure, remove it from the queue.
            listener.setPreviousQuery(element.clone());

            transmit(element);
        }catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Формирования запроса
     * @param element
     */
    private void transmit(QueueObj element) {
        if (element == null) {
            return;
        }

        final Device device = devices.getDevice(element.getDeviceID());

        if (device == null) {
            return;
        }

        try {
            // A device that has finished reading waits getShortTime, any other getFullTime; the
            // sleep blocks the timer thread, so later ticks are delayed too.
            if (device.getFlagRead() == Const.StatusReadDevice.STOP) {
                Thread.sleep(exchange.getShortTime());
            } else {
                Thread.sleep(exchange.getFullTime());
            }
        } catch (InterruptedException e) {}

        // Restarts the answer timeout that TaskError counts up once per run.
        device.getSystem().setErrorTime(0L);
        listener.setFlagUpdates(false);

        // build returns the raw frame; a null frame makes query send nothing.
        final byte[] query = build(element, device);

        query(exchange.getType(), query);
    }

    private void query(Const.Interface type, byte[] query) {
        if (query == null) {
            return;
        }

        // Any interface value other than SERIAL_PORT and ETHERNET sends nothing.
        switch (type) {
            case SERIAL_PORT:
                querySerialPortInterface(query);
                break;
            case ETHERNET:
                queryEthernetInterface(query);
                break;
        }
    }

    /**
     * Отправка запроса через COM-порт, по интерфейсу RS-232, RS-485
     *
     * @param query
     */
    private void querySerialPortInterface(byte[] query) {
        try {
            final SerialPort serialPort = listener.getSerialPort();

            // A missing or closed port is reported both as not connected and as a connection
            // error.
            if (serialPort == null) {
                listener.noConnected();
                listener.statusErrorConnection();
                return;
            }

            if (serialPort.isOpened()) {
                listener.logQuery(query);
                serialPort.writeBytes(query);
            } else {
                listener.noConnected();
                listener.statusErrorConnection();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            listener.statusErrorConnection();
        } catch (SerialPortException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Отправка запроса через Сокет, по интерфейсу Ethernet
     *
     * @param query
     */
    private void queryEthernetInterface(byte[] query) {
        OutputStream outputStream = null;
        final Socket socket = listener.getSocket();

        try {
            if (socket == null) {
                return;
            }

            // A socket that is open but not connected is reported as lost; nothing is written.
            if (!socket.isClosed()) {
                if (socket.isConnected()) {
                    outputStream = socket.getOutputStream();
                    listener.logQuery(query);
                    outputStream.write(query);
                } else {
                    listener.noConnected();
                    listener.statusErrorConnection();
                }
            } else if (!socket.isInputShutdown()) {
                // A socket whose input this side shut down, as onDestroy does, is not a lost one.
                listener.noConnected();
                listener.statusErrorConnection();
            }
        } catch (SocketException ex) {
            listener.statusErrorConnection();
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }

                if (socket != null) {
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            listener.statusErrorConnection();
        }

    }

    /**
     * Добавляет сообщение в очередь к отсылке
     *
     * @param queue
     * @param idSwop
     */
    private void up(CLQueue queue, int idSwop) {
        // Flag 0 queues standard requests for every device bound to this exchange; flag 1 queues
        // archive requests for Dibus devices only, fast or normal by the application setting. Any
        // other value adds nothing, so the queue stays empty and the next tick calls up again.
        if (devices.getFlagStartReadArhiveBlocks() == 0) {
            for (Device device : devices.get()) {
                final DeviceSettings settings = device.getSettings();
                if (settings.getExchangeId() != idSwop) {
                    continue;
                }
                addQueue(queue, device);
            }
        } else if (devices.getFlagStartReadArhiveBlocks() == 1) {
            for (Device device : devices.get()) {
                final DeviceSettings settings = device.getSettings();
                if (settings.getExchangeId() != idSwop || !(device instanceof DeviceDibus)) {
                    continue;
                }
                if(SettingsApplication.getInstance().isModeFastReading()) {
                    QueueFastArchive.archiveSwop(queue, (DeviceDibus) device);
                } else {
                    QueueArchive.archiveSwop(queue, (DeviceDibus) device);
                }
            }
        }
    }

    /**
     * Формирует запрос к устройству
     * @param element
     * @param device
     * @return
     */
    private static byte[] build(QueueObj element, Device device) {
        // Only Dibus elements and devices can be built; any other type fails the casts with
        // ClassCastException.
        return DibusTools.building((QueueDibus) element, (DeviceDibus)device);
    }

    /**
     * Добавляет в очередь запросы типа Стандартные DIBUS
     *
     * @param queue
     * @param device
     */
    private void addQueue(CLQueue queue, Device device) {
        if (device instanceof DeviceDibus) {
            // Devices that have finished reading first get the record-block requests, then the
            // standard ones; others get only the standard ones.
            if (device.getFlagRead() == Const.StatusReadDevice.STOP) {
                QueueStandart.behaviorRecordBlock(queue, (DeviceDibus)device);
            }
            QueueStandart.standartSwop(queue, (DeviceDibus)device);
        }
    }

    /**
     * Returns a prefix of the form "[yyyy-MM-dd HH:mm:ss.SSS] " built from the application clock;
     * a new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    private static String getDate() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        final StringBuilder log = new StringBuilder();
        log.append("[");
        log.append(sdfDate.format(SettingsApplication.getDate().getTime()));
        log.append("]");
        log.append(" ");
        return log.toString();
    }

    /**
     * Looks up a localized message through LanguageLib.
     */
    private static String getString(String key) {
        return LanguageLib.getInstance().getString(key);
    }
}
