/*
 * Reads archive records with fewer status checks than QueueArchive: archiveSwop and init repeat
 * its steps, while swopArchive queues reads without checking the device's record status. It reuses
 * the inherited request builders. Its static methods hide rather than override QueueArchive's, so
 * QueueArchive.archiveSwop still runs the original swopArchive, and only calls made through this
 * class use this one. In NO_READING it alternates a current-record read with a write of the next
 * list id; in READING it writes the start position once and then only requests reads.
 */
package com.velrerix.lib.types.dibus;

import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.dibus.device.parameters.ArchiveDevice;
import com.velrerix.lib.types.main.data.CLQueue;

public class QueueFastArchive extends QueueArchive {

    // ***** Быстрое чтение архивных записей из очереди *****
    //
    public static synchronized void archiveSwop(CLQueue queue, DeviceDibus device) {
        ArchiveDevice archiveDevice = device.getArchiveDevice();

        if (device.isPing()) {
            if (device.getFlagRead() != Const.StatusReadDevice.STOP) {
                // Unqualified init and swopArchive resolve at compile time to this class's
                // versions.
                init(queue, device); // Преднастройка прибора/ов для чтения архива
            } else if (device.getFlagRead() == Const.StatusReadDevice.STOP) {
                swopArchive(queue, device); // Чтение архивных записей
            }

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
        if (archiveDevice.isReadBlockName() && archiveDevice.isReadHeader() && archiveDevice.isReadCount() &&
            device.getFlagRead() == Const.StatusReadDevice.START) {

            finish(queue, idDevice, settings.getAddress());
        }
    }

    // ***** Чтение архивных записей из прибора *****
    //
    public static synchronized void swopArchive(CLQueue queue, DeviceDibus device) throws ArrayIndexOutOfBoundsException {
        ArchiveDevice archiveDevice = device.getArchiveDevice();

        switch (archiveDevice.getStatusReading()) {
            case NO_READING -> {
                if (!archiveDevice.isEmptyLookRows()) { // Еще не все архивные записи слиты в прибор
                    long id = archiveDevice.peekIdLookRows();

                    // Unlike QueueArchive, the read is queued without checking the record status,
                    // so passes alternate between a read and a write of the peeked id.
                    if (!archiveDevice.isLookRow()) {
                        archiveDevice.lookRowOn();
                        readCurRec(queue, device);
                        device.addParameters(Dibus.HimeraIndexes.get_cur_rec_status, 0, "");
                    } else {
                        archiveDevice.lookRowOff();
                        curRecQueue(queue, device, id);
                    }
                } else {  // В следующей итерации переходим на "проверка состояния"
                    recordCount(queue, device);
                }
            }
            case START -> {
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.INITIALIZING);
            }
            case INITIALIZING -> {
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.READING);
            }
            case RESUMPTION -> {
                // Resuming queues a write of the saved progress position before the state turns to
                // READING.
                curRecQueue(queue, device, archiveDevice.getProgress());
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.READING);
            }
            case READING -> {
                // With progress off, a pass queues a read; with progress on, it switches progress
                // off and writes the position only at the initial line.
                if (!archiveDevice.isFlagProgress()) {
                    archiveDevice.progressOn();
                    readCurRec(queue, device);
                    device.addParameters(Dibus.HimeraIndexes.get_cur_rec_status, 0, "");
                } else if (archiveDevice.isFlagProgress()) {
                    archiveDevice.progressOff();
                    // The start position is written once, before the first record; after that
                    // the device moves its selection on by itself.
                    if (archiveDevice.getProgress() == archiveDevice.getInitialLine()) {
                        curRecQueue(queue, device, archiveDevice.getProgress());
                    }
                }
            }
            case STOP -> {
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.NO_READING);
            }
            default -> {
                archiveDevice.setStatusReading(ArchiveDevice.StatusReading.NO_READING);
            }
        }
    }
}
