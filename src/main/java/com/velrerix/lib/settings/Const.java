package com.velrerix.lib.settings;

import com.velrerix.lib.settings.items.MeasurementSettings;
import com.velrerix.lib.tools.converters.TypePerfomanceAlgorithm;

/**
 * Fixed default values. Types from com.velrerix.lib.types.Const are written fully qualified because
 * the simple name Const here refers to this class itself.
 */
public class Const {
	/** находится ли группа в состоянии СТОП */
	public static final boolean STATUS = true;
	/** интерфейс цикла сбора (обычно последовательный порт) */
	public static final com.velrerix.lib.types.Const.Interface EXCHANGE_INTERFACE = com.velrerix.lib.types.Const.Interface.SERIAL_PORT;
	// параметры для последовательного порта
	/** максимальное количество ошибок обмена по интерфейсу */
	public static final int EXCHANGE_MAX_ERROR = 3;
	/** время цикла сбора */
	public static final int EXCHANGE_SHORT_TIME = 6;
	/** максимально допустимое время ожидания ответа */
	public static final int EXCHANGE_TIME_ANSWER = 300;
	/** резерв */
	public static final int EXCHANGE_RESERVE = 0;
	/** название порта цикла сбора (обычно последовательный порт) */
	public static final String EXCHANGE_ARG_A = "COM1";
	/** скорость цикла */
	public static final int EXCHANGE_ARG_B = 9600;
	
	/** время между циклами сбора */
	public static final int EXCHANGE_FULL_TIME = 6;
	
	/** не пропускать циклы опроса */
	public static final boolean EXCHANGE_FREEZE = false;
	/** идентификатор цикла опроса */
	public static final int EXCHANGE_ID = 0;
	/** название цикла опроса */
	public static final String EXCHANGE_NAME = "Com1";
	
	/** признак необходимости апроса */
	public static final boolean EXCHANGE_UP_STATUS = false;
	/** название порта цикла сбора на который будут приходить данные*/
	public static final String EXCHANGE_UP_ARG_A = "COM2";
	/** скорость цикла */
	public static final int EXCHANGE_UP_ARG_B = 9600;
	/** идентификатор цикла опроса для апроса */
	public static final int EXCHANGE_UP_ID = 0;
	/** название цикла опроса для апроса */
	public static final String EXCHANGE_UP_NAME = "Com2";

	
	/** идентификатор группы, в которую входит устройство */
	public static final int GROUP_ID = 0;
	/** позиция в группе */
	public static final int GROUP_POSITION = -1;
	/** имя группы */
	public static final String GROUP_NAME = "";
	/** описание группы */
	public static final String GROUP_DESCRIPTION = "";
	
	public static final com.velrerix.lib.types.Const.AcquisitionCycle DEVICE_STATUS = com.velrerix.lib.types.Const.AcquisitionCycle.ON;
	
	/** настройки измерения */
	public static final MeasurementSettings DEVICE_MEASUREMENT = new MeasurementSettings();
	static {
		// Runs once at class load. The field is final, but the MeasurementSettings object is not,
		// so setters called on it elsewhere change this default for every reader.
		DEVICE_MEASUREMENT.setIndex(com.velrerix.lib.types.Const.PollSettings.DEFAULT);
		DEVICE_MEASUREMENT.setTime(true);
		DEVICE_MEASUREMENT.setUncertainty(true);
	}
	
	/** addres A */
	public static final int DEVICE_ADDR_A = 254;
	/** addres B */
	public static final int DEVICE_ADDR_B = 254;
	/** addres C */
	public static final int DEVICE_ADDR_C = 254;
	
	/** название устройства */
	public static final String DEVICE_NAME = "";
	
	/**
	 * SettingsApplication does not read this or MEASUREMENT_ACCURACY. Its own defaults
	 * (engineering display on, accuracy 3) only happen to match, so changing one does not change
	 * the other.
	 */
	public static final TypePerfomanceAlgorithm MEASUREMENT_FORMAT = TypePerfomanceAlgorithm.ENGINEERING;
	public static final int MEASUREMENT_ACCURACY = 3;
}
