/*
 * Rebuilds DIBUS reply packets from chunks passed to setAnswer and turns each finished packet into
 * callbacks on the IListenerAnswer given to the constructor. Bytes pile up in bufferData across
 * calls; once at least 14 are held, the header CRC and the length word in bytes 8–9 decide whether
 * to wait, drop the buffer or dispatch. Packets without data go to parseAnswerInform. Packets with
 * data pass a second CRC and address check and go to parseAnswer, which routes by package type to
 * error or converterDataAnswer, and from there by data type and himera index to byteBy, unicodeBy
 * or wordBy. The buffer is cleared after each dispatch or rejection, so it only ever holds one
 * unfinished packet.
 */
package com.velrerix.lib.types.dibus;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.types.dibus.data.ConvertDataType;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.data.DibusTools;
import com.velrerix.lib.types.dibus.data.QueueDibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.dibus.event.IListenerAnswer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Answer {
    private IListenerAnswer event;

    public Answer(IListenerAnswer event) {
        this.event = event;
    }

    /**
     * Shared by all setAnswer calls; it grows with each chunk until a packet completes or is
     * rejected, and bufferClear discards it from outside.
     */
    private List<Byte> bufferData = new ArrayList<Byte>();

    /**
     * Set after a header passes its CRC; the next header CRC failure logs an extra "CRC head
     * incorrectly" line and resets it.
     */
    private boolean fCrcHeader = false;

    /**
     * Очистить буфер от несовершенного пакета
     */
    public void bufferClear() {
        bufferData.clear();
    }

    public void setAnswer(DeviceDibus device, byte[] answer, QueueDibus queuePrev) {
        // A null argument is ignored before anything is appended, so the buffer stays as it was.
        if(device==null)return;
        if(answer == null)return;
        if(queuePrev == null)return;
        DeviceSettings settings = device.getSettings();
        for (Byte item : answer) {
            bufferData.add(item);
        }
        int size = bufferData.size();
        // получаем меньше 14 - несчитываем
        if (size < 14){
            return;
        }

        // Copies the whole buffer every call, because the checks below index into a byte array.
        byte[] buffer = new byte[size];
        for (int i = 0; i < size; i++)
            buffer[i] = (byte) bufferData.get(i);
        // проверка CRC
        if (!DibusTools.isCRC(buffer, 0, 10)) {
            if (fCrcHeader) {
                event.logError(buffer, "(Answer) CRC head incorrectly");
                fCrcHeader = false;
            }
            // ошибка в crc
            event.logError(buffer, "(Answer) CRC ");
            // очищаем буфер
            bufferData.clear();
            return;
        }

        if (!fCrcHeader) {
            fCrcHeader = true;
        }

        // получаем данные
        int sizeDataPack = ConvertDataType.decodeWord(new byte[]{buffer[8], buffer[9], (byte) 0x00, (byte) 0x00});

        // обработка пакета без данных
        if (sizeDataPack == 0) {

            // With the broadcast setting on, replies are accepted from any address. Otherwise
            // bytes 0–2 must equal MASTER_ADRESS and bytes 3–5 the device's configured address.
            // Masking with 0xff turns signed bytes into 0–255 so they compare equal to
            // getAddressInt values.
            if (!SettingsApplication.getInstance().isBroadcastAddress()) {
                int[] master = { // мастер адрес
                        SettingsApplication.MASTER_ADRESS[0] & 0xff,
                        SettingsApplication.MASTER_ADRESS[1] & 0xff,
                        SettingsApplication.MASTER_ADRESS[2] & 0xff};

                int[] addressA = {

                        buffer[0] & 0xff,
                        buffer[1] & 0xff,
                        buffer[2] & 0xff};

                int[] addressB = { // адрес прибора
                        buffer[3] & 0xff,
                        buffer[4] & 0xff,
                        buffer[5] & 0xff};

                // Either mismatch drops the buffer and reports error and then addressIncorrectly
                // for the device.
                if (!Arrays.equals(master, addressA)) {
                    event.logError(buffer, "(Answer) Address incorrectly");
                    // очищаем буфер
                    bufferData.clear();
                    event.error(device);
                    event.addressIncorrectly(device);
                    return;
                } else if (!Arrays.equals(settings.getAddressInt(), addressB)) {
                    event.logError(buffer, "(Answer) Address incorrectly");
                    // очищаем буфер
                    bufferData.clear();
                    event.error(device);
                    event.addressIncorrectly(device);
                    return;
                }
            }
            // The buffer is cleared only after parsing, so the listener callbacks run while the
            // bytes are still held.
            parseAnswerInform(device, buffer, queuePrev);
            bufferData.clear();
            return;
        }


        // обработка пакета с данными
        if (size == 18 + sizeDataPack) {
            // проверка CRC
            if (!DibusTools.isCRC(buffer, 14, size - 4)) {
                // ошибка в crc
                event.error(device);
                event.update();
                event.logError(buffer,"(Answer) CRC data incorrectly");
                // очищаем буфер
                bufferData.clear();
                return;
            }

            // Same address rule as for packets without data, applied only after the data CRC
            // passed.
            if (!SettingsApplication.getInstance().isBroadcastAddress()) {

                int[] master = { // мастер адрес
                        SettingsApplication.MASTER_ADRESS[0] & 0xff,
                        SettingsApplication.MASTER_ADRESS[1] & 0xff,
                        SettingsApplication.MASTER_ADRESS[2] & 0xff};

                int[] addressA = {
                        buffer[0] & 0xff,
                        buffer[1] & 0xff,
                        buffer[2] & 0xff};

                int[] addressB = { // адрес прибора
                        buffer[3] & 0xff,
                        buffer[4] & 0xff,
                        buffer[5] & 0xff};

                if (!Arrays.equals(master, addressA)) {
                    event.logError(buffer, "(Answer) Address incorrectly");
                    // очищаем буфер
                    bufferData.clear();
                    event.error(device);
                    event.addressIncorrectly(device);
                    return;
                } else if (!Arrays.equals(settings.getAddressInt(), addressB)) {
                    event.logError(buffer, "(Answer) Address incorrectly");
                    // очищаем буфер
                    bufferData.clear();
                    event.error(device);
                    event.addressIncorrectly(device);
                    return;
                }
            }
            parseAnswer(device, queuePrev, buffer);
            event.update();
            // очищаем буфер
            bufferData.clear();
            return;
        }

        // если пакет больше по размеру, чем указан в настройках пакета получателя
        if (size > 18 + sizeDataPack) {
            // если пакет больше, значит произошла ошибка в crc
            event.error(device);
            event.update();
            event.logError(buffer, "(Answer) CRC head incorrectly");
            // очищаем буфер
            bufferData.clear();
            return;
        }
    }

    private void parseAnswerInform(DeviceDibus device, byte[] answer, QueueDibus queuePrev) {
        // 4 - пакет PING
        if (4 == queuePrev.getPackageTypes()) {
            event.pingOk(queuePrev, device, answer);
            event.removeQueue(queuePrev);
            event.update();
            event.logAnswer(answer, 0x04, "");
            return;
        }

        int packType = answer[6] & 0xff;
        // Only when byte 6 is 1 and the queued request's first himera index is 0x1d does the
        // listener get netAddr; in every case the queued request is removed and logged.
        if(packType == 1){
            int index = queuePrev.getIndexHimera()[0] & 0xff;
            if(index == 0x1d){
                event.netAddr(device);
            }
        }
        event.removeQueue(queuePrev);
        event.update();
        event.logAnswer(answer, queuePrev.getIndexHimera()[0] & 0xff, "");
    }

    /**
     * Byte 6 selects the handling: 1 is a slave request, 3 an error and 7 data. Any other type is
     * only logged. Offset 14 holds the himera index (in an error, the error code) and offset 7
     * the data type.
     */
    private void parseAnswer(DeviceDibus device, QueueDibus queuePrev, byte[] answer) {
        String message = "";
        int dataType = answer[Dibus.StructurePackage.POSITION_DATA_TYPE] & 0xff;
        int packType = answer[Dibus.StructurePackage.POSITION_PACK_TYPE] & 0xff;
        int himera = answer[Dibus.StructurePackage.POSITION_HIMERA_INDEX] & 0xff;

        switch (packType){
            case Dibus.PackageTypes.SUBMIT_RECEIVE_FROM_SLAVE: // прняли слейв запрос - ответ мастеру
                event.submitReceiveSlave(queuePrev, device, himera,dataType);
                break;

            case Dibus.PackageTypes.ERROR_FROM_SLAVE: // ошибка
                // The data holds the error code alone, so the index is the one requested.
                int err = answer[Dibus.StructurePackage.POSITION_HIMERA_INDEX] & 0xff;
                message = error(device,queuePrev, err, queuePrev.getIndexHimera()[0] & 0xff, dataType);

                break;
            case Dibus.PackageTypes.ANSWER_DATA_FROM_SLAVE: // данные
                converterDataAnswer(device, queuePrev, answer);
                break;
        }
        // Every package type is logged, including unknown ones; message is non-empty only for an
        // error code that error() recognises.
        event.logAnswer(answer, himera, message);

        // Any parsed data packet resets a non-zero system error on the device to 0.
        if (device.getSystem().getError() != 0x00){
            device.getSystem().setError((long)0);
        }
    }

    /** Обработка ошибок
     * error - код ошибки
     * */
    private String error(DeviceDibus device, QueueDibus queuePrev, int error, int himera, int dataType) {
        String message = "";
        // An unknown error code produces no callback and an empty message.
        switch (error) {
            case Dibus.Errors.UNSUPORTED_COMMAND:
                event.unsuportedCommand(queuePrev, device, himera, dataType);
                message = " " + getString("unsuported_command");
                break;
            case Dibus.Errors.UNDEFINED_VAR:
                event.undefinedVar(queuePrev, device, himera, dataType);
                message = " " + getString("undefined_var");
                break;
            case Dibus.Errors.DEVICE_BUSY:
                event.deviceBusy(device, himera, dataType);
                message = " " + getString("device_busy");
                break;
            case Dibus.Errors.UNCORRECT_CRC:
                event.uncorrectCRC(device, himera, dataType);
                message = " " + getString("uncorrect_crc");
                break;
        }
        return message;
    }

    private void converterDataAnswer(DeviceDibus device, QueueDibus queuePrev, byte[] answer) {
        try{
            // индекс хамеры
            int himera = answer[Dibus.StructurePackage.POSITION_HIMERA_INDEX] & 0xff;
            // тип данных
            int dataType = answer[Dibus.StructurePackage.POSITION_DATA_TYPE] & 0xff;
            // размер данных
            int sizeData = ConvertDataType.decodeWord(new byte[]{answer[8], answer[9], (byte) 0x00, (byte) 0x00});

            // данные
            byte[] data = new byte[sizeData-1];
            // получаем данные
            System.arraycopy(answer, 15, data, 0, data.length);

            // A data type not listed here produces no callback; the answer is still logged by
            // parseAnswer.
            switch (dataType) {
                case Dibus.DataTypes.SINGLE_BY_ID:
                    event.result(queuePrev, device, himera, dataType, ConvertDataType.decodeSingle(data));
                    break;

                case Dibus.DataTypes.BYTE_BY_ID:
                    byteBy(device, queuePrev, himera, dataType, data);
                    break;

                case Dibus.DataTypes.UNICODE_STRING_BY_ID:
                    unicodeBy(device, queuePrev, himera, dataType, data);
                    break;
                case Dibus.DataTypes.LONG_DATE_TIME_BY_ID:
                    event.result(queuePrev, device, himera, dataType, ConvertDataType.decodeDate(data));
                    break;
                case Dibus.DataTypes.DWORD_BY_ID:
                    event.result(queuePrev, device, himera, dataType, ConvertDataType.decodeDword(data));
                    break;
                case Dibus.DataTypes.WORD_BY_ID:
                    event.result(queuePrev, device, himera, dataType, wordBy(himera, data));
                    break;
                case Dibus.DataTypes.DIBUS_ADDR_BY_ID:
                    StringBuilder buff = new StringBuilder();
                    int w = ByteBuffer.wrap(new byte[]{data[0], 0x00, 0x00, 0x00}).order(ByteOrder.nativeOrder()).getInt();
                    buff.append(w);
                    buff.append('.');
                    w = ByteBuffer.wrap(new byte[]{data[1], 0x00, 0x00, 0x00}).order(ByteOrder.nativeOrder()).getInt();
                    buff.append(w);
                    buff.append('.');
                    w = ByteBuffer.wrap(new byte[]{data[2], 0x00, 0x00, 0x00}).order(ByteOrder.nativeOrder()).getInt();
                    buff.append(w);
                    event.result(queuePrev, device, himera, dataType, buff.toString());
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void unicodeBy(DeviceDibus device, QueueDibus queuePrev, int himera, int dataType, byte[] data) throws Exception{
        String value = ConvertDataType.decodeUnicode(data);
        // Three himera indexes have their own callbacks; any other string goes to the generic
        // result.
        switch (himera) {
            case Dibus.HimeraIndexes.get_cur_rec: // Название текущей записи
                event.curRec(queuePrev, device, value);
                break;
            case Dibus.HimeraIndexes.get_table_header: // Описание столбцов текущей записи
                event.tableHeader(queuePrev, value);
                break;
            case Dibus.HimeraIndexes.get_curr_status_bit_name: // строка состояния
                event.getCurrStatusBitName(queuePrev, device, himera, dataType, value);
                break;
            default:
                event.result(queuePrev, device, himera, dataType, value);
                break;
        }
    }

    /**
     * Unknown himera indexes return an empty string, which converterDataAnswer still passes to
     * result.
     */
    private static String wordBy(int himera, byte[] data){
        String result = "";
        switch (himera) {
            case Dibus.HimeraIndexes.curr_locale: // язык
                // Only the first payload byte is used as the language index.
                return ConvertDataType.toLanguage(data[0]);
            case Dibus.HimeraIndexes.r_status: // Инфо байты
                int num = ConvertDataType.decodeWord(data);
                result = ConvertDataType.decodeBinary(num);
                break;
            case Dibus.HimeraIndexes.get_record_count: // Количество записей в тек. таблице
                result = ConvertDataType.decodeWord(data) + "";
                break;
        }
        return result;
    }

    private void byteBy(DeviceDibus device, QueueDibus queuePrev,
                        int himera, int dataType, byte[] data) throws Exception {
        switch (himera) {
            case Dibus.HimeraIndexes.all_locales: // список языков
                StringBuilder language = new StringBuilder();
                // Each byte is mapped to a language and followed by a space, so the text ends with
                // a trailing space.
                for (byte item : data) {
                    language.append(ConvertDataType.toLanguage(item));
                    language.append(' ');
                }
                event.result(queuePrev, device, himera, dataType, language.toString());
                break;
            case Dibus.HimeraIndexes.get_changed_params_indexes: // байты с ведущим нулём для значений меньше 100
                StringBuilder buffer = new StringBuilder();
                // Values below 100 get one leading zero and no separator is added: bytes 5, 42 and
                // 200 give "05042200".
                for (byte item : data) {
                    int index = item & 0xff;
                    buffer.append(index < 100 ? "0" + index : String.valueOf(index));
                }
                event.result(queuePrev, device, himera, dataType, buffer.toString());
                break;
            case Dibus.HimeraIndexes.measured_instantaneous_val_cur_alg: /// Значения текущего алгоритма
                // Needs at least 12 payload bytes: two singles at 0–3 and 4–7, then a dword at
                // 8–11.
                float instantValue = ConvertDataType.decodeSingle(new byte[]{data[0], data[1], data[2], data[3]});
                float numberPulses = ConvertDataType.decodeSingle(new byte[]{data[4], data[5], data[6], data[7]});
                int time = ConvertDataType.decodeDword(new byte[]{data[8], data[9], data[10], data[11]});
                event.measuredInstantaneousValCurAlg(queuePrev, device, himera, dataType,instantValue, numberPulses, time);
                break;
            case Dibus.HimeraIndexes.measured_status_val_cur_alg: // Текущий статус текущего алгоритма
                int num;
                // Bytes 4–5 are padded with zeros into a dword for the status bits; bytes 0–3 are
                // a single that is sent as text.
                num = ConvertDataType.decodeDword(new byte[]{data[4], data[5], (byte) 0x00, (byte) 0x00});
                String value = ConvertDataType.decodeSingle(new byte[]{data[0], data[1], data[2], data[3]})+"";
                String status = ConvertDataType.decodeBinary(num);
                event.measuredStatusValCurAlg(queuePrev, device, himera,dataType,value, status);
                break;
            case Dibus.HimeraIndexes.no_cur_alg: // горловина нет алгоритма
                // -- <(32+5*(data1-1))> номер трубы, -- в базе данных они с нуля
                num = ConvertDataType.decodeByte(data[0]);
                // The result is masked to 0–255: num 1 gives 32, num 3 gives 42, and num 46 gives
                // 257, which becomes 1.
                int id = ((32+5*(num-1))) & 0xff;
                event.noCurAlg(queuePrev, device, himera, dataType, id);
                break;
            case Dibus.HimeraIndexes.get_curr_status_bit_type:
                int code = ConvertDataType.decodeByte(data[0]);
                event.getCurrStatusBitType(queuePrev, device, himera, dataType, code);
                break;
            default:
                // Any other himera index reports only the first payload byte.
                event.result(queuePrev, device, himera, dataType, ConvertDataType.decodeByte(data[0]));
        }
    }

    private static String getString(String text){
        // Looks the key up in the LanguageLib singleton, so messages follow its current language.
        return LanguageLib.getInstance().getString(text);
    }
}
