package com.velrerix.lib.types.dibus.data;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Static helpers that convert DIBUS bytes to strings or numbers and back. Encoders always write
 * multi-byte values low byte first; decoders read them in the host's native byte order.
 */
public class ConvertDataType {

	/**
	 * Язык: Английский
	 */
	public final static byte LANG_ENGLISH = ((byte) 9);

	/**
	 * Язык: Русский
	 */
	public final static byte LANG_RUSSIAN = ((byte) 25);

	/**
	 * Язык: Украинский
	 */
	public final static byte LANG_UKRAINIAN = ((byte) 34);

	/**
	 * Кодировка
	 */
	private final static String CHARSET_NAME = "Unicode";

	/** Символ логической "1" в битовой строке */
	public final static char C_BIT_ON = '1';

	/** Символ логического "0" в битовой строке */
	public final static char C_BIT_OFF = '0';

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private ConvertDataType() {
		super();
	}

	/**
     * Преобразование массива из byte в string в виде шестнацатиричной строки
     * @param buf массив байт для преобразования
     * @param size размер массива для преобразования
     * @return строка полученная преоборазованием byte в string, в виде шестнацатиричной строки
     */
    public static String asHex(byte[] buf, int size) {
    	if (buf == null)
    		return "";

        if (buf.length == 0)
            return "";

    	// A size that differs from the array length gives an empty string, never a partial dump.
    	if (buf.length != size)
            return "";

        StringBuilder strbuf = new StringBuilder(buf.length * 2);
        int i;

        for (i = 0; i < size; i++) {
            // Values below 0x10 would print as one digit, so the zero keeps every byte at two
            // characters; {0x0A, 0xFF} gives "0aff" in lower case.
            if ((buf[i] & 0xff) < 0x10) // чтобы сохранять ноль в старшей двоичной позиции
                strbuf.append('0');

            //Преобразование байта в hex
            strbuf.append(Long.toString(buf[i] & 0xff, 16));
        }
        //Возвращаем результат преобразования байта в hex
        return strbuf.toString();
    }

    /**
     * Декодирование десятичного числа в двоичное число
     * @param value десятичное число
     * @return двоичное число
     */
	public static String decodeBinary(int value) {
		StringBuilder bufferBits = new StringBuilder(16);
		// Only the low 16 bits are shown, most significant first, so 5 gives "0000000000000101"
		// and higher bits are ignored.
		int displayMask = 1 << 15;

		for (int c = 0; c < 16; c++) {
			bufferBits.append((value & displayMask) == 0 ? C_BIT_OFF : C_BIT_ON);
			value <<= 1;
		}
		//Формируем строку, которая будет содержать битовое поле
		String result = bufferBits.toString();
		//Очищаем буфер
		bufferBits.delete(0, bufferBits.length());
		return result;
	}

	/**
	 * Декодирование байта
	 * @param data байт
	 * @return число типа int
	 */
	public static final int decodeByte(byte data) {
		// The mask gives the unsigned value 0..255, so (byte) -1 returns 255.
		return (data & 0xFF);
	}

	/**
	 * Декодирование массива байт в строку даты
	 * @param data массив байт
	 * @return строка даты
	 */
	public static final String decodeDate(byte data[]) {
		//Если массив байт не содержит ничего, то возвращаем null
		if (data == null)
			return null;

		// The layout matches toDateTime: byte 0 is the year within its century, 1 the month, 2 the
		// day, 3 the hour and 4 the minute. Bytes 6 and 7 are also read, combined in native byte
		// order, so at least eight bytes are needed.
		if (data.length == 0)
			return null;
		//Представление в виде строки
		StringBuilder result = new StringBuilder();
		//Создаем новый массив данных целочисленного типа из массива байт
		int tempData[] = new int[7];
		//Цикл
		for(int iter = 0; iter < (data.length - 2); iter++){
			//Вставляем в каждый разряд массива соответсвтующий ему байт
			tempData[iter] = (data[iter] & 0xFF);
		}
		//Константное преобразование байт в int
		tempData[6] = ByteBuffer.wrap(new byte[] {
				data[6],data[7],0,0 })
				.order(ByteOrder.nativeOrder()).getInt();
		// A one-digit year is padded to two digits so the "yy" pattern applies its two-digit
		// century window instead of reading the year literally.
		String yyText = "";
		//Если элемент массива < 10, то добавляем в элемент массива "0"
		if (tempData[0] < 10)
			yyText = "0" + tempData[0];
		else
			yyText = tempData[0] + "";
		//Инициализируем календарь
		//Получаем текущую дату
		Calendar cal = Calendar.getInstance();
		//Устанавливаем формат представления даты, в вид краткого года
		SimpleDateFormat yy = new SimpleDateFormat("dd.MM.yy HH:mm");
		//Устанавливаем формат представления даты, в вид полного года
		SimpleDateFormat yyyy = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		//Считывание даты определяенного формата
		try {
			//Формируем строку даты
			StringBuilder str = new StringBuilder();
			//Заносим в строку представление: дня
			str.append(tempData[2]);
			// Day, month, hour and minute go in unpadded; parsing accepts that, and the
			// "dd.MM.yyyy HH:mm" output pads them, so hour 9 and minute 5 come back as "09:05".
			str.append('.');
			//Заносим в строку представление: месяца
			str.append(tempData[1]);
			str.append('.');
			//Заносим в строку представление: краткого года
			str.append(yyText);
			str.append(' ');
			//Заносим в строку представление: часов
			str.append(tempData[3]);
			str.append(':');
			//Заносим в строку представление: минут
			str.append(tempData[4]);
			//Преобразовываем строку в дату
			cal.setTime(yy.parse(str.toString()));
		} //Ошибка при парсинге даты
		catch (ParseException ex) {
			// The calendar still holds the current time here, so a parse failure returns the
			// current date and time rather than null.
			ex.printStackTrace();
		}
		//Добавляем в строку представление полной даты
		result.append(yyyy.format(cal.getTime()));
		//Возвращаем результат декодирования
		return result.toString();
	}

	/**
	 * Декодирование DIBUS адреса
	 * @param val 3-х байтный массив
	 * @return строка адреса
	 */
	public static String decodeDibusAddress(byte[] val) {
		//Если массив данных пустое, то выходим из метода
		if (val == null)
			return null;

		// Only the first three bytes are used, each unsigned, so {10, (byte) 200, 1} gives
		// "10.200.1".
		if (val.length < 3)
			return null;
        //Возвращаем адрес
		return (val[0] & 0xFF) + "." + (val[1] & 0xFF) + "." + (val[2] & 0xFF);
	}

	/**
	 * Декодирование 4-х байт в число типа int
	 * @param data массив байт
	 * @return число типа int
	 */
	public static final int decodeDword(byte data[]) {
		//Пустое число
		if (data == null)
			return Integer.MIN_VALUE + 1;

		// Integer.MIN_VALUE + 1 marks a missing value. Only the first four bytes are read, in
		// native order, so this inverts toDword only on a little-endian host; fewer than four
		// bytes make ByteBuffer throw.
		if (data.length == 0)
			return Integer.MIN_VALUE + 1;
        //Переменная результата декодирования
		int result = 0;
		//Константное преобразование массива байт в int
		result = ByteBuffer
			.wrap(data)
			.order(ByteOrder.nativeOrder())
			.getInt();
        //Возвращаем результат декодирования
		return result;
	}

	/**
	 * Декодирование 4-х байтного числа в число типа float
	 * @param data 4-х байтный массив
	 * @return число типа float
	 */
	public static final float decodeSingle(byte data[]) {
		//Пустое число
		if (data == null)
			return -3.4028235E+38F;

		// -3.4028235E+38F, the negative of Float.MAX_VALUE, marks a missing value. Four bytes are
		// read in native order, as in decodeDword.
		if (data.length == 0)
			return -3.4028235E+38F;
        //Переменная результата декодирования
		float result = 0;
        //Константное преобразование
		result = ByteBuffer.wrap(
			data).order(ByteOrder.nativeOrder()).getFloat();
        //Возвращаем результат декодирования
		return result;
	}

	/**
	 * Декодирование массива байт в строку Unicode
	 * @param data массив байт
	 * @return строка Unicode
	 */
	public static final String decodeUnicode(byte data[]) {
		if (data == null)
			return null;

		if (data.length == 0)
			return null;

		// A byte pair equal to LANG_RUSSIAN followed by LANG_UKRAINIAN is rewritten as B7 00
		// before the swap. The caller's array is changed in place.
		for (int iTer = 0; iTer < data.length; iTer++) {
			if (data[iTer] == LANG_RUSSIAN &&
				data[iTer + 1] == LANG_UKRAINIAN) {
				data[iTer] = (byte)0xB7;
				data[iTer + 1] = (byte)0x00;
			}
		}

		// Characters arrive low byte first, as toUnicode writes them; swapping each pair gives the
		// high-byte-first order that the "Unicode" charset reads when there is no byte order mark.
		for (int i = 0; i < data.length - 1; i += 2) {
			byte temp = data[i];
			data[i] = data[i + 1];
			data[i + 1] = temp;
		}

		// The last two bytes are the zero terminator that toUnicode appends, so they are dropped
		// before decoding.
		byte[] resultA = new byte[data.length - 2];
		System.arraycopy(data, 0, resultA, 0, resultA.length);

		String result = "";
		try {
			result = new String(resultA, CHARSET_NAME);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		// One zero character plus the terminator decodes to "" rather than to a single NUL
		// character.
		if (resultA.length == 2 &&
			resultA[0] == 0 &&
			resultA[1] == 0) {
			result = "";
		}

		return result;
	}

	/**
	 * Декодирование 2-х байт в число типа int
	 * @param data массив байт
	 * @return число типа int
	 */
	public static final int decodeWord(byte data[]) {
		//Пустое число
		if (data == null)
			return Integer.MIN_VALUE + 1;

		// Two bytes are padded with zeros to an int; on a little-endian host {0x34, 0x12} gives
		// 0x1234 (4660), always in 0..65535, matching toWord. Fewer than two bytes throw.
		if (data.length == 0)
			return Integer.MIN_VALUE + 1;
        //Переменная результата декодирования двух байт в число типа int
		int result = 0;
		//Константное преобразование двух байт в int
		result = ByteBuffer.wrap(new byte[] { data[0], data[1], 0, 0 })
				.order(ByteOrder.nativeOrder()).getInt();
		//Возвращаем результат декодирования
		return result;
	}

	/**
	 * Преобразование строки из "двоичного" формата в десятичный
	 * @param str строка двоичного формата
	 * @return десятичное значение двоичной строки
	 */
	public static int toBinary(String str) {
		//Если передана пустая строка, то возвращаем минимальное значение в пределах int
		if (str == null)
			return Integer.MIN_VALUE + 1;

		// The leftmost character is the highest bit, and any character other than '1' counts as 0,
		// so "1x1" gives 5. More than 31 significant bits saturate at Integer.MAX_VALUE through
		// the double-to-int cast.
		if (str.isEmpty())
			return Integer.MIN_VALUE + 1;
		//Сумма степеней двойки для установленных битов
		double num = 0;
		//Цикл перебора всех символов строки
		for (int i = 0; i < str.length(); i++) {
			//проверка бита
			if (str.charAt(i) == '1') {
				//добавление степени двойки, соответствующей позиции бита
				num += Math.pow(2, str.length() - 1 - i);
			}
		}
		//Возвращаем тип int десятичное значение двоичной строки
		return (int)num;
	}

	/**
	 * Преобразование строки в массив байт
	 * @param val строка для преобразования
	 * @return массив байт
	 */
	public static byte[] toByte(String val) {
		//Если передана пустая строка, то возвращаем null
		if (val == null)
			return null;

		if (val.isEmpty())
			return null;

		// The parsed int is cut to its low 8 bits, so "255" gives {-1} and "256" gives {0};
		// non-numeric text returns null.
		int resultInt = 0;
		try {
			//Преобразование строки в число
			resultInt = Integer.parseInt(val);
		} catch (NumberFormatException ex) {
			return null;
		}
		//Результыт преоборазования строки в int
		byte[] result = new byte[] {(byte) resultInt};
        //Возвращаем результат преобразования строки в массив байт
		return result;
	}

	/**
	 * Преобразование строки даты в массив байт
	 * @param val строка для преоборазования
	 * @return массив байт
	 */
	public static byte[] toDateTime(String val) {
		try {
			if (val == null)
				return null;

			if (val.isEmpty())
				return null;

			// Date and time must be split by exactly one space. More parts leave the time at
			// 00:00:00, and a date alone returns null.
			String[] temp = val.split(" ");

			if (temp == null)
				return null;

			if (temp.length < 2)
				return null;

			// split takes a regular expression, so the dot is escaped; an unescaped "." would
			// match every character.
			String[] arrDate = temp[0].split("\\.");

			if (arrDate == null)
				return null;

			if (arrDate.length < 3)
				return null;

			byte dd = (byte) Integer.parseInt(arrDate[0]);
			byte MM = (byte) Integer.parseInt(arrDate[1]);
			// Only the last two digits of the year are kept, the two-digit year decodeDate
			// expects. Every field is cast to byte, keeping its low 8 bits.
			byte yy = (byte) ((Integer.parseInt(arrDate[2])) % 100);

			byte HH = 0;
			byte mm = 0;
			byte ss = 0;

			if (temp.length == 2) {
				String time = temp[1];
				String[] arrTime = time.split(":");

				if (arrTime == null)
					return null;

				if (arrTime.length < 2)
					return null;

				HH = (byte) Integer.parseInt(arrTime[0]);
				mm = (byte) Integer.parseInt(arrTime[1]);

				// Seconds are optional and stay 0 when absent.
				if (arrTime.length == 3)
					ss = (byte) Integer.parseInt(arrTime[2]);
			}
			//Возвращяет результат преоборазования строки даты в массив байт<br>
			//в виде
			//yy байт порядковый номер года<br>
			//MM байт порядковый номер месяца<br>
			//dd байт порядковый номер дня<br>
			//HH байт число типа byte часов<br>
			//mm байт число типа byte минут<br>
			//ss байт число типа byte секунд<br>
			//01 байт 0x00<br>
			//02 байт 0x00<br>
			return new byte[] {yy,MM,dd,HH,mm,ss,0,0};
		} catch (NumberFormatException ex) {
			return null;
		}

	}

	/**
	 * Преобразование строки в DIBUS адрес
	 * @param val строка для преоборазования
	 * @return массив байт представления строки адреса преоборазованное в DIBUS адрес
	 */
	public static byte[] toDibusAddress(String val) {
		//Если передана пустая строка то вернём null
		if (val == null)
			return null;

		if (val.isEmpty())
			return null;

		String[] ar = val.split("\\.");

		if (ar == null)
			return null;

		if (ar.length < 3)
			return null;
		
		byte addressA = 0;
		byte addressB = 0;
		byte addressC = 0;

		try {
			// The cast keeps the low 8 bits, so "200" becomes -56 and decodeDibusAddress reads it
			// back as 200; "300" would be stored as 44.
			addressA = (byte) Integer.parseInt(ar[0]);
			addressB = (byte) Integer.parseInt(ar[1]);
			addressC = (byte) Integer.parseInt(ar[2]);
		} catch (NumberFormatException ex) {
			return null;
		}

		return new byte[]{addressA, addressB, addressC};
	}

	/**
	 * Преобразование числа типа int в 4-х байтный массив
	 * @param val число типа int
	 * @return массив байт заполненный байтами из числа типа int 
	 * <br> 01 байт - от 0 до 7 биты int                      & 11111111<br>
	 * <br> 02 байт - от 8 до 15 биты int             >> 8 & 11111111<br>
	 * <br> 03 байт - от 16 до 23 биты int            >> 16 & 11111111<br>
	 * <br> 04 байт - от 24 до 31 биты int            >> 24 & 11111111<br>
	 */
	public static byte[] toDword(int val) {
        // Low byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byte[] result = new byte[4]; // 32 бита
		result[0] = (byte) (val);
		result[1] = (byte) (val >> 8);
		result[2] = (byte) (val >> 16);
		result[3] = (byte) (val >> 24);
		return result;
	}

	/**
	 * Преоборазование строки в байт
	 * @param val строка для преоборазования
	 * @return указатель языка 
	 */
	public static byte toIndexLanguage(String val) {
		if (val == null)
			return 0;

		// Names are compared after trimming; an unknown name returns 0, which matches none of the
		// LANG_ constants.
		if (val.trim().isEmpty())
			return 0;

		if ("Русский".equals(val.trim())) {
			return LANG_RUSSIAN;
		} else if ("Українська".equals(val.trim())) {
			return LANG_UKRAINIAN;
		} else if ("English".equals(val.trim())) {
			return LANG_ENGLISH;
		} else
			return 0;
	}

	/**
	 * Указатель языка
	 * @param index указатель языка
	 * @return строку наименование языка
	 */
	public static String toLanguage(byte index) {
		// Each known name gets a trailing space; an unknown index gives "".
		StringBuilder language = new StringBuilder();
		switch(index) {
			case LANG_ENGLISH:
				language.append("English").append(' ');
				break;
			case LANG_RUSSIAN:
				language.append("Русский").append(' ');
				break;
			case LANG_UKRAINIAN:
				language.append("Українська").append(' ');
				break;
			default:
				break;
		}
		return language.toString();
	}

	/**
	 * Преоборазование строки в массив из 4-х байт
	 * @param val строка для преобразоания
	 * @return массив байт заполненный байтовыми значениями элементами числа типа float
	 */
	public static byte[] toSingle(String val) {
		if (val == null)
			return null;

		if (val.isEmpty())
			return null;

		int intBits = 0;
		try {
			float value = Float.parseFloat(val);
			// The float's IEEE 754 bits are sent low byte first: 1.0f is 0x3F800000 and gives
			// {0x00, 0x00, 0x80, 0x3F}. The top-byte mask is negative as an int, but the byte cast
			// keeps only the 8 bits needed.
			intBits = Float.floatToIntBits(value);
		} catch (NumberFormatException ex) {
			return null;
		}
        //Возвращаем массив из 4-х байт
        // 01 байт от 0 до 7 биты int                      & 11111111
        // 02 байт от 8 до 15 биты int             >> 8 & 11111111
        // 03 байт от 16 до 23 биты int            >> 16 & 11111111
		// 04 байт от 24 до 31 биты int            >> 24 & 11111111
		return new byte[] {
			(byte)((intBits & 0x000000FF) >> 0),
			(byte)((intBits & 0x0000FF00) >> 8),
			(byte)((intBits & 0x00FF0000) >> 16),
			(byte)((intBits & 0xFF000000) >> 24)};
	}

	/**
	 * Преобразование строки значений в строку Unicod значений oбъединяется с двумя байтами нулевых значений
	 * @param val строка
	 * @return массив байт полученных из переданной строки
	 */
	public static byte[] toUnicode(String val){

		if (val == null)
			return null;

		if (val.isEmpty())
			return null;
        //Преобразование val в массив чаров посимвольно
		char[] buffer = val.toCharArray();
		//Массив байт
		byte[] arr = new byte[buffer.length << 1];

		for (int i = 0; i < buffer.length; i++) {
			// Each char takes two bytes with the low byte at the even position, so 'A' gives 41
			// 00.
			int bpos = i << 1;
			arr[bpos + 1] = ((byte) ((buffer[i] & 0xFF00) >> 8)); //старший байт
			arr[bpos] = ((byte) (buffer[i] & 0x00FF));            //младший байт
		}

		// Two zero bytes terminate the string, so n characters give 2n + 2 bytes; "A" becomes
		// {0x41, 0, 0, 0}.
		byte[] result = new byte[arr.length + 2];
		//инициирование на копии
		System.arraycopy(arr, 0, result, 0, arr.length);

		result[arr.length] = 0;
		result[arr.length + 1] = 0;

		return result;
	}

	/**
	 * Преоборазование числа типа int в массив из 2-x байт<br>
	 * результатом преоборазования будут два байта
	 * <br> 01 байт от 0 до 7 биты int                      & 11111111<br>
	 * <br> 02 байт от 8 до 15 биты int             >> 8<br>
	 */
	public static byte[] toWord(int value) {
        byte[] result = new byte[2];  // 16 бит
		result[0] = (byte)value;
		// Only the low 16 bits are kept, low byte first, so 0x12345 gives {0x45, 0x23}.
		result[1] = (byte)(value >>> 8);
		return result;
	}
}
