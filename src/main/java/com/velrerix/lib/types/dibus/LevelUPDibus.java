/*
 * Builds answer frames for Dibus requests: each public method reads device parameters by key,
 * converts the text through ConvertDataType and returns bytes led by the index (himera) byte.
 * getAnswerData picks the encoder by data type, while the named methods serve fixed indexes, some
 * combining several parameters. Most paths end in build, which prepends the index byte; currLocale
 * and allLocales fill that byte by hand, and statusBitsNum, curStatusBitName and curStatusBitType
 * return the encoded data without it. getParameter turns a missing parameter into an empty string
 * and trims the rest, so callers test isEmpty rather than null.
 */
package com.velrerix.lib.types.dibus;

import com.velrerix.lib.types.dibus.data.ConvertDataType;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.main.device.Device;

public class LevelUPDibus {

    // ***** Формируем ответ клиенту по типу данных *****
    //
    public static byte[] getAnswerData(int dataType, int himera, String value) {
        // Stays null when dataType matches none of the cases, and then the method returns null
        // instead of a frame.
        byte[] dataAnswer = null;

        switch (dataType) {
            // BYTE answers go through getDataByte, so an empty value yields the single byte 1
            // rather than a conversion.
            case Dibus.DataTypes.BYTE_BY_ID: dataAnswer = getDataByte(himera, value);     break;
            case Dibus.DataTypes.WORD_BY_ID: dataAnswer = getDataWord(himera, value);     break;
            case Dibus.DataTypes.DWORD_BY_ID: dataAnswer = getDataDword(himera, value);    break;
            case Dibus.DataTypes.SINGLE_BY_ID: dataAnswer = getDataSingle(himera, value);   break;
            case Dibus.DataTypes.UNICODE_STRING_BY_ID: dataAnswer = getDataUnicode(himera, value);  break;
            case Dibus.DataTypes.LONG_DATE_TIME_BY_ID: dataAnswer = getDateTime(himera, value);     break;
            case Dibus.DataTypes.DIBUS_ADDR_BY_ID: dataAnswer = ConvertDataType.toDibusAddress(value); break;
        }

        if (dataAnswer == null) {
            return null;
        }

        return build(himera, dataAnswer);
    }

    // ***** Состояние прибора *****
    //
    public static byte[] status(DeviceDibus device) {
        int himera = Dibus.HimeraIndexes.r_status;
        String rStatus = getParameter(device, himera);
        // The trimmed status text goes through toBinary to an int that toWord packs; unlike
        // measuredStatusValCurAlg, an empty status is passed to toBinary as it is.
        int num = ConvertDataType.toBinary(rStatus);
        byte[] buffer = ConvertDataType.toWord(num);

        return build(himera, buffer);
    }

    // ***** Количество текущих измеряемых величин *****
    //
    public static byte[] noCurAlg(DeviceDibus device) {
        int himera = Dibus.HimeraIndexes.no_cur_alg;
        String str = getParameter(device, Dibus.HimeraIndexes.no_cur_alg);

        // Worked number: parameter 21 = "42" gives (42 - 32) / 5 + 1 = 3. Integer division makes
        // "36" give 1 as well. An empty parameter 21 gives 0.
        int i = 0;
        if (!str.isEmpty()) {
            i = (Integer.parseInt(str) - 32) / 5 + 1;
        }

        // The count reaches toByte as its decimal text, so 3 is passed as "3".
        byte[] buffer = ConvertDataType.toByte(i + "");

        return build(himera, buffer);
    }

    // ***** Состояние и измеряемые величины *****
    //
    public static byte[] measuredStatusValCurAlg(DeviceDibus device) {

        String status = getParameter(device, Dibus.HimeraIndexes.r_status);
        String no = getParameter(device, Dibus.HimeraIndexes.no_cur_alg);

        String val = "0";
        if (!no.isEmpty()) {
            // The value lives two keys above the stored number: "42" in no_cur_alg reads parameter
            // 44. With no number the value stays "0".
            val = getParameter(device, Integer.parseInt(no) + 2);
        }

        int himera = Dibus.HimeraIndexes.measured_status_val_cur_alg;
        int num = 0;
        // An empty status is encoded as 0 instead of reaching toBinary.
        if (!status.isEmpty()) {
            num = ConvertDataType.toBinary(status);
        }

        byte[] bufferStatus = ConvertDataType.toWord(num);
        byte[] bufferMeasuredVal = ConvertDataType.toSingle(val);

        byte[] buffer = new byte[bufferStatus.length + bufferMeasuredVal.length];
        // The body puts the measured value first and the status word after it, the opposite of the
        // order in which they are read.
        System.arraycopy(bufferMeasuredVal, 0, buffer, 0, bufferMeasuredVal.length);
        System.arraycopy(bufferStatus, 0, buffer, bufferMeasuredVal.length, bufferStatus.length);

        return build(himera, buffer);
    }

    // ***** Выбранный язык *****
    //
    public static byte[] currLocale(DeviceDibus device) {
        int himera = Dibus.HimeraIndexes.curr_locale;
        String val = getParameter(device, himera);

        // The two-byte frame is built by hand: the index byte, then the one-byte language index
        // from toIndexLanguage.
        byte[] result = new byte[2];
        result[0] = (byte) himera;
        result[1] = ConvertDataType.toIndexLanguage(val);

        return result;
    }

    // ***** Список подключенных языков *****
    //
    public static byte[] allLocales(DeviceDibus device) {
        String val = getParameter(device, Dibus.HimeraIndexes.all_locales);

        // Splitting on single spaces gives one token per language; an empty parameter still yields
        // one empty token, so the frame is two bytes, and doubled spaces add empty tokens in
        // between.
        String[] numLang = val.split(" ");

        byte[] result = new byte[numLang.length + 1];
        result[0] = Dibus.HimeraIndexes.all_locales;

        // Token i lands at byte i + 1, behind the index byte.
        for (int iTer = 0; iTer < numLang.length; iTer++) {
            result[iTer + 1] = ConvertDataType.toIndexLanguage(numLang[iTer]);
        }

        return result;
    }

    // ***** Кол-во бит статуса с битом ошибки *****
    //
    public static byte[] statusBitsNum(DeviceDibus device) {
        int himera = Dibus.HimeraIndexes.status_bits_num;

        String value = getParameter(device, himera);
        // Returns only the encoded byte, with no index byte in front, because build is not called.
        return getDataByte(himera, value);
    }

    // ***** Имя текущего бита статуса *****
    //
    public static byte[] curStatusBitName(DeviceDibus device, int index) {
        int himera = Dibus.HimeraIndexes.get_curr_status_bit_name;
        // The name comes from the device status object by position, not from getParameter, so it
        // is neither trimmed nor defaulted here.
        String value = device.getStatus().getName(index);

        return getDataUnicode(himera, value);
    }

    // ***** Текущий бит статуса *****
    //
    public static byte[] curStatusBitType(DeviceDibus device, int index) {
        int himera = Dibus.HimeraIndexes.get_curr_status_bit_type;
        // The bit is turned into text with + "" because getDataByte takes a string.
        String value = device.getStatus().getBit(index) + "";

        return getDataByte(himera, value);
    }

    // ---------- Формируем ответное сообщение по типу ----------
    //

    // ***** Целое число без знака (2 байта) *****
    //
    private static byte[] getDataWord(int himera, String value) {
        // Integer.parseInt throws NumberFormatException for empty or non-numeric text, so the
        // value must be digits.
        int num = Integer.parseInt(value);
        return ConvertDataType.toWord(num);
    }

    // ***** Целое число без знака (4 байта) *****
    //
    private static byte[] getDataDword(int himera, String value) {
        int num = Integer.parseInt(value);
        return ConvertDataType.toDword(num);
    }

    // ***** Дата и время *****
    //
    private static byte[] getDateTime(int himera, String value) {
        return ConvertDataType.toDateTime(value);
    }

    // ***** Байт *****
    //
    private static byte[] getDataByte(int himera, String value) {

        // An empty value is answered with the single byte 1 instead of being converted.
        if (value.length() == 0) {
            return new byte[]{1};
        }

        return ConvertDataType.toByte(value);
    }

    // ***** Число с плавающей запятой (4 байта) *****
    //
    private static byte[] getDataSingle(int himera, String value) {
        return ConvertDataType.toSingle(value);
    }

    // ***** Строка в Unicode *****
    //
    private static byte[] getDataUnicode(int himera, String value) {
        return ConvertDataType.toUnicode(value);
    }

    // ---------- Дополнительно ----------
    //

    // ***** Формируем ответное сообщение *****
    //
    public static byte[] build(int himera, byte[] buffer) {
        // One extra byte holds the index. Example: himera 7 and buffer {10, 20} give {7, 10, 20};
        // the cast keeps only the low eight bits, so 200 is stored as -56.
        byte[] result = new byte[buffer.length + 1];

        result[0] = (byte) himera;
        System.arraycopy(buffer, 0, result, 1, buffer.length);

        return result;
    }

    private static String getParameter(Device device, int key) {
        String param = device.getParameter(key);
        if (param == null) {
            return "";
        }

        return param.trim();
    }
}
