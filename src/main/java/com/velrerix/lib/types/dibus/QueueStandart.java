/*
 * Builds the per-cycle DiBus request list for one device by creating QueueDibus entries and
 * appending them to a shared CLQueue; each entry carries protocol, device id, an option, an
 * address, a data type, Himera index bytes and a package type. standartSwop is the cyclic entry
 * point: through onOff it queues a ping, a status read, or init plus swop. Those request counts,
 * static and dynamic parameters, measurement blocks, status bits and changed parameters.
 * behaviorRecordBlock turns pending user actions stored on the DeviceDibus into write requests and
 * resets each pending marker. Decisions read stored device values through getParameter, where
 * empty means not yet known, and read-once flags stop large blocks from being queued on every
 * call.
 */
package com.velrerix.lib.types.dibus;

import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.MeasurementSettings;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.data.ConvertDataType;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.data.QueueDibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.dibus.device.parameters.DynamicParameter;
import com.velrerix.lib.types.dibus.device.parameters.StaticParameters;
import com.velrerix.lib.types.main.data.CLQueue;
import com.velrerix.lib.types.main.device.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <h1>Класс очередь стандарт.</h1>
 * <p>Формирование очереди опроса прибора со всеми его настройками.</p>
 */
public class QueueStandart {

    /**
     * The class holds only static methods, and the private constructor keeps it from being
     * instantiated.
     */
    private QueueStandart() {
    }

    /**
     * <p>Инициализация приборов</p>
     */
    private static synchronized void init(final CLQueue queue,
                                          final DeviceDibus device) {
        // Each count request below is queued only while its stored value is still empty. The later
        // steps that need a count return without queuing while it is empty. On a first call only
        // the count requests go out, and the larger blocks follow on a later call once the counts
        // are stored on the device.
        try {
            DeviceSettings settings = device
                    .getSettings();
            // The id and address are taken once here and passed to the helpers that take plain
            // values instead of the device model.
            final int idDevice = settings.getId();
            byte[] address = settings.getAddress();
            if (getParameter(device, Dibus.HimeraIndexes.num_of_params).trim().isEmpty())
                numOfParams(queue, idDevice, address);
            if (getParameter(device, Dibus.HimeraIndexes.num_of_algs).trim().isEmpty())
                numOfAlgs(queue, idDevice, address);
            if (getParameter(device, Dibus.HimeraIndexes.status_bits_num).trim().isEmpty())
                addStatusBitNum(queue, idDevice, address);
            if (getParameter(device, Dibus.HimeraIndexes.no_cur_alg).trim().isEmpty())
                noCurAlg(queue, idDevice, address);
            // The static block is queued once for each time the flag is raised, and the flag is
            // lowered right after. addDevDateTime raises it again, so the static block is read
            // anew after a clock write.
            if (device.getStaticParam().isReadStaticParamValue()) {
                addStaticParameters(queue, idDevice, address);
                device.getStaticParam().readStaticParamValueOff();
            }
            // Each of these three checks its own count and read-once flag, so calling them on
            // every cycle adds nothing once their blocks have been queued.
            addDinamicParameters(queue, device, address);
            addMeasuringInform(queue, device, address);
            addStatus(queue, device, address);

            // Finish is queued only when all four read-once flags are down and the read state is
            // START. The flags are lowered inside the calls just above. If addStatus has just
            // queued the bit requests and lowered the last raised flag, this same call queues
            // finish after them.
            if (!device.getStaticParam().isReadStaticParamValue()
                    && !device.getDinamicParam().isReadDinamicParamName()
                    && !device.getMesuredIndex().isReadMeasuringInformValue()
                    && !device.getStatus().isDinamicStatusRead()) {
                if (device.getFlagRead() == Const.StatusReadDevice.START) {
                    finish(queue, idDevice, address);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // An out-of-range array access anywhere in the sequence is printed and swallowed.
            // Requests added before it stay in the queue.
            ex.printStackTrace();
        }
    }

    /**
     * <p>Формирование очереди запросов синхронизация времени на приборе времени
     * на сервере.</p>
     */
    public static void synchronizationTime(final CLQueue queue,
                                           final DeviceDibus device, final Calendar date) {
        // The pattern gives six dot-separated fields in the order year, month, day, hour, minute,
        // second. addDevDateTime splits the string on '.' in exactly that order. The formatter
        // uses the JVM default locale.
        final SimpleDateFormat ft = new SimpleDateFormat("yy.MM.dd.HH.mm.ss");
        addDevDateTime(queue, device, ft.format(date.getTime()),
                device.getSettings().getAddress());
    }

    /**
     * <p>Формирование очереди запросов согласно стандарту.</p>
     *
     * @param queue  - очередь.
     * @param device - модель прибора.
     */
    public static synchronized void standartSwop(final CLQueue queue,
                                                 final DeviceDibus device) {
        // An ArrayIndexOutOfBoundsException from anything below ends the call and is printed. This
        // includes a changed-parameter list in swop whose length is not a multiple of three.
        try {
            final DeviceSettings settings = device
                    .getSettings();

            final byte[] addr = settings.getAddress();
            // The acquisition state stored in the settings picks the branch; onOff reads it again
            // to decide whether swop runs.
            final Const.AcquisitionCycle aCycle = settings.getStatus();
            // Проверка на вкл/выкл.
            switch (aCycle) {
                // ON and OFF share this path, and the difference lies inside onOff, where swop
                // runs only for ON. An OFF device still gets ping, status and init requests but no
                // changed-parameter or measurement polling.
                case ON:
                    onOff(queue, device, addr);
                    break;
                case OFF:
                    onOff(queue, device, addr);
                    break;
                // OFF_DEVICE queues nothing and only blanks stored measurement values. Any other
                // state leaves both queue and device untouched.
                case OFF_DEVICE:
                    ofDevices(device);
                    break;
                default:
                    break;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses one of three stages. A device not yet pinged gets only a ping. A pinged device with
     * no stored r_status gets only a status read. Otherwise the stored status string decides
     * between init with swop and the ready-timeout reads.
     */
    private static void onOff(final CLQueue queue, final DeviceDibus device,
                              final byte[] addr) {
        final DeviceSettings settings = device.getSettings();
        if (!device.isPing()) {
            addPingQueue(queue, settings.getId(), addr);
        } else {
            // статистика готовности прибора
            String rStatus = getParameter(device, Dibus.HimeraIndexes.r_status);
            // getParameter trims, so a status made only of spaces also counts as absent and
            // triggers another status read.
            if (rStatus.isEmpty())
                status(queue, settings.getId(), addr);
            else {
                char[] arrBits = rStatus.toCharArray();
                // A status string shorter than seven characters ends the call with nothing queued.
                // Example: "0000001" has '1' at position 6, so in read state STOP only
                // readyTimeout's three reads are queued.
                if (arrBits.length < 7) return;
                if (arrBits[6] != '1') {
                    // Reached when character 6 is not '1'; init always runs, and swop is added
                    // only while the settings still say ON.
                    init(queue, device);
                    if (settings.getStatus() == Const.AcquisitionCycle.ON)
                        swop(queue, device);
                } else {
                    // With character 6 set to '1', the ready-timeout reads replace polling only in
                    // read state STOP. Any other read state falls back to init and swop as above.
                    if (device.getFlagRead() == Const.StatusReadDevice.STOP) {
                        readyTimeout(queue, settings.getId(), addr);
                    } else {
                        init(queue, device);
                        if (settings.getStatus() == Const.AcquisitionCycle.ON)
                            swop(queue, device);
                    }
                }
            }


        }
    }

    /**
     * Lowers the restart flag, then stores empty values of type 0 under five consecutive parameter
     * keys for every measurement setting.
     */
    private static void ofDevices(final DeviceDibus device) {
        device.getStatus().restartOff();
        final List<MeasurementSettings> measurements = device
                .getSettings().getMeasurements();
        for (MeasurementSettings item : measurements) {
            int temp = item.getIndex();
            try {
                // DEFAULT is replaced by the stored current algorithm when one is stored. With
                // nothing stored, the DEFAULT constant itself becomes the base key.
                if (temp == Const.PollSettings.DEFAULT) {
                    final String no = device.getParameter(Dibus.HimeraIndexes.no_cur_alg);
                    if (!no.isEmpty())
                        temp = Integer.parseInt(no);
                }
                // Example: a setting with index 32 blanks keys 32, 33, 34, 35 and 36, the same
                // five-key block addMeasuringInform reads for the first algorithm.
                device.addParameters(temp, 0, "");
                device.addParameters(1 + temp, 0, "");
                device.addParameters(2 + temp, 0, "");
                device.addParameters(3 + temp, 0, "");
                device.addParameters(4 + temp, 0, "");
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                device.setFlagRead(Const.StatusReadDevice.ERROR);
            }
        }
    }

    /**
     * <p>Запись поведения блока.</p>
     *
     * @param queue  - очередь запросов.
     * @param device - модель прибора.
     */
    public static synchronized void behaviorRecordBlock(final CLQueue queue,
                                                        final DeviceDibus device) {
        // Each pending action below is queued and then its marker is reset (cleared list, empty
        // string, -1, null, 0 or SHIPPING). A second call without new input therefore queues
        // nothing for it.
        final DeviceSettings settings = device.getSettings();
        final int idDevice = settings.getId();
        // All pending dynamic writes are queued first. Restart and re-read are each queued at most
        // once after all of them, even when several parameters ask for them, so every new value is
        // sent before the restart. Restart comes before re-read.
        if (!device.getDinamicParam().isEmpty()) {
            boolean read = false;
            boolean restart = false;
            for (DynamicParameter item : device.getDinamicParam().get()) {
                // Every write brings its own correction pair, and when the launch date is still
                // default it also brings a launch-date write, so three parameters give three such
                // groups.
                dinamicQueueWrite(queue, item.getIndex(), item.getValue(), device, settings.getAddress());
                if (item.isRestartDevice())
                    restart = true;
                if (item.isReReadDevice())
                    read = true;
            }
            // The list is cleared before restart and re-read are queued, so the same writes are
            // not sent again on the next call.
            device.getDinamicParam().clear();
            if (restart)
                addRestartParameters(queue, device, settings.getAddress());
            if (read)
                addReReadParameters(queue, device, settings.getAddress());
        }
        // The pending markers checked from here on live on the static-parameter and measured-index
        // models and are cleared right after each is queued.
        StaticParameters staticParam = device.getStaticParam();
        // An empty clock string means no clock change is pending.
        if (!staticParam.getDevDateTime().isEmpty()) {
            addDevDateTime(queue, device, staticParam.getDevDateTime(), settings.getAddress());
            staticParam.setDevDateTime("");
        }
        // -1 marks that no restart of a measured index is pending.
        if (device.getMesuredIndex().getRestartMesuredIndex() != -1) {
            addRestartMesuredIndexQueue(queue, device, settings.getAddress());
            device.getMesuredIndex().setRestartMesuredIndex(-1);
        }
        // A null value means no technological write is pending; its password is passed along only
        // in this case.
        if (staticParam.getTechnologicalParameter() != null) {
            technologicalParameter(queue, device, idDevice, staticParam.getTechnologicalParameterPassword(), staticParam.getTechnologicalParameter(), settings.getAddress());
            staticParam.setTechnologicalParameter(null);
        }
        // -1 marks that no dose value is pending; any other value is cast to a byte inside
        // addLevelVolume.
        if (staticParam.getLevelVolume() != -1) {
            addLevelVolume(queue, device, idDevice, staticParam.getLevelVolume(), settings.getAddress());
            staticParam.setLevelVolume(-1);
        }

        // A whole-device restart request is queued once, and the restart flag is lowered so it is
        // not repeated.
        if (device.getStatus().isRestart()) {
            addRestartDeviceQueue(queue, idDevice, settings.getAddress());
            device.getStatus().restartOff();
        }
        // The queue is asked to remove the device before the re-read request is added, and the
        // re-read marker is then lowered.
        if (device.isReRead()) {
            queue.remove(device);
            addReReadParameters(queue, device, settings.getAddress());
            device.setReRead(false);
        }
        // -1 marks that no default measured index is pending.
        if (device.getMesuredIndex().getDefaultMesuredIndex() != -1) {
            defaultMesuredIndex(queue, device, settings.getAddress());
            device.getMesuredIndex().setDefaultMesuredIndex(-1);
        }
        // A language value of 0 means no change is pending, so 0 cannot itself be sent as a new
        // language here.
        if (staticParam.getNewLang() != 0) {
            newLangQueueWrite(queue, device, settings.getAddress());
            staticParam.setNewLang((byte) 0);
        }
        // An address check in state ON is handled first, and while it stays ON the new-address
        // write waits. The write is considered only on a call where the check status is not ON.
        // Either one moves to SHIPPING once queued.
        if (staticParam
                .getCheckStatus() == Const.StatusRecAddr.ON) {
            final int[] address = staticParam.getCheckAddress();
            addCheckAdressQueue(queue, idDevice, address);
            staticParam.setCheckStatus(Const.StatusRecAddr.SHIPPING);
        } else {
            if (staticParam
                    .getNewAddressStatus() == Const.StatusRecAddr.ON) {
                addAdressQueueWrite(queue, device, settings.getAddress());
                staticParam.setNewAddressStatus(Const.StatusRecAddr.SHIPPING);
            }
        }
    }

    /**
     * <p>Формирование очереди запросов при чтении статического часта, чтение
     * динамического параметра, чтение информации об измерении.</p>
     *
     * @param queue  - очередь.
     * @param device - модель прибора.
     * @throws ArrayIndexOutOfBoundsException
     */
    private static synchronized void swop(final CLQueue queue,
                                          final DeviceDibus device) throws ArrayIndexOutOfBoundsException {

        final DeviceSettings settings = device.getSettings();
        final int idDevice = settings.getId();
        final byte[] addr = settings.getAddress();

        // swop only runs in read state STOP; any other state returns with nothing queued.
        if (device.getFlagRead() != Const.StatusReadDevice.STOP)
            return;
        // swop is reached only from onOff after the same status string showed at least seven
        // characters, so position 5 exists. A '1' there adds the request for the changed-index
        // list.
        final String rStatus = getParameter(device, Dibus.HimeraIndexes.r_status);
        if (!rStatus.isEmpty()) {
            final char[] tempBits = rStatus.toCharArray();
            if (tempBits[5] == '1') {
                changedParamsIndexes(queue, idDevice, addr);
            }
        }

        String changed = getParameter(device, Dibus.HimeraIndexes.get_changed_params_indexes);

        if (!changed.isEmpty()) {

            // The list is parsed unless it equals one of three error answers. In every case
            // parameter 8, the key changedParamsIndexes requests, is then stored empty with type
            // 0.
            if (!(changed.equals(Const.TypeMessageAnswer.UNSUPORTED_COMMAND.toString())
                    || changed.equals(Const.TypeMessageAnswer.UNDEFINED_VAR.toString())
                    || changed.equals(Const.TypeMessageAnswer.UNCRCDATA.toString()))) {

                // индексы изменённых параметров идут по три символа
                final char[] index = changed.toCharArray();
                // The list is a run of three-digit decimal numbers. Example: "012113" gives 12,
                // then 113, and each goes to changedParams. A length that is not a multiple of
                // three reads past the array on the last group.
                for (int iTer = 0; iTer < index.length; iTer += 3) {
                    int idChanged = Integer.parseInt(String.valueOf(index[iTer])
                            + String.valueOf(index[iTer + 1])
                            + String.valueOf(index[iTer + 2]));
                    changedParams(queue, device, idChanged, addr);
                }
            }
            device.addParameters(8,
                    0, new String());
        }

        // Measurement polling, and the instant-value read when the application setting allows it,
        // are queued on every STOP-state call after the changed-parameter handling.
        indexSelectUserMeasuringInform(queue, device, addr);
        if (SettingsApplication.getInstance()
                .isInstantValue())
            instantValue(idDevice, queue, device, addr);
    }

    /**
     * <p>Все опрашиваемые мгновенные значения.</p>
     *
     * @param idDevice - id прибора.
     * @param queue    - очередь.
     * @param device   - модель прибора.
     * @param address  - адрес для запроса.
     */
    public final static synchronized void instantValue(final int idDevice,
                                                       final CLQueue queue, final DeviceDibus device, final byte[] address) {
        // A single byte read of key 9; it uses no stored device state, so it is queued whenever
        // swop asks for it.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{9});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Информация о редактируемых индексах, если они отличны от значений по
     * умолчанию.</p>
     *
     * @param queue  - очередь.
     * @param device - модель прибора.
     * @param address- адрес прибора.
     */
    public final static synchronized void indexSelectUserMeasuringInform(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final int idDevice = settings.getId();
        int numOfAlg;
        int noCurAlg;
        try {
            // 22 and 21 are the keys numOfAlgs and noCurAlg request. If either is missing or not a
            // number, parseInt of the trimmed value throws, and the method returns without queuing
            // or recording the query time.
            numOfAlg = Integer.parseInt(getParameter(device,
                    22));
            noCurAlg = Integer.parseInt(getParameter(device,
                    21));
            // The query time is recorded only once both numbers have parsed, and before any
            // request is queued.
            final Calendar date = SettingsApplication.getDate();
            device.setDateLastQueryMeasuring(date.getTime());
            // A device reporting zero algorithms gets only a byte read of key 24, and no
            // measurement setting is looked at.
            if (numOfAlg == 0) {
                QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
                q.setIndexHimera(new byte[]{24});
                q.setPackageTypes(
                        6);
                queue.add(q);
                return;
            }
            measurementQueue(queue, device, address, numOfAlg, noCurAlg);
        } catch (NumberFormatException ex) {
            return;
        }
    }

    /**
     * Scans the settings in order, and the first ALL or DEFAULT entry decides the whole request
     * set and ends the method, so later entries are ignored. Only a list with neither marker
     * reaches fillCustomMeasurings, which then uses every entry.
     */
    private static void measurementQueue(final CLQueue queue,
                                         final DeviceDibus device, final byte[] address, final int numOfAlg,
                                         final int noCurAlg) {
        final int idDevice = device.getSettings().getId();
        final List<MeasurementSettings> settings = device.getSettings().getMeasurements();


        for (MeasurementSettings item : settings) {
            int temp = item.getIndex();

            if (temp == Const.PollSettings.ALL) {
                fillAllMeasurings(idDevice, numOfAlg, noCurAlg, device, address, queue);
                return;
            }

            if (temp == Const.PollSettings.DEFAULT) {
                fillDefMeasurings(idDevice, numOfAlg, noCurAlg, item, address, queue);
                return;
            }
        }
        fillCustomMeasurings(idDevice, numOfAlg, noCurAlg, settings, address, queue);

    }

    /**
     * Each setting index is the first key of a five-key block: value at index+2, time at index+3,
     * uncertainty at index+4. Example: index 37 gives 39, 40 and 41, the keys fillAllMeasurings
     * uses for algorithm 2.
     */
    private static void fillCustomMeasurings(final int idDevice, final int numOfAlg, final int noCurAlg, final List<MeasurementSettings> settings, final byte[] address, final CLQueue queue) {
        QueueDibus q;
        boolean rStatus = true;
        for (MeasurementSettings item : settings) {
            int index = item.getIndex();

            // For the setting equal to the current algorithm, a byte read of key 15 replaces the
            // value read at index+2, and the closing key-24 read is dropped.
            if (index == noCurAlg) {
                q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                        Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
                q.setIndexHimera(new byte[]{15});
                q.setPackageTypes(
                        6);
                queue.add(q);
                rStatus = false;
            } else {
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.SINGLE_BY_ID);
                q.setIndexHimera(
                        new byte[]{(byte) (2 + index)});
                q.setPackageTypes(
                        6);
                queue.add(q);
            }
            // Time and uncertainty are requested per setting and, unlike the value read, do not
            // depend on whether the setting is the current algorithm.
            if (item.isTime()) {
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.DWORD_BY_ID);
                q.setIndexHimera(new byte[]{(byte) (3 + index)});
                q.setPackageTypes(
                        6);
                queue.add(q);
            }
            if (item.isUncertainty()) {
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
                q.setIndexHimera(
                        new byte[]{(byte) (4 + index)});
                q.setPackageTypes(
                        6);
                queue.add(q);
            }
        }
        // статистика готовности прибора
        if (rStatus) {
            q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.QUERY);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
            q.setIndexHimera(new byte[]{24});
            q.setPackageTypes(
                    6);
            queue.add(q);
        }

    }

    /**
     * Always reads key 15 and never key 24, and places the optional time and uncertainty reads
     * relative to the current algorithm. Example: a current algorithm of 32 gives 35 for time and
     * 36 for uncertainty.
     */
    private static void fillDefMeasurings(final int idDevice, final int numOfAlg, final int noCurAlg, final MeasurementSettings st, final byte[] address, final CLQueue queue) {
        QueueDibus q;
        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{15});
        q.setPackageTypes(
                6);
        queue.add(q);

        // Only the setting passed in decides whether time and uncertainty are read.
        if (st.isTime()) {
            QueueDibus qd;
            qd = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.QUERY);
            qd.setAddress(address);
            qd.setDataTypes(Dibus.DataTypes.DWORD_BY_ID);
            qd.setIndexHimera(new byte[]{(byte) (3 + noCurAlg)});
            qd.setPackageTypes(
                    6);
            queue.add(qd);
        }
        if (st.isUncertainty()) {
            QueueDibus qd;
            qd = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.QUERY);
            qd.setAddress(address);
            qd.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
            qd.setIndexHimera(new byte[]{(byte) (4 + noCurAlg)});
            qd.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
            queue.add(qd);
        }

    }


    /**
     * Walks algorithms 1..numOfAlg. Algorithm n's block starts at 32 + 5*(n-1), with value at +2,
     * time at +3 and uncertainty at +4. Time and uncertainty are always requested. Example: n = 2
     * starts at 37 and reads 39, 40 and 41.
     */
    private static void fillAllMeasurings(final int idDevice, final int numOfAlg, final int noCurAlg, final DeviceDibus device, final byte[] address, final CLQueue queue) {
        QueueDibus q;
        boolean rStatus = true;
        for (int index = 1; index <= numOfAlg; index++) {

            // With a current algorithm of 37, algorithm 2 gets the key-15 byte read instead of the
            // value read at 39, and the closing key-24 read is dropped.
            if ((32 + 5 * (index - 1)) == noCurAlg) {
                q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                        Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
                q.setIndexHimera(new byte[]{15});
                q.setPackageTypes(
                        6);
                queue.add(q);
                rStatus = false;
            } else {
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.SINGLE_BY_ID);
                q.setIndexHimera(
                        new byte[]{(byte) (34 + 5 * (index - 1))});
                q.setPackageTypes(
                        6);
                queue.add(q);
            }
            q = new QueueDibus(Const.TypeProtocol.DIBUS,
                    idDevice, Const.PackagesOptions.QUERY);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.DWORD_BY_ID);
            q.setIndexHimera(new byte[]{(byte) (35 + 5 * (index - 1))});
            q.setPackageTypes(
                    6);
            queue.add(q);
            q = new QueueDibus(Const.TypeProtocol.DIBUS,
                    idDevice, Const.PackagesOptions.QUERY);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
            q.setIndexHimera(
                    new byte[]{(byte) (36 + 5 * (index - 1))});
            q.setPackageTypes(
                    6);
            queue.add(q);
        }
        // статистика готовности прибора
        if (rStatus) {
            q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.QUERY);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
            q.setIndexHimera(new byte[]{24});
            q.setPackageTypes(
                    6);
            queue.add(q);
        }
    }

    /**
     * <p>Формирование очереди запросов по проверке статусов.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель устройства.
     * @param address - адрес для запроса.
     */
    public final static synchronized void addStatus(final CLQueue queue,
                                                    final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final int idDevice = settings.getId();

        // Both the stored status-bit count and the read-once flag are needed. If either is missing
        // nothing is queued and the flag keeps its value.
        final String statusBit = getParameter(device, Dibus.HimeraIndexes.status_bits_num);

        if (statusBit.isEmpty())
            return;

        if (!device.getStatus().isDinamicStatusRead())
            return;
        try {
            int sizeStatus = 0;
            sizeStatus = Integer.parseInt(statusBit);
            // A count of zero only lowers the flag, which lets init's finish check pass.
            if (sizeStatus == 0) {
                device.getStatus().dinamicStatusReadOff();
                return;
            }
            QueueDibus q;
            // Each bit gets four entries: write [-5, bit], read the string at -5, write [-5, bit]
            // again, then read a byte at -7. Example: a count of 3 adds twelve entries for bits 0,
            // 1 and 2.
            for (int iTer = 0; iTer < sizeStatus; iTer++) {
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.WRITE);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
                q.setIndexHimera(new byte[]{-5, (byte) iTer});
                q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
                queue.add(q);

                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
                q.setIndexHimera(
                        new byte[]{-5});
                q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
                queue.add(q);

                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.WRITE);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
                q.setIndexHimera(new byte[]{-5, (byte) iTer});
                q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
                queue.add(q);

                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
                q.setIndexHimera(new byte[]{-7});
                q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
                queue.add(q);
            }
            // The flag is lowered only after the whole loop. On a parse failure it stays raised
            // and the device is marked ERROR instead.
            device.getStatus().dinamicStatusReadOff();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            device.setFlagRead(Const.StatusReadDevice.ERROR);
        }
    }

    /**
     * <p>Формирование очереди запросов по проверке загрузки настроек по
     * умолчанию.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель устройства.
     * @param address - адрес для запроса.
     */
    public final static synchronized void addMeasuringInform(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final int idDevice = settings.getId();
        // The stored algorithm count is required; while it is empty nothing is queued and the flag
        // is left as it is.
        final String numOfAlg = getParameter(device, Dibus.HimeraIndexes.num_of_algs);
        if (numOfAlg.isEmpty())
            return;
        try {
            int sizeAlgs = Integer.parseInt(numOfAlg);
            // Unlike addStatus, the zero check comes before the flag check, so a zero count lowers
            // the flag even when it is already down.
            if (sizeAlgs == 0) {
                device.getMesuredIndex().readMeasuringInformValueOff();
                return;
            }
            if (!device.getMesuredIndex().isReadMeasuringInformValue())
                return;
            // Each algorithm gets five reads at 32 + 5*(n-1) through 36 + 5*(n-1): two strings, a
            // SINGLE, a DWORD and a byte. Example: two algorithms give ten entries for keys 32 to
            // 41.
            for (int iTer = 1; iTer <= sizeAlgs; iTer++) {
                QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
                q.setIndexHimera(
                        new byte[]{(byte) (32 + 5 * (iTer - 1))});
                q.setPackageTypes(
                        6);
                queue.add(q);
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
                q.setIndexHimera(
                        new byte[]{(byte) (33 + 5 * (iTer - 1))});
                q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
                queue.add(q);
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.SINGLE_BY_ID);
                q.setIndexHimera(
                        new byte[]{(byte) (34 + 5 * (iTer - 1))});
                q.setPackageTypes(
                        6);
                queue.add(q);
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.DWORD_BY_ID);
                q.setIndexHimera(
                        new byte[]{(byte) (35 + 5 * (iTer - 1))});
                q.setPackageTypes(
                        6);
                queue.add(q);
                q = new QueueDibus(Const.TypeProtocol.DIBUS,
                        idDevice, Const.PackagesOptions.QUERY);
                q.setAddress(address);
                q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
                q.setIndexHimera(new byte[]{(byte) (36 + 5 * (iTer - 1))});
                q.setPackageTypes(
                        6);
                queue.add(q);
            }
            device.getMesuredIndex().readMeasuringInformValueOff();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            device.setFlagRead(Const.StatusReadDevice.ERROR);
        }
    }

    /**
     * <p>Формирование очереди запросов по проверке загрузки настроек из блока.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель устройства.
     * @param address - адрес для запроса.
     */
    public final static synchronized void addDinamicParameters(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final int idDevice = settings.getId();
        // Names sit at even keys from 112 and each value at the odd key after it. Example: three
        // parameters give name reads 112, 114, 116 and value reads 113, 115, 117. The byte cast
        // keeps the low eight bits, so the ninth name key, 128, is sent as -128.
        final String numOfPar = getParameter(device, Dibus.HimeraIndexes.num_of_params);

        if (numOfPar.isEmpty())
            return;
        try {
            int sizeDinamic = 0;
            sizeDinamic = Integer.parseInt(numOfPar);
            // Zero parameters lowers both flags without queuing anything.
            if (sizeDinamic == 0) {
                device.getDinamicParam().readDinamicParamNameOff();
                device.getDinamicParam().readDinamicParamValueOff();
                return;
            }
            QueueDibus q;
            // Names and values have separate flags, so either block can be queued alone, and each
            // flag is lowered only after its own loop.
            if (device.getDinamicParam().isReadDinamicParamName()) {
                for (int iTer = 1; iTer <= sizeDinamic; iTer++) {
                    q = new QueueDibus(Const.TypeProtocol.DIBUS,
                            idDevice, Const.PackagesOptions.QUERY);
                    q.setAddress(address);
                    q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
                    q.setIndexHimera(
                            new byte[]{(byte) (112 + 2
                                    * (iTer - 1))});
                    q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
                    queue.add(q);
                }
                device.getDinamicParam().readDinamicParamNameOff();
            }
            if (device.getDinamicParam().isReadDinamicParamValue()) {
                for (int iTer = 1; iTer <= sizeDinamic; iTer++) {
                    q = new QueueDibus(Const.TypeProtocol.DIBUS,
                            idDevice, Const.PackagesOptions.QUERY);
                    q.setAddress(address);
                    q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
                    q.setIndexHimera(
                            new byte[]{(byte) (113 + 2
                                    * (iTer - 1))});
                    q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
                    queue.add(q);
                }
                device.getDinamicParam().readDinamicParamValueOff();
            }
        } catch (NumberFormatException ex) {
            // A non-numeric count marks the device ERROR; any flag not yet lowered stays raised.
            ex.printStackTrace();
            device.setFlagRead(Const.StatusReadDevice.ERROR);
        }
    }

    /**
     * <p>Статические параметры.</p>
     *
     * @param queue   - очередь.
     * @param idDevice- id прибора.
     * @param address - адрес для запроса.
     */
    public final static synchronized void addStaticParameters(
            final CLQueue queue, final int idDevice, final byte[] address) {
        QueueDibus q;
        // STATIC_HIMERA_INDEXES[i] is paired with DATA_TYPE_STATIC_HIMERA_INDEXES[i] by position.
        // The type array must be at least as long as the index array, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < Dibus.STATIC_HIMERA_INDEXES.length; i++) {
            byte item = Dibus.STATIC_HIMERA_INDEXES[i];
            q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.QUERY);
            q.setAddress(address);
            q.setDataTypes(Dibus.DATA_TYPE_STATIC_HIMERA_INDEXES[i]);
            q.setIndexHimera(new byte[]{item});
            q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
            queue.add(q);
        }
    }

    /**
     * <p>Выбор текущего алгоритма.</p>
     *
     * @param queue   - очередь телекоммуникации.
     * @param idDevice- индекс прибора.
     * @param address - адрес.
     */
    public final static synchronized void noCurAlg(final CLQueue queue,
                                                   final int idDevice, final byte[] address) {
        // Byte read of key 21; indexSelectUserMeasuringInform parses the stored key-21 value as
        // the current algorithm.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                idDevice, Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{21});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Выбор количества бит состояния.</p>
     *
     * @param queue   - очередь телекоммуникации.
     * @param idDevice- индекс прибора.
     * @param address - адрес.
     */
    public final static synchronized void addStatusBitNum(final CLQueue queue,
                                                          final int idDevice, final byte[] address) {
        // Byte read of key -6; init queues it while status_bits_num is empty.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                idDevice, Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{-6});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Количество алгоритмов измерения.</p>
     *
     * @param queue   - очередь телекоммуникации.
     * @param idDevice- индекс прибора.
     * @param address - адрес.
     */
    public final static synchronized void numOfAlgs(final CLQueue queue,
                                                    final int idDevice, final byte[] address) {
        // Byte read of key 22, the key indexSelectUserMeasuringInform parses as the number of
        // algorithms.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                idDevice, Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{22});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Количество параметров прибора.</p>
     *
     * @param queue   - очередь телекоммуникации.
     * @param idDevice- индекс прибора.
     * @param address - адрес.
     */
    public final static synchronized void numOfParams(final CLQueue queue,
                                                      final int idDevice, final byte[] address) {
        // Byte read of key 23; init queues it while num_of_params is empty.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                idDevice, Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{23});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов при неготовых приборах.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель прибора.
     * @param address - адрес.
     */
    public final static synchronized void addReadyTimeoutName(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        // Если имя прибора не пустое !!!
        if (!getParameter(device, Dibus.HimeraIndexes.ready_timeout_name).isEmpty()) {
            // Nothing is queued once a ready-timeout name is stored. Otherwise the string at key
            // 11 is requested, the same first read readyTimeout queues.
            return;
        } else {
            final DeviceSettings settings = device
                    .getSettings();
            final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                    settings.getId(), Const.PackagesOptions.QUERY);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
            q.setIndexHimera(new byte[]{11});
            q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
            queue.add(q);
        }
    }

    /**
     * <p>Формирование очереди запросов датавремя коррекция параметров.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- indeх прибора.
     * @param val     - массив со временем.
     * @param address - адресс прибора.
     */
    public final static synchronized void addDateCorrectionParameters(
            final CLQueue queue, final DeviceDibus device, final int idDevice, final byte[] val,
            final byte[] address) {
        // Queues two entries: a write of the caller's payload as LONG_DATE_TIME, then a request
        // for the fifth static index with its matching type. Every write path in this class calls
        // it first with getDataCheck(), so each write is preceded by this pair.
        try {
            QueueDibus q;
            q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.WRITE);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.LONG_DATE_TIME_BY_ID);
            q.setIndexHimera(val);
            q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
            queue.add(q);
            q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.WRITE);
            q.setAddress(address);
            q.setDataTypes(Dibus.DATA_TYPE_STATIC_HIMERA_INDEXES[4]);
            q.setIndexHimera(new byte[]{Dibus.STATIC_HIMERA_INDEXES[4]});
            q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
            queue.add(q);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            device.setFlagRead(Const.StatusReadDevice.ERROR);
        }
    }

    /**
     * <p>Формирование очереди запросов запркутка.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора.
     * @param val     - массив запрашиваемых данных.
     * @param address - адресс прибора.
     */
    public final static synchronized void addDateLouch(
            final CLQueue queue, final DeviceDibus device, final int idDevice, final byte[] val, final byte[] address) {
        // Writes the caller's payload, then queues key 13 as LONG_DATE_TIME. dinamicQueueWrite
        // builds that payload as 13 followed by the converted current time.
        try {
            QueueDibus q;
            q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.WRITE);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.LONG_DATE_TIME_BY_ID);
            q.setIndexHimera(val);
            q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
            queue.add(q);
            q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.QUERY);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.LONG_DATE_TIME_BY_ID);
            q.setIndexHimera(new byte[]{13});
            q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
            queue.add(q);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            device.setFlagRead(Const.StatusReadDevice.ERROR);
        }
    }

    /**
     * <p>Формирование очереди запросов синхронизация даты времени.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель прибора.
     * @param val     - значение для записи.
     * @param address - адресс прибора.
     */
    public final static synchronized void addDevDateTime(
            final CLQueue queue, final DeviceDibus device, final String val,
            final byte[] address) {
        // The correction pair is queued before the string is parsed. A bad field leaves that pair
        // in the queue, marks the device ERROR and sends no clock write.
        try {
            final DeviceSettings settings = device
                    .getSettings();
            final int idDevice = settings.getId();
            final List<String> tempString = new ArrayList<String>();
            // Dots separate the fields and StringTokenizer skips empty tokens. Fewer than six
            // fields makes tempString.get throw IndexOutOfBoundsException, which this catch does
            // not handle.
            final StringTokenizer st = new StringTokenizer(val, ".", false);
            while (st.hasMoreTokens())
                tempString.add(st.nextToken());
            addDateCorrectionParameters(queue, device, idDevice, getDataCheck(), address);
            // Each field is cast to one byte, so only its low eight bits are kept; two-digit
            // fields such as those synchronizationTime produces fit.
            final byte yyyy = (byte) Integer.parseInt(tempString.get(0));
            final byte M = (byte) Integer.parseInt(tempString.get(1));
            final byte dd = (byte) Integer.parseInt(tempString.get(2));
            final byte hh = (byte) Integer.parseInt(tempString.get(3));
            final byte mm = (byte) Integer.parseInt(tempString.get(4));
            final byte ss = (byte) Integer.parseInt(tempString.get(5));
            // The payload is nine bytes: 31, year, month, day, hour, minute, second, then two
            // zeros.
            final byte[] temp = new byte[]{31, yyyy, M, dd,
                    hh, mm, ss, 0, 0};
            // Записать значение времени в устройстве.
            QueueDibus q;
            q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                    Const.PackagesOptions.WRITE);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.LONG_DATE_TIME_BY_ID);
            q.setIndexHimera(temp);
            q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
            queue.add(q);
            // Raises the static-parameter flag so init reads the static block again on its next
            // run.
            device.getStaticParam().readStaticParamValueOn();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            device.setFlagRead(Const.StatusReadDevice.ERROR);
        }
    }

    /**
     * <p>Формирование очереди запросов для изменения языка прибора.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель прибора.
     * @param address - адресс прибора.
     */
    public final static synchronized void newLangQueueWrite(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        // The payload is [6, language, 0], written as a WORD after the correction pair and then
        // read back at key 6. The restart and re-read requests follow, so they come after the
        // write.
        final byte val = device.getStaticParam().getNewLang();
        byte[] tempValue;
        tempValue = new byte[3];
        tempValue[0] = 6;
        tempValue[1] = val;
        tempValue[2] = 0;
        addDateCorrectionParameters(queue, device, settings.getId(), getDataCheck(), address);
        // Записать значение языка на экране устройства.
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings
                .getId(), Const.PackagesOptions.WRITE);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        q.setIndexHimera(tempValue);
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);
        // Считать значение языка в устройстве.
        q = new QueueDibus(Const.TypeProtocol.DIBUS, settings
                .getId(), Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        q.setIndexHimera(new byte[]{6});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
        // При изменении языка автоматический переход на перезапуск и
        // перечитывание настроечных параметров.
        addRestartParameters(queue, device, settings.getAddress());
        addReReadParameters(queue, device, settings.getAddress());
    }

    /**
     * <p>Формирование очереди на перечитывание параметров.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель прибора.
     * @param address - адресс прибора.
     */
    public final static synchronized void addReReadParameters(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        // The entry carries only the REREAD option, id and address; no data type, index or package
        // type is set here.
        final int id = device.getSettings().getId();
        final QueueDibus q = new QueueDibus(
                Const.TypeProtocol.DIBUS, id, Const.PackagesOptions.REREAD);
        q.setAddress(address);
        queue.add(q);
    }

    /**
     * <p>Поставить в очередь запрос на рестарт параметров и активировать
     * параметры.</p>
     *
     * @param queue   - очередь телекоммуникации.
     * @param device  - модель прибора.
     * @param address - адрес.
     */
    public final static synchronized void addRestartParameters(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        // The entry carries only the RESTART option, id and address, like the re-read entry above.
        final int id = device.getSettings().getId();
        final QueueDibus q = new QueueDibus(
                Const.TypeProtocol.DIBUS, id, Const.PackagesOptions.RESTART);
        q.setAddress(address);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов на запись параметра.</p>
     *
     * @param queue   - очередь запросов.
     * @param id      - id параметра для изменения.
     * @param value   - значение для записи.
     * @param device  - модель прибора.
     * @param address - адресс прибора.
     */
    public final static synchronized void dinamicQueueWrite(
            final CLQueue queue, final int id, final String value,
            final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final int idDevice = settings.getId();
        byte[] val = null;
        // When the stored launch date equals the default constant, a launch-date write with the
        // current time, built as 13 followed by the ConvertDataType bytes, is queued before
        // anything else.
        if (getParameter(device, Dibus.HimeraIndexes.date_lounch).equals(Const.DATE_TETRA_DEFAULT)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "dd.MM.yy HH:mm:ss", Locale.ENGLISH);
            final Calendar date = SettingsApplication.getDate();
            String strTime = simpleDateFormat.format(date.getTime());
            byte[] arrDate = ConvertDataType.toDateTime(strTime);
            byte[] lounch = new byte[arrDate.length + 1];
            lounch[0] = 13;
            System.arraycopy(arrDate, 0, lounch, 1,
                    arrDate.length);
            addDateLouch(queue, device, idDevice, lounch, address);
        }
        // The correction pair is queued even when the parameter's type is not one of those
        // converted below.
        addDateCorrectionParameters(queue, device, idDevice, getDataCheck(), address);
        // Only four parameter types are converted. Any other type leaves val null, and the method
        // returns after the date requests with no write for this parameter.
        switch (device.getParameterType(id)) {
            case Dibus.DataTypes.SINGLE_BY_ID:
                val = ConvertDataType.toSingle(value);
                break;
            case Dibus.DataTypes.UNICODE_STRING_BY_ID:
                val = ConvertDataType.toUnicode(value);
                break;
            case Dibus.DataTypes.LONG_DATE_TIME_BY_ID:
                val = ConvertDataType.toDateTime(value);
                break;
            case Dibus.DataTypes.DIBUS_ADDR_BY_ID:
                val = ConvertDataType.toDibusAddress(value);
                break;
            default:
                break;
        }
        if (val == null)
            return;
        // The write payload is the parameter id as one byte followed by the converted value.
        // Example: id 114 of type SINGLE becomes [114] followed by ConvertDataType.toSingle's
        // bytes. The read-back asks for the same id as a WORD.
        final byte[] newParam = new byte[val.length + 1];
        newParam[0] = (byte) id;
        System.arraycopy(val, 0, newParam, 1, val.length);
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                idDevice, Const.PackagesOptions.WRITE);
        q.setAddress(address);
        q.setDataTypes(device.getParameterType(id));
        q.setIndexHimera(newParam);
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);
        q = new QueueDibus(Const.TypeProtocol.DIBUS,
                idDevice, Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        q.setIndexHimera(new byte[]{(byte) id});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов на запись технологического параметра.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора.
     * @param pas     - пароль для записи технологического параметра.
     * @param val     - значение параметра.
     * @param address - адрес для запроса.
     */
    public final static synchronized void technologicalParameter(final CLQueue queue, final DeviceDibus device, final int idDevice, final String pas, final String val, final byte[] address) {
        // Two writes go to key 4, first the password and then the value, each as [4] followed by
        // its Unicode bytes. A string read of key 4 follows, and this order sends the password
        // before the value.
        addDateCorrectionParameters(queue, device, idDevice, getDataCheck(), address);
        final byte[] pasw = ConvertDataType.toUnicode(pas);
        final byte[] value = ConvertDataType.toUnicode(val);
        byte[] temp = new byte[pasw.length + 1];
        temp[0] = 4;
        System.arraycopy(pasw, 0, temp, 1, pasw.length);
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.WRITE);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
        q.setIndexHimera(temp);
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);
        temp = new byte[value.length + 1];
        temp[0] = 4;
        System.arraycopy(value, 0, temp, 1, value.length);
        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.WRITE);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
        q.setIndexHimera(temp);
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);
        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
        q.setIndexHimera(new byte[]{4});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов на вывод дозы.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора
     * @param val     - значение для записи
     * @param address - адрес для запроса.
     */
    public final static synchronized void addLevelVolume(final CLQueue queue, final DeviceDibus device, final int idDevice, final int val,
                                                         final byte[] address) {
        addDateCorrectionParameters(queue, device, idDevice, getDataCheck(), address);
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.WRITE);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        // val is cast to a byte, so 300 becomes 44. Key 14 is then read back.
        q.setIndexHimera(new byte[]{14, (byte) val});
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);

        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{14});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов на записи адреса прибора.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель прибора.
     * @param address - адрес для запроса.
     */
    public final static synchronized void addAdressQueueWrite(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final int idDevice = settings.getId();
        byte[] query;
        // Only the first three elements of the stored new address are used, each cast to a byte,
        // so that array needs at least three elements.
        final byte[] newAddress = {
                (byte) device.getStaticParam().getNewAddress()[0],
                (byte) device.getStaticParam().getNewAddress()[1],
                (byte) device.getStaticParam().getNewAddress()[2]};
        query = new byte[newAddress.length + 1];

        addDateCorrectionParameters(queue, device, idDevice, getDataCheck(), address);
        // The payload is [29, a0, a1, a2]. It goes to the device's current address with option
        // ADDRESS, after the correction pair.
        query[0] = 29;
        System.arraycopy(newAddress, 0, query, 1, newAddress.length);
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.ADDRESS);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.DIBUS_ADDR_BY_ID);
        q.setIndexHimera(query);
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);
    }

    /**
     * Formats SettingsApplication's current date as dd.MM.yy HH:mm:ss and converts it with
     * ConvertDataType.toDateTime. It prefixes 12, giving a payload one byte longer than the
     * converted time. dinamicQueueWrite builds its launch payload the same way with 13.
     */
    private static byte[] getDataCheck() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "dd.MM.yy HH:mm:ss", Locale.ENGLISH);
        final Calendar date = SettingsApplication.getDate();
        String strTime = simpleDateFormat.format(date.getTime());
        final byte[] arrDate = ConvertDataType.toDateTime(strTime);
        byte[] check = new byte[arrDate.length + 1];
        check[0] = 12;
        System.arraycopy(arrDate, 0, check, 1, arrDate.length);
        return check;
    }

    /**
     * <p>Формирование очереди запросов для поиска адреса.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора
     * @param address - адрес для запроса.
     */
    public final static synchronized void addPingQueue(final CLQueue queue,
                                                       final int idDevice, final byte[] address) {
        QueueDibus q;
        // A bare PING packet with data type 0 and no index. onOff queues only this until the
        // device counts as pinged.
        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.PING);
        q.setAddress(address);
        q.setDataTypes(0);
        q.setIndexHimera(null);
        q.setPackageTypes(Dibus.PackageTypes.PING);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов проверки нового адреса.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора
     * @param address - адрес для запроса.
     */
    public final static synchronized void addCheckAdressQueue(
            final CLQueue queue, final int idDevice, final int[] address) {
        // The entry goes to the candidate address itself, not the device's configured one, as a
        // PING package with option ADDRESS_CHECK. Only the first three elements are used.
        final byte[] addr = {(byte) address[0], (byte) address[1],
                (byte) address[2]};
        final QueueDibus q = new QueueDibus(
                Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.ADDRESS_CHECK);
        q.setAddress(addr);
        q.setDataTypes(0);
        q.setIndexHimera(null);
        q.setPackageTypes(Dibus.PackageTypes.PING);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов для перезагрузки прибора.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора
     * @param address - адрес.
     */
    public final static synchronized void addRestartDeviceQueue(
            final CLQueue queue, final int idDevice, final byte[] address) {
        // The payload is [25, 0xff], and the cast stores 0xff as byte -1.
        byte[] val = new byte[2];
        val[0] = 25;
        val[1] = (byte) 0xff;
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(val);
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов для перезагрузки прибора.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель прибора.
     * @param address - адресс прибора.
     */
    public final static synchronized void addRestartMesuredIndexQueue(final CLQueue queue, final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final byte index = (byte) device.getMesuredIndex().getRestartMesuredIndex();

        // The measured index is cast to a byte and placed between 25 and 0xfe, which the cast
        // stores as byte -2.
        byte[] himera = new byte[]{25, index, (byte) 0xfe};

        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, settings.getId(),
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(himera);
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);
    }

    /**
     * <p>По умолчанию.</p>
     *
     * @param queue   - очередь.
     * @param device  - модель прибора.
     * @param address - адрес для запроса.
     */
    public final static synchronized void defaultMesuredIndex(
            final CLQueue queue, final DeviceDibus device, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final int idDevice = settings.getId();
        // The correction pair uses the settings address while the two entries below use the
        // address argument. behaviorRecordBlock passes the settings address, so all three match
        // there.
        addDateCorrectionParameters(queue, device, idDevice, getDataCheck(), settings.getAddress());
        QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        // Writes [21, index] and then reads key 21 back, the key indexSelectUserMeasuringInform
        // parses as the current algorithm.
        q.setIndexHimera(new byte[]{21,
                (byte) device.getMesuredIndex().getDefaultMesuredIndex()});
        q.setPackageTypes(Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE);
        queue.add(q);
        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{21});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов при неготовых приборах.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора.
     * @param address - адрес для запроса.
     */
    public final static synchronized void readyTimeout(final CLQueue queue,
                                                       final int idDevice, final byte[] address) {
        QueueDibus q;
        // Three reads: a string at 11, a DWORD at 10 and a WORD at 24. onOff queues these instead
        // of init when status character 6 is '1' and the read state is STOP.
        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
        q.setIndexHimera(new byte[]{11});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);

        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.DWORD_BY_ID);
        q.setIndexHimera(new byte[]{10});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);

        q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice,
                Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        q.setIndexHimera(new byte[]{24});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора.
     * @param address - адрес для запроса.
     */
    public final static synchronized void status(final CLQueue queue,
                                                 final int idDevice, final byte[] address) {
        // A WORD read of key 24. onOff sends it whenever no r_status is stored, and the
        // measurement fillers close with a read of the same key.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice, Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.WORD_BY_ID);
        q.setIndexHimera(new byte[]{24});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Формирование очереди запросов.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора.
     * @param address - адрес для запроса.
     */
    public final static synchronized void detectBlockNo(final CLQueue queue,
                                                        final int idDevice, final byte[] address) {
        // A byte read of key 28 with no stored state involved.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS, idDevice, Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{28});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Запросить индексы измененных параметров на приборе.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- индекс прибора.
     * @param address - адрес для запроса.
     */
    public final static synchronized void changedParamsIndexes(
            final CLQueue queue, final int idDevice, final byte[] address) {
        // A byte read of key 8. swop queues it when status character 5 is '1' and blanks stored
        // parameter 8 after handling the returned list.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                idDevice, Const.PackagesOptions.QUERY);
        q.setAddress(address);
        q.setDataTypes(Dibus.DataTypes.BYTE_BY_ID);
        q.setIndexHimera(new byte[]{8});
        q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
        queue.add(q);
    }

    /**
     * <p>Если параметры на приборе измнились, то запросить их.</p>
     *
     * @param queue   - очередь запросов.
     * @param device  - модель прибора.
     * @param index   - index параметра.
     * @param address - адрес для запроса.
     */
    public final static synchronized void changedParams(
            final CLQueue queue, final DeviceDibus device,
            final int index, final byte[] address) {
        final DeviceSettings settings = device
                .getSettings();
        final int idDevice = settings.getId();

        // An index equal to detect_block_no restarts the device model instead of queuing a read.
        // Any other index gets a Unicode-string read, whatever that parameter's stored type is.
        if (index == Dibus.HimeraIndexes.detect_block_no) {
            device.restart();
        } else {
            final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                    idDevice, Const.PackagesOptions.QUERY);
            q.setAddress(address);
            q.setDataTypes(Dibus.DataTypes.UNICODE_STRING_BY_ID);
            q.setIndexHimera(new byte[]{(byte) index});
            q.setPackageTypes(Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE);
            queue.add(q);
        }
    }

    /**
     * <p>Формирование запроса завершения опроса.</p>
     *
     * @param queue   - очередь запросов.
     * @param idDevice- id прибора.
     * @param address - адрес для запроса.
     */
    public final static synchronized void finish(final CLQueue queue,
                                                 final int idDevice, final byte[] address) {
        // Carries the FINISH option, index [0], and data and package types of 0. init queues it
        // once all read-once flags are down and the state is START.
        final QueueDibus q = new QueueDibus(Const.TypeProtocol.DIBUS,
                idDevice, Const.PackagesOptions.FINISH);
        q.setAddress(address);
        q.setDataTypes(0);
        q.setIndexHimera(new byte[]{0});
        q.setPackageTypes(0);
        queue.add(q);
    }

    private static String getParameter
            (final Device device, final int key) {
        // Null becomes "" and anything else is trimmed, so callers test isEmpty() for not yet
        // known. Integer.parseInt of the empty result throws NumberFormatException, which is how
        // indexSelectUserMeasuringInform returns early.
        final String param = device.getParameter(key);
        if (param == null)
            return "";
        return param.trim();
    }
}
