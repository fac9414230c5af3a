/*
 * Drives one line to devices over a serial port or TCP socket described by an ExchangeSettings,
 * whose arg1 is the port name or host and arg2 the baud rate or port number. The constructor runs
 * init on its own thread, which opens the link and then starts reading and polling at once or,
 * when the listener timeout is positive, only after a reserve-connection probe reports ok. The
 * polling and error tasks and the reader get this object as their IListenerTask, sharing its query
 * queue, Answer parser and flags, and parsed replies return through the IListenerAnswer callbacks.
 * onDestroy cancels the tasks and closes the link, and noConnected reports a lost link before
 * calling it.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.lib.swop.event.IListenerConnect;
import com.velrerix.lib.swop.event.IListenerLog;
import com.velrerix.lib.swop.event.IListenerReserveConnection;
import com.velrerix.lib.swop.event.IListenerTask;
import com.velrerix.lib.swop.exceptions.ExchangeNotFoundException;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.Answer;
import com.velrerix.lib.types.dibus.Devices;
import com.velrerix.lib.types.dibus.MeasuringDevices;
import com.velrerix.lib.types.dibus.data.ConvertDataType;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.data.QueueDibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.dibus.device.parameters.ArchiveDevice;
import com.velrerix.lib.types.dibus.event.IListenerAnswer;
import com.velrerix.lib.types.main.data.CLQueue;
import com.velrerix.lib.types.main.data.QueueObj;
import com.velrerix.lib.types.main.device.Device;
import com.velrerix.lib.types.main.device.observer.DevicesObserver;
import com.velrerix.lib.types.main.device.parameters.ParameterMeasuredInstantaneousValue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.log4j.Logger;

/**
 * Класс для общения с устройствами
 */
class LineDown implements IListenerTask, IListenerAnswer {
    /**
     * CONNECTIONS_LOG gets timed init/destroy lines and lost-link events; DEVICES_LOG gets packet
     * traffic at trace or debug level.
     */
    private final static Logger CONNECTIONS_LOG = Logger
            .getLogger("connections");
    private final static Logger DEVICES_LOG = Logger
            .getLogger("devices");

    /**
     * Used in thread names, log lines, listener calls and as the key under which the observer is
     * registered with MeasuringDevices.
     */
    private String instanceName = "";

    /**
     * Получатель логов событий
     */
    private IListenerLog listenerLog;

    /**
     * Получатель событий подключения
     */
    private IListenerConnect listenerConnect;

    /**
     * Получатель данных архива
     */
    private IListenerArchive listenerArchive;

    /**
     * Shared collection of all devices; every loop here skips devices whose exchange id differs
     * from this line's exchange id.
     */
    private Devices devices;

    /**
     * Replaced by a new Answer on every initInterface call; answer() feeds it raw bytes and
     * bufferClear() delegates to it.
     */
    private Answer answer;

    /**
     * Stays null until init runs on the init thread; until then getExchange throws
     * ExchangeNotFoundException and callers take their catch paths.
     */
    private ExchangeSettings exchange = null;

    /**
     * Pending queries shared with the polling and time-sync tasks; answer callbacks remove the
     * entry they complete, and connecting, errors and onDestroy clear it.
     */
    private CLQueue queue = new CLQueue();

    /**
     * Потоко для последовательного считывания данных
     */
    private ReadInternetThread readEthernetThread = null;

    /**
     * Обработчик событий для COM порта
     */
    private SerialPort serialPort;

    /**
     * Сокет для связи через Ethernet
     */
    private Socket socket;

    // флаг отвечающий за 'закисание' линии
    private boolean flagError = false;

    /**
     * Starts true; set by update() and setFlagUpdates and read by the polling side through
     * isFlagUpdates.
     */
    private boolean flagUpdates = true;

    /**
     * init runs on a separate thread so the constructor returns without waiting for the port to
     * open or the socket connect timeout; the observer is registered at once, possibly before
     * exchange is set.
     */
    public LineDown(String instanceName, Devices devices,
                    IListenerConnect listenerConnect, final ExchangeSettings exchange) {
        this.instanceName = instanceName;
        this.devices = devices;
        this.listenerConnect = listenerConnect;

        Thread initThread = new Thread(new Runnable() {
            public void run() {
                init(exchange);
            }
        });

        initThread.start();

        MeasuringDevices.getInstance().addObserver(instanceName, devicesObserver);
    }

    /**
     * All five callbacks have empty bodies, so events from MeasuringDevices change nothing in this
     * line.
     */
    private DevicesObserver devicesObserver = new DevicesObserver() {
        @Override
        public void reRead(Device device) {

        }

        @Override
        public void onStatusReadChanged(Device device, Const.StatusReadDevice value) {

        }

        @Override
        public void onStatusConnectChanged(Device device, Const.StatusConnection status) {

        }

        @Override
        public void onApertureChanged(String key, Device device) {

        }

        @Override
        public void onGlobalStatusChanges(int status) {

        }
    };

    public void setListenerLog(IListenerLog listener) {
        this.listenerLog = listener;
    }

    /**
     * Only the latest listener is kept; curRec and tableHeader call it directly, so it has to be
     * set before archive rows or headers arrive.
     */
    public void addListenerArchive(IListenerArchive listenerArchive) {
        this.listenerArchive = listenerArchive;
    }

    /**
     * Метод для инициализации указанного интерфейса устройства
     */
    public void init(final ExchangeSettings exchange) {
        // The start time is taken before opening so the log line shows how long opening took, e.g.
        // "Init name (350ms)".
        long time = SettingsApplication.getDate().getTimeInMillis();
        StringBuilder logStr = new StringBuilder();
        logStr.append("Init ");
        logStr.append(instanceName);

        // Stored before initInterface because the interface helpers read the settings back through
        // getExchange.
        this.exchange = exchange;

        // Devices of this exchange show CONNECTING while the port or socket is being opened.
        setStatusConnect(Const.StatusConnection.CONNECTING);
        initInterface(exchange);

        logStr.append(' ');
        logStr.append('(');
        logStr.append(SettingsApplication.getDate().getTimeInMillis() - time);
        logStr.append("ms");
        logStr.append(')');
        CONNECTIONS_LOG.info(getDate() + logStr.toString());
    }

    /**
     * Метод для инициализации интерфейса устройства
     */
    private void initInterface(final ExchangeSettings exchange) {
        // The parser is bound to this object so each decoded reply comes back as one of the
        // IListenerAnswer callbacks below.
        answer = new Answer(this);

        try {
            // A null or empty arg1 gives no port name or host, so the devices are put in error and
            // no connection is reported without opening anything.
            if (exchange.getArg1() == null
                    || exchange.getArg1().length() == 0) {
                setErrorConnect();
                lError(null, getString("log_no_connection"));
                return;
            }

            // Only SERIAL_PORT and ETHERNET open a link; any other type starts nothing and leaves
            // the status at CONNECTING.
            switch (exchange.getType()) {
                case SERIAL_PORT:
                    initSerialInterface(exchange.getArg1(), exchange.getArg2());
                    break;
                case ETHERNET:
                    initEthernetInterface(exchange.getArg1(),
                            exchange.getArg2());
                    break;
            }
        } catch (Exception ex) {
            // Both helpers catch their own connection failures, so whatever lands here is only
            // printed.
            ex.printStackTrace();
        }
    }

    /**
     * Задача для опроса устройств
     */
    private ScheduledFuture<?> task = null;

    /**
     * Задача для опроса устройств
     */
    private Timer timerSwop = null;

    /**
     * Задача для синхронизации даты и времени между устройством и ПК
     */
    private ScheduledFuture<?> synchronizationTimeScheduledTask = null;

    private ScheduledFuture<?> taskError = null;

    /**
     * Задача для обработки ошибок опроса
     */
    private ScheduledFuture<?> timerTaskError = null;

    /**
     * Threads of the synchronisation and error tasks; onDestroy shuts them down with the tasks.
     */
    private ScheduledExecutorService executorSynchronizationTime = null;
    /**
     * Owns the TaskError thread; onDestroy shuts it down after cancelling timerTaskError.
     */
    private ScheduledExecutorService executorError = null;

    /**
     * Задача для синхронизации даты и времени между устройством и ПК
     */
    private SynchronizationTimeScheduledTask timerTaskSynchronizationTime = null;

    /**
     * Инициализация задачи для опрашивания устройств
     */
    private void initTaskSwop() {
        // Starts polling, time synchronisation and error handling; it is called only after reading
        // has been set up, so replies to the first queries have a reader.
        try {
            // The Timer is created once and reused; onDestroy cancels it and sets it to null, so
            // the next start gets a fresh one.
            if (timerSwop == null) {
                StringBuilder str = new StringBuilder();
                str.append("TimerSwopDown (");
                str.append(instanceName);
                str.append(')');
                timerSwop = new Timer(str.toString());
            }

            // Timer.schedule with a period is fixed-delay: Task runs at once and then about 1 ms
            // after each run ends.
            timerSwop.schedule(new Task(devices, this), 0, 1);

            try {
                // Synchronisation first runs 12 hours after start and then every 12 hours; the
                // task object is kept so onDestroy can call its own onDestroy.
                ScheduledExecutorService ex = Executors
                        .newSingleThreadScheduledExecutor();
                StringBuilder str = new StringBuilder();
                str.append("SynchronizationTimeScheduledTask (");
                str.append(instanceName);
                str.append(')');
                timerTaskSynchronizationTime = new SynchronizationTimeScheduledTask(
                        devices, queue, getExchange().getId());
                synchronizationTimeScheduledTask = ex.scheduleAtFixedRate(
                        timerTaskSynchronizationTime, 12, 12, TimeUnit.HOURS);
                executorSynchronizationTime = ex;
            } catch (ExchangeNotFoundException e) {
                e.printStackTrace();
            }

            // Guarded so only one error task exists at a time; onDestroy resets the field to null
            // so a reopened line starts a new one.
            if (timerTaskError == null) {
                ScheduledExecutorService ex = Executors
                        .newSingleThreadScheduledExecutor();
                StringBuilder str = new StringBuilder();
                str.append("TimerTaskError (");
                str.append(instanceName);
                str.append(')');
                // TaskError runs at a fixed rate of every 1 ms from the start.
                timerTaskError = ex.scheduleAtFixedRate(new TaskError(instanceName,
                        devices, this), 0, 1, TimeUnit.MILLISECONDS);
                executorError = ex;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Метод для инициализации считывания через COM порт
     */
    private void initSerialRead() {
        // SerialPortReader receives the RXCHAR events enabled in initSerialInterface; the status
        // becomes CONNECTED only if the listener was added, otherwise it is left unchanged.
        try {
            serialPort.addEventListener(new SerialPortReader(devices, this));
            setStatusConnect(Const.StatusConnection.CONNECTED);
        } catch (SerialPortException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Метод для инициализации считывания через сокет
     */
    private void initInternetRead() {
        // The read thread is created once per line; as a daemon it does not keep the JVM alive,
        // and onDestroy waits for it after shutting the socket streams.
        if (readEthernetThread == null) {
            StringBuilder str = new StringBuilder();
            readEthernetThread = new ReadInternetThread(devices, this);
            str.append("ReadThreadDown (");
            str.append(instanceName);
            str.append(')');
            readEthernetThread.setDaemon(true);
            readEthernetThread.setName(str.toString());
            readEthernetThread.start();
        }
        // Set even when the reader already existed, which is the case when the line is
        // reinitialised before onDestroy ran.
        setStatusConnect(Const.StatusConnection.CONNECTED);
    }

    /**
     * Метод для обработки ошибки произошедшей при опросе прибора, заполнение
     * данных ошибки
     */
    private void dibusError(DeviceDibus dev) {
        // The freeze setting decides how the device records the error; without exchange settings
        // the whole line is destroyed instead.
        try {
            dev.error(getExchange().isFreeze());
        } catch (ExchangeNotFoundException ex) {
            ex.printStackTrace();
            onDestroy();
            return;
        }

        // Archive state is only touched while archive block reading is flagged as 1.
        if (devices.getFlagStartReadArhiveBlocks() == 1) {
            dev.getArchiveDevice().error();
        }
    }

    /**
     * Метод для перезапуска считывания прибора
     */
    private void dibusReading(DeviceDibus dev) {
        // Mirrors dibusError: restarts device reading, and archive reading only when the archive
        // flag is 1.
        dev.restart();
        if (devices.getFlagStartReadArhiveBlocks() == 1) {
            dev.getArchiveDevice().restart();
        }
    }

    /**
     * Метод для обработки ошибки произошедшей при опросе прибора
     *
     * @param device устройство
     */
    private void errorDevice(Device device) {
        // Only DeviceDibus devices are handled; any other Device type is ignored here and in
        // readingDevice.
        if (device instanceof DeviceDibus) {
            dibusError((DeviceDibus) device);
        }
    }

    /**
     * Метод для перезапуска считывания прибора
     * В случае с DiBus перезапускает и считывание архива
     *
     * @param device устройство
     */
    private void readingDevice(Device device) {
        if (device instanceof DeviceDibus) {
            dibusReading((DeviceDibus) device);
        }
    }

    /**
     * Throws while init has not yet stored the exchange settings.
     */
    public int getIdSwop() throws ExchangeNotFoundException {
        return getExchange().getId();
    }

    public String getInstanceName() {
        return instanceName;
    }

    /**
     * Задача для проверки резервного подключения
     */
    private ScheduledFuture<?> timerReserveConnection = null;
    /**
     * Shared by the serial and Ethernet probes; onDestroy cancels the probe and shuts this
     * executor down.
     */
    private ScheduledExecutorService executorReserveConnection = null;

    /**
     * Метод для инициализации интерфейса работы с устройствами через Ethernet
     */
    private void initEthernetInterface(String host, int port) {
        try {
            // connect blocks for at most the configured Ethernet timeout; a refused or timed-out
            // connect raises IOException and ends in the no-connection path below.
            SocketAddress sockaddr = new InetSocketAddress(host, port);
            socket = new Socket();
            if (socket != null) {
                socket.connect(sockaddr, SettingsApplication.getInstance()
                        .getTimeoutConnectionEthernetD());
            }

            // Left at 0 when settings are missing, which takes the direct-start branch.
            int listenerTimeout = 0;
            try {
                listenerTimeout = getExchange().getListenerTimeout();
            } catch (ExchangeNotFoundException ex) {
                ex.printStackTrace();
            }

            // With a positive listener timeout the socket is handed to a ReserveInternetConnection
            // probe run every 1 ms; its ok callback starts reading and polling.
            if (listenerTimeout > 0) {
                ScheduledExecutorService ex = Executors
                        .newSingleThreadScheduledExecutor();
                ReserveInternetConnection reserve = new ReserveInternetConnection(
                        socket, listenerReserveInternet, listenerTimeout);
                timerReserveConnection = ex.scheduleAtFixedRate(reserve, 0, 1,
                        TimeUnit.MILLISECONDS);
                executorReserveConnection = ex;
            } else {
                // Reading starts before polling, then the queue is emptied and devices not already
                // in ERROR are passed through errorDevice.
                initInternetRead();
                initTaskSwop();
                clearQueue();
                clearDevicesData();
            }

        } catch (IOException ex) {
            setErrorConnect();
            lError(null, getString("log_no_connection"));
        }
    }

    /**
     * Метод для инициализации приема/передачи данных через COM порт
     */
    private void initSerialInterface(String portName, int baudRate) {
        try {
            // A port left open by an earlier init loses its listener and has both buffers purged
            // before closing, so stale bytes and events do not reach the new port.
            if (serialPort != null && serialPort.isOpened()) {
                serialPort.removeEventListener();
                serialPort.purgePort(SerialPort.PURGE_TXABORT);
                serialPort.purgePort(SerialPort.PURGE_RXABORT);
                serialPort.closePort();
            }

            // Opened as 8 data bits, 1 stop bit, no parity at the configured baud, with only
            // received-character events enabled.
            serialPort = new SerialPort(portName);
            serialPort.openPort();
            serialPort.setParams(baudRate, SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            serialPort.setEventsMask(SerialPort.MASK_RXCHAR);

            // Missing settings throw here and are caught below like any open failure.
            int reserveTime = getExchange().getListenerTimeout();
            if (reserveTime > 0) {
                ScheduledExecutorService ex = Executors
                        .newSingleThreadScheduledExecutor();
                ReserveSerialConnection reserve = new ReserveSerialConnection(
                        serialPort, listenerReserveSerial, reserveTime);
                timerReserveConnection = ex.scheduleAtFixedRate(reserve, 0, 1,
                        TimeUnit.MILLISECONDS);
                executorReserveConnection = ex;
            } else {
                initSerialRead();
                initTaskSwop();
                clearQueue();
                clearDevicesData();
            }
        } catch (Exception ex) {
            // Any failure, such as a busy port or bad parameters, errors the devices, reports no
            // connection and ends in onDestroy.
            setErrorConnect();
            lError(null, getString("log_no_connection"));
        }
    }

    /**
     * Логирование полученного ответа
     */
    private void lAnswer(byte[] answer, int indexHimera, String mes) {
        // Building the hex text is skipped unless trace is on; the index prints in hex, e.g. 26
        // gives "1a".
        if (DEVICES_LOG.isTraceEnabled()) {
            StringBuilder str = new StringBuilder();
            str.append("Himera : ");
            str.append(Integer.toHexString(indexHimera));
            str.append(" Answer:");
            str.append(ConvertDataType.asHex(answer, answer.length));
            if (!mes.isEmpty()) {
                str.append(" Message: ");
                str.append(mes);
            }
            DEVICES_LOG.trace(str.toString());
        }

        // The log listener is notified whatever the logger level.
        if (listenerLog != null) {
            listenerLog.packAnswer(instanceName, answer, indexHimera, mes);
        }
    }

    /**
     * Логирование полученной ошибки
     */
    private void lError(byte[] query, String mes) {
        // query may be null, as when no connection could be opened; the text is written at debug
        // level.
        if (DEVICES_LOG.isTraceEnabled() || DEVICES_LOG.isDebugEnabled()) {
            StringBuilder str = new StringBuilder();
            if (query != null) {
                str.append(ConvertDataType.asHex(query, query.length));
            }
            if (!mes.isEmpty()) {
                str.append(" Message: ");
                str.append(mes);
            }
            DEVICES_LOG.debug(str.toString());
        }

        if (listenerLog != null) {
            listenerLog.error(instanceName, query, mes);
        }
    }

    /**
     * Логирование сообщения
     */
    private void lMessage(String mes) {
        if (DEVICES_LOG.isTraceEnabled()) {
            StringBuilder str = new StringBuilder();
            str.append(" Message: ");
            str.append(mes);
            DEVICES_LOG.trace(str.toString());
        }

        // Forwarded to the listener whatever the logger level.
        if (listenerLog != null) {
            listenerLog.message(instanceName, mes);
        }
    }

    /**
     * Логирование отправленного запроса
     */
    private void lQuery(byte[] query) {
        // The query is hex-dumped only at trace level, but always forwarded to the listener when
        // one is set.
        if (DEVICES_LOG.isTraceEnabled()) {
            StringBuilder str = new StringBuilder();
            str.append(" Query:");
            str.append(ConvertDataType.asHex(query, query.length));
            DEVICES_LOG.trace(str.toString());
        }

        if (listenerLog != null) {
            listenerLog.packQuery(instanceName, query);
        }
    }

    /**
     * Метод для закрытия ресурсов при уничтожении объекта
     */
    public void onDestroy() {
        // Stops polling first so no new queries go out, then closes the link and clears state;
        // fields are set to null so a second call skips the parts already released.
        try {
            long time = SettingsApplication.getDate().getTimeInMillis();
            StringBuilder logStr = new StringBuilder();
            logStr.append("Destroy ");
            logStr.append(instanceName);

            if (timerSwop != null) {
                timerSwop.cancel();
                timerSwop = null;
            }

            // The sync task's own onDestroy runs before cancel(true), which interrupts it if it is
            // running.
            if (synchronizationTimeScheduledTask != null) {
                timerTaskSynchronizationTime.onDestroy();
                synchronizationTimeScheduledTask.cancel(true);
                synchronizationTimeScheduledTask = null;
                executorSynchronizationTime.shutdown();
            }

            if (timerTaskError != null) {
                timerTaskError.cancel(true);
                timerTaskError = null;
                executorError.shutdown();
            }

            // Shutting down the socket streams unblocks the reader so join can end; it waits at
            // most 2000 ms.
            if (readEthernetThread != null) {
                if (socket != null && !socket.isClosed()) {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                }
                readEthernetThread.join(2000);
                readEthernetThread = null;
            }

            if (socket != null && !socket.isClosed()) {
                socket.close();
            }

            if (serialPort != null && serialPort.isOpened()) {
                serialPort.purgePort(SerialPort.PURGE_TXABORT);
                serialPort.purgePort(SerialPort.PURGE_RXABORT);
                serialPort.closePort();
            }

            // Done after closing the link, so no reader or task refills the queue or device state
            // afterwards.
            clearQueue();

            clearDevicesData();

            // Stops a reserve probe that has not yet reported ok.
            if (timerReserveConnection != null) {
                timerReserveConnection.cancel(true);
                timerReserveConnection = null;
                executorReserveConnection.shutdown();
            }

            if (task != null) {
                task.cancel(true);
                task = null;
            }

            if (taskError != null) {
                taskError.cancel(true);
                taskError = null;
            }


            logStr.append(' ');
            logStr.append('(');
            logStr.append(SettingsApplication.getDate().getTimeInMillis() - time);
            logStr.append("ms");
            logStr.append(')');
            CONNECTIONS_LOG.error(getDate() + logStr.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Отпиской от получения логов от потока
     */
    public void removeListenerLog() {
        listenerLog = null;
    }

    /**
     * Starts as NO_CONNECTED; setStatusConnect and statusErrorConnection change it.
     */
    private Const.StatusConnection status = Const.StatusConnection.NO_CONNECTED;

    /**
     * Установить статус соединения
     */
    public void setStatusConnect(Const.StatusConnection status) {
        // The field is set first, then copied to each device of this exchange; if settings are
        // missing the exception is printed and the device is updated anyway, so every device gets
        // the status.
        this.status = status;
        for (Iterator<Device> dev = devices.get().iterator(); dev.hasNext(); ) {
            Device device = dev.next();
            DeviceSettings settings = device.getSettings();

            try {
                if (settings.getExchangeId() != getExchange().getId()) {
                    continue;
                }
            } catch (ExchangeNotFoundException ex) {
                ex.printStackTrace();
            }
            device.setStatusConnect(status);
        }
    }

    /**
     * Метод для очистки данных об устройстве
     */
    private void clearDevicesData() {
        // Missing settings destroy the line and end the loop.
        for (Iterator<Device> dev = devices.get().iterator(); dev.hasNext(); ) {
            Device device = dev.next();
            DeviceSettings settings = device.getSettings();

            try {
                if (settings.getExchangeId() != getExchange().getId()) {
                    continue;
                }
            } catch (ExchangeNotFoundException ex) {
                ex.printStackTrace();
                onDestroy();
                return;
            }

            // Devices already in ERROR are skipped so their error handling is not applied twice.
            if (device.getFlagRead() != Const.StatusReadDevice.ERROR) {
                errorDevice(device);
            }
        }
    }

    /**
     * Метод для сброса ошибок и перезапуска считывания устройств
     */
    private void clearDevicesDataReserveAlg() {
        // Used after a reserve probe succeeds: error time and count go to 0, the read flag to
        // START and reading restarts.
        for (Iterator<Device> dev = devices.get().iterator(); dev.hasNext(); ) {
            Device device = dev.next();
            DeviceSettings settings = device.getSettings();

            try {
                if (settings.getExchangeId() != getExchange().getId()) {
                    continue;
                }
            } catch (ExchangeNotFoundException ex) {
                ex.printStackTrace();
                onDestroy();
                return;
            }

            device.getSystem().setErrorTime(0);
            device.getSystem().setError(0);

            device.setFlagRead(Const.StatusReadDevice.START);

            readingDevice(device);
        }
    }

    /**
     * Устанавливаем ошибочное подключение
     */
    private void setErrorConnect() {
        // Devices are put in error first; noConnected then notifies the listener and destroys the
        // line.
        clearDevicesData();
        noConnected();
    }

    /**
     * In fast reading mode during an archive read, the queue is dropped and the archive resumes
     * instead of counting an error; otherwise the device error count goes up by one.
     */
    @Override
    public void error(DeviceDibus device) {
        ArchiveDevice archiveDevice = device.getArchiveDevice();
        if (device.getArchiveDevice().isReadArchive() && SettingsApplication.getInstance().isModeFastReading()) {
            clearQueue();
            archiveDevice.setStatusReading(ArchiveDevice.StatusReading.RESUMPTION);
        } else {
            device.getSystem().incrementError();
        }
    }

    /**
     * Only acts with a positive listener timeout: the line is marked LINE_IS_BUSY, destroyed and
     * reopened with the same settings, which runs the reserve probe again.
     */
    @Override
    public void addressIncorrectly(DeviceDibus device) {
        try {
            int reserveTime = getExchange().getListenerTimeout();
            if (reserveTime > 0) {
                String str = getDate()
                        + "addressIncorrectly";
                DEVICES_LOG.error(str);

                setStatusConnect(Const.StatusConnection.LINE_IS_BUSY);
                onDestroy();
                initInterface(getExchange());
            }
        } catch (ExchangeNotFoundException ex) {
            ex.printStackTrace();
            onDestroy();
        }
    }

    @Override
    public void getCurrStatusBitName(QueueObj ob,
                                     DeviceDibus device, int himera,
                                     int dataType, String value) {
        // Name and type each go to the status bit at the status object's current position.
        int pos = device.getStatus().getPosition();
        device.getStatus().setName(pos, value);
        removeQueue(ob);
    }

    @Override
    public void getCurrStatusBitType(QueueObj ob,
                                     DeviceDibus device, int himera,
                                     int dataType, int value) {
        int pos = device.getStatus().getPosition();
        device.getStatus().setBit(pos, value);
        removeQueue(ob);
    }

    @Override
    public void logAnswer(byte[] answer, int indexHimera, String mes) {
        lAnswer(answer, indexHimera, mes);
    }

    @Override
    public void logError(byte[] query, String mes) {
        lError(query, mes);
    }

    @Override
    public void measuredStatusValCurAlg(QueueObj ob,
                                        DeviceDibus device, int himera, int dataType,
                                        String value, String status) {
        // The query is removed before the checks, so it is dropped even when no_cur_alg is null or
        // empty.
        String noCurAlg = device
                .getParameter(Dibus.HimeraIndexes.no_cur_alg);
        removeQueue(ob);

        if (noCurAlg == null) {
            return;
        }

        if (noCurAlg.isEmpty()) {
            return;
        }

        int no_cur = Integer.parseInt(noCurAlg);
        // The value goes to index no_cur + 2, e.g. no_cur_alg "5" stores it at 7; the status word
        // goes under r_status.
        device.addParameters(no_cur + 2, Dibus.DataTypes.SINGLE_BY_ID, value);
        device.addParameters(Dibus.HimeraIndexes.r_status, Dibus.DataTypes.WORD_BY_ID, status);
    }

    @Override
    public void measuredInstantaneousValCurAlg(QueueObj ob, DeviceDibus device, int himera, int dataType, float instantValue, float numberPulses, int uniqueIdentifier) {
        removeQueue(ob);

        // The instantaneous value is stored as text with pulse count, identifier and type 1 under
        // a single index.
        ParameterMeasuredInstantaneousValue param = new ParameterMeasuredInstantaneousValue();
        param.setParameter(instantValue + "");
        param.setNumberPulses(numberPulses);
        param.setUniqueIdentifier(uniqueIdentifier);
        param.setType(1);
        device.addParameter(Dibus.HimeraIndexes.measured_instantaneous_val_cur_alg, param);
    }

    @Override
    public void netAddr(DeviceDibus device) {
        // Completes a pending address change by clearing the new address and marking the change
        // OK.
        if (device.getStaticParam().getNewAddressStatus() == Const.StatusRecAddr.WAITING) {
            device.getStaticParam().setNewAddress(null);
            device.getStaticParam().setNewAddressStatus(Const.StatusRecAddr.OK);
        }
    }

    @Override
    public void noCurAlg(QueueObj ob,
                         DeviceDibus device, int himera, int dataType, int value) {
        device.addParameters(himera, dataType, String.valueOf(value));
        removeQueue(ob);
    }

    @Override
    public void pingOk(QueueObj ob, DeviceDibus device, byte[] answer) {
        // During an address check the device answering means checkAddress(null) and ERROR;
        // otherwise, in broadcast mode, answer bytes 3 to 5 become the device address.
        if (device.getStaticParam().getCheckStatus() == Const.StatusRecAddr.WAITING) {
            device.getStaticParam().checkAddress(null);
            device.getStaticParam().setCheckStatus(Const.StatusRecAddr.ERROR);
        } else {
            if (SettingsApplication.getInstance().isBroadcastAddress()) {
                byte[] adr = {answer[3], answer[4], answer[5]};
                device.getSettings().setAddress(adr);
            }

            // A device in ERROR that answers a ping goes back to START; the queue entry is left in
            // place.
            device.setPing(true);
            if (device.getFlagRead() == Const.StatusReadDevice.ERROR)
                device.setFlagRead(Const.StatusReadDevice.START);
        }
    }

    @Override
    public void result(QueueObj ob,
                       DeviceDibus device, int himera, int dataType, float value) {
        // Each result overload stores the value as text, e.g. float 1.5f becomes "1.5", then
        // removes the answered query.
        device.addParameters(himera, dataType, String.valueOf(value));
        removeQueue(ob);
    }

    @Override
    public void result(QueueObj ob,
                       DeviceDibus device, int himera, int dataType, int value) {
        device.addParameters(himera, dataType, String.valueOf(value));
        removeQueue(ob);
    }

    @Override
    public void result(QueueObj ob,
                       DeviceDibus device, int himera, int dataType, String value) {
        device.addParameters(himera, dataType, value);
        removeQueue(ob);
    }

    @Override
    public void submitReceiveSlave(QueueObj ob,
                                   DeviceDibus device, int himera, int dataType) {
        // A confirmed write stores OK and resets the device error count.
        device.addParameters(himera, dataType, Const.TypeMessageAnswer.OK
                .toString());
        device.getSystem().setError(0);
        removeQueue(ob);
    }

    @Override
    public void uncorrectCRC(DeviceDibus device, int himera, int dataType) {
        // As in error(): in fast archive reading the queue is dropped and the archive resumes;
        // otherwise UNCRCDATA is stored, the error count is untouched and the query stays queued.
        ArchiveDevice archiveDevice = device.getArchiveDevice();
        if (device.getArchiveDevice().isReadArchive() && SettingsApplication.getInstance().isModeFastReading()) {
            clearQueue();
            archiveDevice.setStatusReading(ArchiveDevice.StatusReading.RESUMPTION);
        } else {
            device.addParameters(himera, dataType, Const.TypeMessageAnswer.UNCRCDATA
                    .toString());
        }
    }

    @Override
    public void undefinedVar(QueueObj ob,
                             DeviceDibus device, int himera, int dataType) {
        // The marker is stored and the error count reset, so an unknown variable or unsupported
        // command counts as an answer, not a failure.
        device.addParameters(himera, dataType, Const.TypeMessageAnswer.UNDEFINED_VAR
                .toString());
        device.getSystem().setError(0);
        removeQueue(ob);
    }

    @Override
    public void unsuportedCommand(QueueObj ob,
                                  DeviceDibus device, int himera, int dataType) {
        device.addParameters(himera, dataType, Const.TypeMessageAnswer.UNSUPORTED_COMMAND
                .toString());
        device.getSystem().setError(0);
        removeQueue(ob);
    }

    @Override
    public void deviceBusy(DeviceDibus device, int himera, int dataType) {
        // During archive reading a busy reply resets the error count so busy periods do not build
        // up errors; otherwise nothing changes.
        if (device.getArchiveDevice().isReadArchive()) {
            device.getSystem().setError(0);
        }
    }

    @Override
    public void update() {
        flagUpdates = true;
    }

    @Override
    public void curRec(QueueObj ob, DeviceDibus device, String value) {
        ArchiveDevice archiveDevice = device.getArchiveDevice();

        if (archiveDevice.isReadArchive()) {
            long nRow = archiveDevice.getProgress();

            listenerArchive.row(nRow, value);

            if (nRow >= archiveDevice.getFinalLine()) {
                archiveDevice.stopRead();
                listenerArchive.finish();
            } else {
                archiveDevice.incrementProgress();
            }
        } else if (!archiveDevice.isEmptyLookRows()) {
            long id = archiveDevice.peekIdLookRows();
            listenerArchive.lookRow(id + 1, value);
            archiveDevice.removeIdLookRows();
        }

        removeQueue(ob);
    }

    @Override
    public void tableHeader(QueueObj ob, String header) {
        listenerArchive.header(header);
        removeQueue(ob);
    }

    @Override
    public ExchangeSettings getExchange() throws ExchangeNotFoundException {
        // Thrown until init stores the settings, which lets callers tell an unset line apart.
        if (exchange == null) {
            throw new ExchangeNotFoundException("Settings not found!");
        }
        return exchange;
    }

    /**
     * The previous query is what answer() gives the parser to match a reply against.
     */
    @Override
    public QueueObj getPreviousQuery() {
        return queue.getPreviousQuery();
    }

    @Override
    public void setPreviousQuery(QueueObj val) {
        queue.setPreviousQuery(val);
    }

    @Override
    public CLQueue getQueue() {
        return queue;
    }

    @Override
    public void removeQueue(QueueObj ob) {
        queue.remove(ob);
    }

    @Override
    public void removeQueue(Device ob) {
        queue.remove(ob);
    }

    @Override
    public void clearQueue() {
        queue.clear();
    }

    @Override
    public void setFlagUpdates(boolean flag) {
        flagUpdates = flag;
    }

    @Override
    public void setFlagError(boolean flag) {
        flagError = flag;
    }

    @Override
    public boolean isFlagError() {
        return flagError;
    }

    @Override
    public void bufferClear() {
        // Valid only after initInterface has created the parser.
        answer.bufferClear();
    }

    @Override
    public SerialPort getSerialPort() {
        return serialPort;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public boolean isFlagUpdates() {
        return flagUpdates;
    }

    @Override
    public void logMessage(String mes) {
        lMessage(mes);
    }


    /**
     * A new formatter per call keeps threads from sharing one SimpleDateFormat, which is not
     * thread-safe; the result looks like "[yyyy-MM-dd HH:mm:ss.SSS] ".
     */
    private static String getDate() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        StringBuilder log = new StringBuilder();
        log.append("[");
        log.append(sdfDate.format(SettingsApplication.getDate().getTime()));
        log.append("]");
        log.append(" ");
        return log.toString();
    }

    @Override
    public void logQuery(byte[] query) {
        lQuery(query);
    }

    /**
     * Checks the given exchange id against all devices, not only those of this line.
     */
    @Override
    public boolean isDevInside(int idSwop) {
        for (Iterator<Device> dev = devices.get().iterator(); dev.hasNext(); ) {
            Device device = dev.next();
            DeviceSettings settings = device.getSettings();
            if (settings.getExchangeId() == idSwop) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes only the field; unlike setStatusConnect, devices keep their status.
     */
    @Override
    public void statusErrorConnection() {
        status = Const.StatusConnection.NO_CONNECTED;
    }

    @Override
    public Const.StatusConnection getStatusConnect() {
        return status;
    }

    @Override
    public void noConnected() {
        CONNECTIONS_LOG.error(getDate() + instanceName + " noConnected()");
        setStatusConnect(Const.StatusConnection.NO_CONNECTED);
        clearQueue();
        clearDevicesData();

        try {
            listenerConnect.connectLost(getExchange().getId());
        } catch (ExchangeNotFoundException ex) {
            ex.printStackTrace();
        }

        onDestroy();
    }

    @Override
    public void answer(Device device, byte[] data) {
        // Only DeviceDibus replies are parsed; the last sent query is cast to QueueDibus for
        // matching.
        if (device instanceof DeviceDibus) {
            answer.setAnswer((DeviceDibus) device, data, (QueueDibus) getPreviousQuery());
        }
    }

    /**
     * Листенер для событий по переключению на следующий канала Ethernet
     */
    private IListenerReserveConnection listenerReserveInternet = new IListenerReserveConnection() {
        // The probe is cancelled first so it stops firing; then reading and polling start and
        // devices reset to START, unlike the direct path, which puts them in error.
        @Override
        public void ok() {
            timerReserveConnection.cancel(true);
            initInternetRead();
            initTaskSwop();
            clearQueue();
            clearDevicesDataReserveAlg();
        }

        @Override
        public void error() {
        }

        // The probe keeps running while the line is busy, so a later ok can still start the line.
        @Override
        public void busy() {
            setStatusConnect(Const.StatusConnection.LINE_IS_BUSY);
        }
    };

    /**
     * Листенер для событий по переключению на следующий канала COM порта
     */
    private IListenerReserveConnection listenerReserveSerial = new IListenerReserveConnection() {
        // Same sequence as the Ethernet ok, using the serial reader.
        @Override
        public void ok() {
            timerReserveConnection.cancel(true);
            initSerialRead();
            initTaskSwop();
            clearQueue();
            clearDevicesDataReserveAlg();
        }

        // A serial probe error errors the devices and ends in onDestroy, which cancels the probe.
        @Override
        public void error() {
            setErrorConnect();
        }

        @Override
        public void busy() {
            setStatusConnect(Const.StatusConnection.LINE_IS_BUSY);
        }
    };

    /**
     * Returns the localised text for the key from LanguageLib.
     */
    private static String getString(String key) {
        return LanguageLib.getInstance().getString(key);
    }
}
