package com.velrerix.lib.types.dibus.data;

/**
 * Карманный справочник устройства подключаемого к хабу DIBUS
 * 
 */
public class Dibus {

	/**
	 * Индефикаторы командных типов данных обмена с DIBUS-устройством
	 */
	public static final class DataTypes {
		/**
		 * Every BY_ID code is odd, and each BY_NAME code is its BY_ID code plus one.
		 */
		public static final int BYTE_BY_NAME = 2;
		public static final int BYTE_BY_ID = 1;
		public static final int STRING_ONE_BYTE_BY_NAME = 4;
		public static final int STRING_ONE_BYTE_BY_ID = 3;
		public static final int WORD_BY_NAME = 6;
		public static final int WORD_BY_ID = 5;
		public static final int SIGNED_INT_ONE_BYTE_BY_NAME = 8;
		public static final int SIGNED_INT_ONE_BYTE_BY_ID = 7;
		public static final int SIGNED_INT_TWO_BYTE_BY_NAME = 10;
		public static final int SIGNED_INT_TWO_BYTE_BY_ID = 9;
		public static final int DWORD_BY_NAME = 12;
		public static final int DWORD_BY_ID = 11;
		public static final int LSINGLE_BY_NAME = 14;
		public static final int LSINGLE_BY_ID = 13;
		public static final int SSINGLE_BY_NAME = 16;
		public static final int SSINGLE_BY_ID = 15;
		public static final int ARRAY_BY_NAME = 18;
		public static final int ARRAY_BY_ID = 17;
		public static final int FRAGMENT_OF_ARRAY_BY_NAME = 20;
		public static final int FRAGMENT_OF_ARRAY_BY_ID = 19;
		public static final int ASCII_SIGNED_INT_BY_NAME = 22;
		public static final int ASCII_SIGNED_INT_BY_ID = 21;
		public static final int ASCII_ENGENEER_BY_NAME = 24;
		public static final int ASCII_ENGENEER_BY_ID = 23;
		public static final int SINGLE_BY_NAME = 26;
		public static final int SINGLE_BY_ID = 25;
		public static final int M_SINGLE_BY_NAME = 28;
		public static final int M_SINGLE_BY_ID = 27;
		public static final int UNICODE_STRING_BY_NAME = 30;
		public static final int UNICODE_STRING_BY_ID = 29;
		public static final int LONG_DATE_TIME_BY_NAME = 32;
		public static final int LONG_DATE_TIME_BY_ID = 31;
		public static final int DIBUS_ADDR_BY_NAME = 34;
		public static final int DIBUS_ADDR_BY_ID = 33;
		public static final int USER_TYPE_BY_NAME = 126;
		public static final int USER_TYPE_BY_ID = 125;
		/**
		 * PARAMETRIC_REQUEST (128) stands outside the ID/name pairing.
		 */
		public static final int PARAMETRIC_REQUEST = 128;
	}

	/**
	 * Коды ошибок обмена с прибором<br>
	 * Названия ошибок
	 */
	public static final class Errors {
		public static final int OPERATION_SUCCESS = 0;
		public static final int UNSUPORTED_COMMAND = 1;
		public static final int UNSUPORTED_FORMAT = 2;
		public static final int UNCORRECT_PACK_STRUC = 3;
		public static final int UNDEFINED_VAR = 4;
		public static final int DEVICE_BUSY = 5;
		public static final int DEVICE_OVERLAPPED = 6;
		public static final int UNCORRECT_CRC = 7;
		public static final int UNCORRECT_REDIRECT = 10;
		public static final int UNKNOWN_ERROR = 255;
	}

	/**
	 * Коды для TYPE DATA пакета DIBUS - протокола<br>
	 * Тип пакета для канального уровня
	 */
	public static final class PackageTypes {
		/** Регистрация модуля в сети */
		public static final int REQUEST_REGISTER_FOR_SLAVE = 0x00;
		/** Прием-передача для ведомого устройства */
		public static final int SUBMIT_RECEIVE_FROM_SLAVE = 0x01;
		/** Подтверждение регистрации */
		public static final int SUBMIT_REGISTER_FROM_SLAVE = 0x02;
		/** Пакет об ошибках */
		public static final int ERROR_FROM_SLAVE = 0x03;
		/** Ping */
		public static final int PING = 0x04;
		/** Модуль готов к передаче данных */
		public static final int READY_TRANSMIT_DATA_FROM_SLAVE = 0x05;
		/** Запрос данных */
		public static final int REQUEST_DATA_FROM_SLAVE = 0x06;
		/** Ответ с данными */
		public static final int ANSWER_DATA_FROM_SLAVE = 0x07;
		/** Данные для передачи */
		public static final int TRANSMIT_DATA_TO_SLAVE = 0x08;
		/** Переадресация пакета */
		public static final int REDIRECT = 0x09;
		/** Запрос готовности получить данные */
		public static final int REQUEST_READY_TRANSMIT_DATA_FROM_SLAVE = 0x0A;
		/** Разрегистрация модуля */
		public static final int UNREGISTER_SLAVE = 0x0B;
	}

	/**
	 * Коды для пакетов сетевого уровня DIBUS - протокола<br>
	 * Тип пакета для сетевого уровня
	 */
	public static final class HimeraIndexes {
		/** Имя алгоритма */
		public static final int alg_name = 0x00;
		/** Измеренные величины + единицы измерения */
		public static final int alg_measunits = 0x01;
		/** Измеренные величины */
		public static final int alg_measvals = 0x02;
		/** Время */
		public static final int alg_meastime = 0x03;
		/** Погрешность измерений */
		public static final int alg_measmist = 0x04;
		/** Технологические параметры */
		public static final int technological_parameter = 0x04;
		/** Все локали */
		public static final int all_locales = 0x07;
		/** Текущая локаль */
		public static final int curr_locale = 0x06;
		/** Время готовности к работе */
		public static final int ready_timeout = 0x0A;
		/** Название времени готовности к работе */
		public static final int ready_timeout_name = 0x0B;
		/** Текущее значение h или p */
		public static final int measured_val_cur_alg = 0x10;
		/** Единицы измерения текущего значение h или p */
		public static final int measured_un_cur_alg = 0x11;
		/** Погрешность измерений текущего алгоритма */
		public static final int mistake_measure_cur_alg = 0x14;
		/** Время измерения текущего алгоритма */
		public static final int time_measure_cur_alg = 0x13;
		/** Количество активных алгоритмов */
		public static final int num_of_algs = 0x16;
		/** Количество параметров */
		public static final int num_of_params = 0x17;
		/* Таблица состояний */
		public static final int r_status = 0x18;
		//Перезапуск измерений
		public static final int restart_meas = 0x19;
		/**
		 * The bdmg200 and bdmg300harkiv entries reuse values 0x00 to 0x05 already held by alg_*
		 * entries, and technological_parameter shares 0x04 with alg_measmist, so the value alone
		 * does not tell them apart.
		 */
		public static final int bdmg200_index_measured_val = 0x00;
		//Коэффициент пересчета загрубления от чувствительности канала
		public static final int bdmg200_index_recalc_coef_sens_ch = 0x01;
		//Коэффициент пересчета загрубления от загрубления канала
		public static final int bdmg200_index_recalc_coef_gross_ch = 0x02;
		public static final int bdmg200_index_threshreduct_or_net_addr = 0x03;
		public static final int bdmg200_index_bd_range = 0x05;
		public static final int bdmg300harkiv_index_measured_val	= 0x00;
		//Заряд батареи
		public static final int batt_char_lev = 0x1A;
		//Детектирующий блок
		public static final int detect_block_name = 0x1B;
		//Номер детектирующего блока
		public static final int detect_block_no = 0x1C;
		//Новый сетевой адрес
		public static final int net_addr = 0x1D;
		//Версия ПО Himera
		public static final int aplication_ver = 0x1E;
		//Время в приборе
		public static final int dev_date_time = 0x1F;

		//Название выбранного алгоритма для индикации
		public static final int alg_name_cur_alg = 0x12;
		//Название состояния прибора
		public static final int measured_status_val_cur_alg = 0x0F;
		//Максимальный номер параметра
		public static final int max_param_no = 0xF8;

		//Минимальный новый параметр
		public static final int min_param_no = 0x70;

		public static final int no_cur_alg = 0x15;

		public static final int date_check = 0x0C;
		/**
		 * set_cur_rec and get_cur_rec share 0xFE. Likewise 0xFD, 0xFB and 0xF8 each have two
		 * names, so such pairs cannot be separate case labels in one switch.
		 */
		public static final int set_cur_rec = 0xFE;
		public static final int get_cur_rec = 0xFE;
		public static final int date_lounch = 0x0D;

		public static final int sound_level = 0x0E;

		public static final int measured_instantaneous_val_cur_alg = 0x09;

		public static final int get_changed_params_indexes = 0x08;
		public static final int get_record_count = 0xFD;
		public static final int del_all_records = 0xFD;
		public static final int get_table_header = 0xFC;
		/**
		 * 0xFB is 251, the index DibusTools.building checks on WRITE to take the status bit
		 * position from the second data byte.
		 */
		public static final int set_curr_status_bit_no = 0xFB;
		public static final int get_curr_status_bit_name = 0xFB;
		public static final int status_bits_num = 0xFA;
		public static final int get_curr_status_bit_type = 0xF9;
		public static final int get_cur_rec_status = 0xF8;

		/**
		 * param_name and param_val repeat the values 0x00 and 0x01.
		 */
		public static final int param_name = 0x00;
		public static final int param_val = 0x01;
	}

	/**
	 * Позиции на параметрических индексах, куда можно писать
	 */
	public static final class ThresholdsIndexes {
		/**
		 * All three writable positions lie between min_param_no (0x70) and max_param_no (0xF8).
		 */
		public static final int THRESHREDUCT = 0x71;
		public static final int PRETHRESHREDUCT = 0x73;
		public static final int THRESHEXIDE = 0x75;
	}

	/**
	 * Parallel to STATIC_HIMERA_INDEXES: entry i is the data type for index i, so both arrays must
	 * keep the same length (12) and order. The trailing comments give each index in decimal.
	 */
	public static final int[] DATA_TYPE_STATIC_HIMERA_INDEXES = new int[]{
		(DataTypes.BYTE_BY_ID),                         //4
		(DataTypes.BYTE_BY_ID),                         //5
		(DataTypes.WORD_BY_ID),                         //6
		(DataTypes.BYTE_BY_ID),                         //7
		(DataTypes.LONG_DATE_TIME_BY_ID),               //12
		(DataTypes.LONG_DATE_TIME_BY_ID),               //13
		(DataTypes.BYTE_BY_ID),                         //14
		(DataTypes.BYTE_BY_ID),                         //26
		(DataTypes.UNICODE_STRING_BY_ID),               //27
		(DataTypes.BYTE_BY_ID),                         //28
		(DataTypes.UNICODE_STRING_BY_ID),               //30
		(DataTypes.LONG_DATE_TIME_BY_ID)};              //31;

	public static final byte[] STATIC_HIMERA_INDEXES = new byte[]{
		(byte) 0x04,                                     //LOGIC_ALARM:
		(byte) 0x05,                                     //LOGIC_ZNAK:
		(byte) 0x06,                                     //VAL_ANALOG:
		(byte) 0x07,                                     //EXIDE_DEVICE_NAME:
		(byte) 0x0C,                                     //DATE_VER_EPROM:
		(byte) 0x0D,                                     //DATE_RESTART:
		(byte) 0x0E,                                     //LEVEL_CALL:
		(byte) 0x1A,                                     //BATT_CHAR_LEV:
		(byte) 0x1B,                                     //NET_NAME:
		(byte) 0x1C,                                     //NET_ALM:
		(byte) 0x1E,                                     //NAME_MODULE_HIMERA:
		(byte) 0x1F};                                    //CURRENT_DEVICE_TIME:

	/**
	 * Indexes that may be written; 0x1D (net_addr) is here but not in STATIC_HIMERA_INDEXES.
	 */
	public static final byte[] STATIC_HIMERA_INDEXES_REDACT = new byte[]{
		(byte) 0x1D,                                     //NET_WRITEADDR
		(byte) 0x04,                                     //LOGIC_ALARM:
		(byte) 0x06,                                     //VAL_ANALOG:
		(byte) 0x0E,                                     //LEVEL_CALL:
		(byte) 0x1F};                                    //CURRENT_DEVICE_TIME:

	/**
	 * Структура пакета
	 */
	public class StructurePackage {
		/**
		 * The offsets assume wide and master addresses total six bytes: pack type at 6, data type
		 * at 7, data size at 8 and 9, a 10-byte header whose CRC fills 10 to 13, and data from 14.
		 */
		public static final int LENGHT_HEADER = 10;
		public static final int LENGHT_HEADER_CRC = 14;
		public static final int LENGHT_DATA = 18;
		public static final int LENGHT_CRC = 4;
		public static final int POSITION_DATA_TYPE = 7;
		public static final int POSITION_HIMERA_INDEX = 14;
		public static final int POSITION_PACK_TYPE = 6;
	}

	/**
	 * Holds only constants and is never instantiated.
	 */
	private Dibus() {

	}

}
