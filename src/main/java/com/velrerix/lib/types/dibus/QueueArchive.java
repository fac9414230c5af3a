/*
 * Drives archive reading for one Dibus device by adding request packets to a CLQueue, one decision
 * per archiveSwop call. An unreachable device gets only a ping. A reachable device goes to init
 * while its read flag is not STOP, which queues the block-name, record-count and header requests
 * and then FINISH, and to swopArchive once the flag is STOP. swopArchive steps the ArchiveDevice
 * reading state and, in NO_READING and READING, alternates between asking for the current record
 * and writing a record number. Every builder takes id and address from the device settings and
 * differs only in option, data type, index bytes and package type.
 */
package com.velrerix.lib.types.dibus;

import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.data.QueueDibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.dibus.device.parameters.ArchiveDevice;
import com.velrerix.lib.types.main.data.CLQueue;

public class QueueArchive {

    // ***** Поочередное чтение архивных записей из очереди *****
    //
    public static synchronized void archiveSwop(CLQueue queue, DeviceDibus device) {
        ArchiveDevice archiveDevice = device.getArchiveDevice();

        // isPing picks the branch; until it holds, each call adds only a ping request.
        if (device.isPing()) {
            // Any read flag other than STOP keeps the device in setup; only STOP lets records be
            // read.
            if (device.getFlagRead() != Const.StatusReadDevice.STOP) {
                init(queue, device); // Преднастройка прибора/ов для чтения архива
            } else if (device.getFlagRead() == Const.StatusReadDevice.STOP) {
                swopArchive(queue, device); // Чтение архивных записей из устройства
            }

            // The clear packets are queued after this call's setup or read packets.
            if (archiveDevice.isClearArchive()) {
                clear(queue, device);
                archiveDevice.clear(false);
            }
        } else {
            ping(queue, device);
        }
    }

    // ***** Преднастройка прибора для чтения архива (+ передача именни и типа параметров) *****
    //
    public static synchronized void init(CLQueue queue, DeviceDibus device) throws ArrayIndexOutOfBoundsException {
        DeviceSettings settings = device.getSettings();
        int idDevice = settings.getId();
        ArchiveDevice archiveDevice = device.getArchiveDevice();

        // Each request is queued only while its flag is off, and the flag is switched on as soon
        // as the request is queued, not when the answer arrives.
        if (!archiveDevice.isReadBlockName()) {
            detectBlockName(queue, device);
            archiveDevice.readBlockNameOn();
        }

        if (!archiveDevice.isReadCount()) {
            recordCount(queue, device);
            archiveDevice.readCountOn();
        }

        if (!archiveDevice.isReadHeader()) {
            tableHeader(queue, device);
            archiveDevice.readHeaderOn();
        }

        // Заголовок и кол-во записей архива успешно считали
        if (archiveDevice.isReadBlockName() && archiveDevice.isReadHeader() && archiveDevice.isReadCount()
                && device.getFlagRead() == Const.StatusReadDevice.START) {
            // When the On calls above have set the flags read here, the first call with flag START
            // queues FINISH in the same pass, right behind the three requests; other non-STOP
            // flags send no FINISH.
            finish(queue, idDevice, settings.getAddress());
        }
    }

    // ***** Чтение архивных записей из прибора *****
    //
    public static synchronized void swopArchive(CLQueue queue, DeviceDibus device) throws ArrayIndexOutOfBoundsException {
        ArchiveDevice archiveDevice = device.getArchiveDevice();
        // Read raw, without trimming, so the checks below compare the exact stored text.
        String curRec = device.getParameter(Dibus.HimeraIndexes.get_cur_rec_status); // Есть или нет в приборе новая архивная запись, для сверки с указателем

        if (Const.TypeMessageAnswer.UNSUPORTED_COMMAND.toString().equals(curRec)
                || Const.TypeMessageAnswer.UNCRCDATA.toString().equals(curRec)
                || Const.TypeMessageAnswer.UNDEFINED_VAR.toString().equals(curRec)) {
            // Error answers for this index count as "0", the same value that lets a record read
            // start below, so a device that rejects the query is still read record by record.
            curRec = "0";
        }

        switch (archiveDevice.getStatusReading()) {
            case NO_READING -> {
                if (!archiveDevice.isEmptyLookRows()) { // Еще не все архивные записи слиты в прибор
                    // peekIdLookRows only reads the next id; this method removes nothing from the
                    // list.
                    long id = archiveDevice.peekIdLookRows();

                    // lookRow splits the work over two passes: one pass queues a read of the
                    // current record, the next writes the peeked id to the device.
                    if (!archiveDevice.isLookRow()) {
                        // Если за время итерации появились новые записи
                        if (curRec.length() > 0 && Integer.parseInt(curRec) == 0) {
                            // A read starts only when the stored status parses to 0; any other
                            // number queues a status query, and the next pass checks again. curRec
                            // must be empty or digits here, since parseInt runs on it.
                            archiveDevice.lookRowOn();
                            readCurRec(queue, device);
                            device.addParameters(248, 0, "");
                        } else {
                            statusQueueCurRec(queue, device);
                        }
                    } else {
                        archiveDevice.lookRowOff();
                        curRecQueue(queue, device, id);
                    }
                } else { // в следующей итерации переходим на "проверка состояния"
                    // With no ids left, each pass queries the record count again.
                    recordCount(queue, device);
                }
            }
            case READING -> {
                // Same two-pass pattern as NO_READING, but driven by the progress flag and writing
                // getProgress() instead of a list id.
                if (!archiveDevice.isFlagProgress()) {
                    // Если за время итерации появились новые записи
                    if (curRec.length() > 0 && Integer.parseInt(curRec) == 0) {
                        archiveDevice.progressOn();
                        readCurRec(queue, device);
                        device.addParameters(248, 0, "");
                    } else {
                        statusQueueCurRec(queue, device);
                    }
                } else if (archiveDevice.isFlagProgress()) {
                    archiveDevice.progressOff();
                    curRecQueue(queue, device, archiveDevice.getProgress());
                }
            }
            // START needs two calls to reach READING (START to INITIALIZING, then INITIALIZING to
            // READING); RESUMPTION goes straight to READING.
            case INITIALIZING -> {
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.READING);
            }
            case RESUMPTION -> {
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.READING);
            }
            case START -> {
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.INITIALIZING);
            }
            case STOP -> {
                // STOP and any unlisted state fall back to NO_READING, where the list of ids is
                // served.
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.NO_READING);
            }
            default -> {
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.NO_READING);
            }
        }
    }

    // Формируем список запросов ----------

    // ***** Запрос кол-ва архивных записей *****
    //
    public static final synchronized void recordCount(CLQueue queue, DeviceDibus device) {
        DeviceSettings settings = device.getSettings();
        // Every builder takes the device id and address from the settings, so all packets for one
        // device carry the same target.
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.QUERY);

        q.setAddress(settings.getAddress());
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        // Queries index -3 as a WORD; clear writes and re-queries the same index.
        q.setIndexHimera(new byte[]{-3});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);

        queue.add(q);
    }

    // ***** Запрос на формирование заголовка таблицы Архива *****
    //
    public static final synchronized void tableHeader(CLQueue queue, DeviceDibus device) {
        DeviceSettings settings = device.getSettings();
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.QUERY);

        q.setAddress(settings.getAddress());
        q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
        q.setIndexHimera(new byte[]{-4});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);

        queue.add(q);
    }

    // ***** Запрос текущей архивной записи *****
    //
    public static final synchronized void readCurRec(CLQueue queue, DeviceDibus device) {
        DeviceSettings settings = device.getSettings();
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.QUERY);

        q.setAddress(settings.getAddress());
        q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
        // Reads index -2 as a Unicode string; curRecQueue writes to the same index.
        q.setIndexHimera(new byte[]{-2});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);

        queue.add(q);
    }

    // ***** Запись номера текущей архивной записи из очереди *****
    //
    public static final synchronized void curRecQueue(CLQueue queue, DeviceDibus device, long idRow) {
        DeviceSettings settings = device.getSettings();
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.WRITE);

        q.setAddress(settings.getAddress());
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        // The record number follows the index byte in little-endian order, and only its low 16
        // bits are kept: idRow 300 (0x012C) gives {-2, 44, 1}, and 70000 (0x11170) gives {-2, 112,
        // 17}.
        q.setIndexHimera(new byte[]{-2, (byte) (idRow & 0xFF), (byte) ((idRow >> 8) & 0xFF)});
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);

        queue.add(q);
    }

    // ***** Запрос состояния очереди архивных записей *****
    //
    public static final synchronized void statusQueueCurRec(CLQueue queue, DeviceDibus device) {
        DeviceSettings settings = device.getSettings();
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.QUERY);

        q.setAddress(settings.getAddress());
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        // Queries index -8 as a single byte; swopArchive sends this when the stored status is not
        // 0.
        q.setIndexHimera(new byte[]{-8});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);

        queue.add(q);
    }

    // ***** Запрос на чтение из архива окончен *****
    //
    public static final synchronized void finish(CLQueue queue, int idDevice, byte[] address) {
        // Takes id and address directly, so it needs no device object; data type, index and
        // package type are zero values, and only the FINISH option marks the packet.
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice, Const.PackagesOptions.FINISH);

        q.setAddress(address);
        q.setDataTypes(0);
        q.setIndexHimera(new byte[]{0});
        q.setPackageTypes(0);

        queue.add(q);
    }

    // ***** Запрос на определение контура счетчика *****
    //
    public static final synchronized void detectBlockName(CLQueue queue, DeviceDibus device) {
        DeviceSettings settings = device.getSettings();
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.QUERY);

        q.setAddress(settings.getAddress());
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{27});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);

        queue.add(q);

        // Each call queues the block-number query (index 28) right behind the block-name query
        // (index 27).
        detectBlockNo(queue, settings.getId(), settings.getAddress());
    }

    // ***** Запрос на определение номера контура счетчика *****
    //
    public static final synchronized void detectBlockNo(CLQueue queue, int idDevice, byte[] address) {
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice, Const.PackagesOptions.QUERY);

        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{28});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);

        queue.add(q);
    }

    // ***** Запрос Ping *****
    //
    public static final synchronized void ping(CLQueue queue, DeviceDibus device) {
        DeviceSettings settings = device.getSettings();
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.PING);

        q.setAddress(settings.getAddress());
        q.setDataTypes(0);
        // A ping carries no index bytes and data type 0; the PING option and package type set it
        // apart.
        q.setIndexHimera(null);
        q.setPackageTypes(Dibus.PackageTypes.PING);

        queue.add(q);
    }

    // ***** Очистить Архив *****
    //
    public static final synchronized void clear(CLQueue queue, DeviceDibus device) {
        DeviceSettings settings = device.getSettings();
        QueueDibus q;

        q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.WRITE);

        q.setAddress(settings.getAddress());
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        // Writes two zero bytes to index -3; the query queued next asks the same index again, in
        // the same form as recordCount.
        q.setIndexHimera(new byte[]{-3, 0, 0});
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);

        queue.add(q);

        q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(), Const.PackagesOptions.QUERY);

        q.setAddress(settings.getAddress());
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        q.setIndexHimera(new byte[]{-3});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);

        queue.add(q);
    }
}
