package com.velrerix.lib.types.dibus.data;

import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.device.DeviceDibus;

import java.util.Arrays;

/**
 * Builds and checks DIBUS packages: header, header CRC, optional data and data CRC.
 */
public class DibusTools {

	private DibusTools() {

	}

	/**
	 * Построение пакета данных, пригодного для передачи через транспортный уровень<br>
	 * и пригодного к поступлению в буфер транспортного обмена<br>
	 * В двух вариантах: ок или null
	 * @param element промежуточный дата контейнер
	 * @param device устройство
	 * @return сконструированый байтовый массив пакета данных
	 */
	public static byte[] building(QueueDibus element, DeviceDibus device) {

		// Events other than the five handled stay null, and null is returned.
		byte[] query = null;
        //Адрес мастера из настроек
		final byte[] master = SettingsApplication.MASTER_ADRESS;
		//Получение индекса Himera и данных
		final byte[] indexHimera = element.getIndexHimera();
		//Индекс Himera
		int himeraIndex = 0;
		//Размер данных пакета
		int size        = 0;

		// A null index array gives index 0 and size 0, and the package carries only the header.
		if (indexHimera != null) {
			//Индекс Himera - первый байт
			himeraIndex = (indexHimera[0] & 0xFF) ;
			//Размер данных = длине indexHimera
			size        =  indexHimera.length;
		}
		//Получение адресса устройства
	    final byte[] wide         = element.getAddress();
	    //Определение типа пакета
	    final int       packType        = element.getPackageTypes();
	    //Определение типа данных
	    final int       dataType        = element.getDataTypes();
		//Обработка события элемента очереди
		switch (element.getEvent()) {
		//Произведение установки адреса
		case ADDRESS:
			query = buildPackage(wide, master, packType, dataType, size, indexHimera);
			// The address status becomes WAITING as soon as the package is built, before any
			// reply.
			device.getStaticParam().setNewAddressStatus(Const.StatusRecAddr.WAITING);
			break;
		//Произведение проверки адреса
		case ADDRESS_CHECK:
			query = buildPackage(wide, master, packType, dataType, size, indexHimera);
			device.getStaticParam().setCheckStatus(Const.StatusRecAddr.WAITING);
			break;
		//Произведение пинга
		case PING:
			query = buildPackage(wide, master, packType, dataType, size, indexHimera);
			break;
		//Произведение запроса
		case QUERY:
			//Запрос пакета данных
			query = buildPackage(wide, master, packType, dataType, size, indexHimera);
			break;
		//Произведение записи
		case WRITE:
			//Если запись в регистр статуса
			if ((himeraIndex == Dibus.HimeraIndexes.set_curr_status_bit_no)) {
				//обновление позиции бита статуса
				device.getStatus().setPosition(indexHimera[1] & 0xFF);
			}
			//Запись адреса и данных
			query = buildPackage(wide, master, packType, dataType, size, indexHimera);
			break;
		default:
			break;
		}
		return query;
	}

	/**
	 * Построение пакета данных для передачи через транспортный уровень
	 * @param wideAdress
	 * @param masterAdress
	 * @param packageType
	 * @param packageDataType
	 * @param packageDataSize
	 * @param dataArray
	 * @return
	 */
	public static byte[] buildPackage(byte[] wideAdress, byte[] masterAdress,
			int packageType, int packageDataType, int packageDataSize, byte[] dataArray) {

		// Layout: wide address, master address, package type, data type, data size low byte first,
		// 4-byte header CRC, then the data and its 4-byte CRC when present. With 3-byte data: 14 +
		// 3 + 4 = 21 bytes.
		if (wideAdress == null)
			return null;

		if (wideAdress.length == 0)
			return null;

		if (masterAdress == null)
			return null;

		if (masterAdress.length == 0)
			return null;
		//Суммарная длина адресов
		int size = wideAdress.length + masterAdress.length;
		//Размер заголовка с CRC
		int sizeHeader = Dibus.StructurePackage.LENGHT_HEADER_CRC;

		// The fixed 14-byte header and the 10 bytes under its CRC hold only when the two addresses
		// total six bytes.
		int sizeData   = 0;

		if ( (dataArray != null) && (dataArray.length != 0) ) {
			//Размер данных с CRC
			sizeData = dataArray.length + 4;
		}
		//инициирование пакета данными и контейнером
		byte[] result = new byte[sizeHeader + sizeData];
		//инициирование на копии
		System.arraycopy(wideAdress, 0, result, 0, wideAdress.length);
		//инициирование на копии оставшейся части адреса
		System.arraycopy(masterAdress, 0, result, wideAdress.length, size - wideAdress.length);
		//Тип пакета по маске
		// 11111111
		result[size] = (byte)(packageType & 0xFF);
		//Тип данных по маске
		// 11111111
		result[size + 1] = (byte)(packageDataType & 0xFF);
		//Размер данных, младший и старший байты
		result[size + 2] = (byte)(packageDataSize & 0xFF);
		// The size is stored low byte first; 300 gives 0x2C, 0x01.
		result[size + 3] = (byte)((packageDataSize >> 8) & 0xFF);
		//CRC заголовка
		byte[] buffer = toCrcList(calculateCRC(result, Dibus.StructurePackage.LENGHT_HEADER));
		//Запись CRC заголовка
		System.arraycopy(buffer,0,result,(size + 4),4);

		// The data CRC covers only the data bytes, not the header.
		if (dataArray != null && (dataArray.length != 0)){
			//инициирование на копии очередной порции данных
			System.arraycopy(dataArray, 0, result, sizeHeader, dataArray.length);
			//CRC данных
			byte bufferData[] = toCrcList(calculateCRC(dataArray, dataArray.length));
			//Запись CRC данных
			System.arraycopy(bufferData,0,result,sizeHeader + dataArray.length,4);
		}
		return result;
	}

	/**
	 * Подсчет контрольной суммы
	 * @param array
	 * @param size
	 * @return
	 */
	public static final long calculateCRC(byte[] array, int size) {

		if (array == null)
			return 0;

		if (array.length == 0)
			return 0;
		// Определение размера контейнера для хранения
		int[] buffer = new int[size];
		//Заполнение контейнера
		for(int iTer = 0; iTer < size; iTer++){
			// size must not exceed array.length.
			buffer[iTer] = (array[iTer] & 0xFF);
		}

		long crc = 0;
		//При нечетном размере первый байт берется отдельно
		int i = size & 1;
		// With an odd size the first byte seeds the sum and the pairs start at index 1.
		if (i != 0) {
			crc = buffer[0];
		}
		//Старший и младший байты слова
		int bufHi, bufLo;
		//Цикл перебора по словам
		for (; i < size; i += 2) {
			bufHi = buffer[i];
			bufLo = buffer[i + 1];
			//циклический сдвиг на 5 бит
			crc = ((crc << 5) + (crc >> 27)) & 0xFFFFFFFFL;
			// Each step rotates the 32-bit sum left by 5 and XORs in two bytes read high byte
			// first: {1, 2} gives 0x0102; {1, 2, 3} gives 1, rotated to 32, then 32 ^ 0x0203 =
			// 0x223.
			crc ^= (bufHi << 8) + bufLo;
		}
		//Стираем значение
		buffer = null;
		return crc;
	}

	/**
	 * Есть ли в пакете такой адрес
	 * @param answer
	 * @param wide
	 * @return
	 */
	public static boolean isAdress(byte[] answer, byte[] wide) {
		// True only for equal length and content; two nulls also compare equal.
		return Arrays.equals(answer, wide);
	}

	/**
	 * Проверка CRC
	 * @param array
	 * @param start
	 * @param stop
	 * @return
	 */
	public static final boolean isCRC(byte[] array, int start, int stop) {
		if (array == null)
			return false;

		if (array.length == 0)
			return false;

		int size;
  
		if ((stop - start) < 0)
			size = 0;
		else
			size = stop - start;

		byte[]  buffer         = new byte[size];
		byte[]  bufferCRC      = new byte[4];

		// Bytes start..stop-1 are checked against the 4 CRC bytes stored at stop, so the array
		// must hold at least stop + 4 bytes.
		System.arraycopy(array,start,buffer,0,(stop - start));
		System.arraycopy(array,stop,bufferCRC,0,4);

		byte[] crc = toCrcList(calculateCRC(buffer, buffer.length));

		return Arrays.equals(crc, bufferCRC);
	}

	/**
	 * Разложение CRC на 4 байта, начиная с младшего
	 * <br> Item_1 + Item_2 + Item_3 + Item_4
	 * <br>      8 + 8 + 8 + 8 бит
	 * @param num значение CRC
	 * @return массив из 4-х байт
	 */
	public static final byte[] toCrcList(long num){
		//размер crc - 4 байта
		byte[] buffer = new byte[4];

		// Low byte first over 32 bits; 0x223 gives {0x23, 0x02, 0, 0}.
		for (int i = 0; i < 4; i++) {
			//Младший байт
			buffer[i] = (byte) (num & 0xFF);
			//Сдвиг к следующему байту
			num >>= 8;
		}
		return buffer;
	}

}
