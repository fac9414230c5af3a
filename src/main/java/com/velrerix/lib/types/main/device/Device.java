/*
 * Keeps the state of one device: its settings, the parameter table filled from device answers, its
 * read and connection flags, and its observer lists. The measurement getters read each algorithm
 * as a block of five consecutive parameter keys starting at its Himera index, format it through
 * FabricPerfomance, and return null unless acquisition is ON and the read flag is STOP.
 * addParameters feeds an aperture check that compares the current algorithm's value with per-key
 * baselines and notifies observers when the change exceeds a percentage. The flag setters notify
 * observers only on a real change.
 */
package com.velrerix.lib.types.main.device;

import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.MeasurementSettings;
import com.velrerix.lib.settings.items.listeners.ListenerChangesDevice;
import com.velrerix.lib.swop.exceptions.ExchangeNotFoundException;
import com.velrerix.lib.tools.converters.FabricPerfomance;
import com.velrerix.lib.tools.converters.MeasuringConverter;
import com.velrerix.lib.tools.converters.MeasuringData;
import com.velrerix.lib.tools.converters.TypePerfomanceAlgorithm;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.main.device.observer.DeviceObservable;
import com.velrerix.lib.types.main.device.observer.DeviceObserver;
import com.velrerix.lib.types.main.device.observer.DeviceTaskObservable;
import com.velrerix.lib.types.main.device.observer.DeviceTaskObserver;
import com.velrerix.lib.types.main.device.parameters.Measurements;
import com.velrerix.lib.types.main.device.parameters.Parameter;
import com.velrerix.lib.types.main.device.parameters.Parameters;
import com.velrerix.lib.types.main.device.parameters.SystemDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * класс описывает всю информацию о приборе
 */

public class Device implements IDevice, Comparable<Device>, DeviceObservable, DeviceTaskObservable {

	/**
	 * Copy-on-write lists let the notification loops iterate over a snapshot, so an observer may
	 * add or remove observers during a callback without breaking the loop.
	 */
	private List<DeviceObserver> observers = new CopyOnWriteArrayList<>();
	private List<DeviceTaskObserver> taskObservers = new CopyOnWriteArrayList<>();

	/*
	 * основные параметры прибора
	 */
	private DeviceSettings settings;

	/**
	 * Settings created lazily here are not registered with listenerChangesDevice; only setSettings
	 * registers it, and setSettings needs a non-null argument.
	 */
	public DeviceSettings getSettings() {
		if (settings == null)
			settings = new DeviceSettings();
		return this.settings;
	}

	public void setSettings(DeviceSettings settings) {
		this.settings = settings;
		this.settings.addListener(listenerChangesDevice);
	}

	/**
	 * параметры прибора
	 * заполняются при чтении или при получении информации об обновлении данных
	 */
	private Parameters parameters = new Parameters();

	@Override
	public Parameters getParameters() {
		return this.parameters;
	}

	@Override
	public String getParameter(int key) {
		return getParameters().get(key).getParameter();
	}

	@Override
	public Parameter getParameterObj(int key) {
		return getParameters().get(key);
	}

	@Override
	public void addParameters(int key, int type, String value) {
		// The new value is stored before the aperture check, so a baseline refresh it triggers
		// takes the new value.
		getParameters().put(key, type, value);
		checkApertureParameters(key, type, value);
	}

	@Override
	public void addParameter(int key, Parameter param) {
		getParameters().put(key, param);
	}

	@Override
	public int getParameterType(int key) {
		return getParameters().getType(key);
	}

	@Override
	public void clearParameters() {
		getParameters().clear();
	}

	/**
	 * получения текущего измерения. Измерение выполняется в зависимости от текущего алгоритма
	 * 
	 * @param settings - настройки вывода измерения
	 * @return измерение
	 */
	public MeasuringData getDefaultMeasuring(MeasurementSettings settings) {
		// Unlike getMeasuringByHimeraIndex, an unparsable current-algorithm or algorithm-count
		// string yields null here instead of an exception, and a device reporting zero algorithms
		// also yields null.
		if (getSettings().getStatus() != Const.AcquisitionCycle.ON)
			return null;
		if (getFlagRead() != Const.StatusReadDevice.STOP)
			return null;
		int noCurAlg = 0;
		int numOfAlgs = 0;
		try {
			// no_cur_alg holds the Himera index of the current algorithm itself, not its ordinal,
			// so it is passed on unchanged.
			noCurAlg = Integer.parseInt(getParameter(Dibus.HimeraIndexes.no_cur_alg));
			numOfAlgs = Integer.parseInt(getParameter(Dibus.HimeraIndexes.num_of_algs));
		} catch (NumberFormatException ex) {
			return null;
		}
		if (numOfAlgs == 0)
			return null;
		return getMeasuringByHimeraIndex(noCurAlg, settings);
	}

	/**
	 * получения указанного измерения. Измерение выполняется в зависимости от текущего алгоритма
	 * 
	 * @param id - номер алгоритма
	 * @param settings - настройки вывода измерения
	 * @return измерение
	 */
	public MeasuringData getMeasuringById(int id, MeasurementSettings settings) {
		// Maps an algorithm ordinal to the first key of its five-key block, masked to the low
		// eight bits: id 0 gives 32 and id 2 gives 42.
		int index = 32 + 5 * id & 0xff;
		return getMeasuringByHimeraIndex(index, settings);
	}

	/**
	 * возвращает искомое измерение 
	 * @param index - индекс Химера алгоритма
	 * @param settings - настройки вывода измерения
	 * @return  измерение
	 */
	public MeasuringData getMeasuringByHimeraIndex(int index, MeasurementSettings settings) {
		if (getSettings().getStatus() != Const.AcquisitionCycle.ON)
			return null;
		if (getFlagRead() != Const.StatusReadDevice.STOP)
			return null;
		// An empty string leaves curAlg at 0; any other non-numeric string throws
		// NumberFormatException.
		String noCurAlg = getParameter(Dibus.HimeraIndexes.no_cur_alg);
		int curAlg = 0;
		if (noCurAlg.isEmpty() == false)
			curAlg = Integer.parseInt(noCurAlg);
		MeasuringData source = new MeasuringData(settings.getAccuracy());
		if (index == curAlg) {
			source.setDefault(true);
		} else {
			source.setDefault(false);
		}
		// Block layout from the base index: +0 is the name, +1 the unit, +2 the value and its
		// timestamp, +3 the time, +4 the uncertainty. The id reverses the mapping of
		// getMeasuringById, so index 42 gives id 2.
		source.setId((index - 32) / 5);
		source.setName(getParameter(index));
		source.setTimeStamp(getParameterObj(index + 2).getTime());
		source.setValue(getParameter(index + 2));
		if (settings.isTime())
			source.setTime(getParameter(index + 3));
		if (settings.isUncertainty())
			source.setUncertainty(getParameter(index + 4));
		source.setUnit(getParameter(index + 1));
		TypePerfomanceAlgorithm algorithm = settings.getFormat();
		MeasuringConverter result = FabricPerfomance.getConverter(algorithm, source);
		return result.getFormatedData();
	}

	
	/**
	 * возвращает все измерения с указанием формата их отображения и их точности
	 * @param settings - настройки вывода измерений
	 * @return список измерений
	 */
	public List<MeasuringData> getMeasurings(MeasurementSettings settings) {
		List<MeasuringData> data = new ArrayList<>();
		if (getSettings().getStatus() != Const.AcquisitionCycle.ON)
			return null;
		if (getFlagRead() != Const.StatusReadDevice.STOP)
			return null;
		String numOfAlgs = getParameter(Dibus.HimeraIndexes.num_of_algs);
		int algs = 0;
		if (numOfAlgs.isEmpty() == false)
			algs = Integer.parseInt(numOfAlgs);
		
		for (int iTer = 0; iTer < algs; iTer ++) {
			// For each algorithm, a configured measurement with the same Himera index overrides
			// the caller's settings; if several entries match, the last one wins.
			int index = 32 + 5 * iTer  & 0xff;
			//проверка - существует ли в измерений приборов с таким индексом
			MeasurementSettings currentSettings = null;
			for (MeasurementSettings item :  getSettings().getMeasurements()) {
				if (item.getIndex() == index) 
					currentSettings = item;
			}
			if (currentSettings == null)
				data.add(getMeasuringById(iTer, settings));
			else {
				// Only index, format and accuracy are copied from the configured entry; the time
				// and uncertainty flags come from a fresh MeasurementSettings, not from the
				// caller's settings.
				MeasurementSettings st = new MeasurementSettings();
				st.setIndex(currentSettings.getIndex());
				st.setFormat(currentSettings.getFormat());
				st.setAccuracy(currentSettings.getAccuracy());
				data.add(getMeasuringById(iTer, st));
			}
					
		}
		return data;
	}
	
	/**
	 * вернуть измерения из текущих настроек устройства
	 * @return список измерений
	 */
	public List<MeasuringData> getSelectedMeasurings() {
		List<MeasuringData> data =  new ArrayList<MeasuringData>();
		if (getSettings().getStatus() != Const.AcquisitionCycle.ON)
			return null;
		if (getFlagRead() != Const.StatusReadDevice.STOP)
			return null;	
		//особый случай - все измерения
		if (getSettings().getMeasurements().size() == 1){
			MeasurementSettings item = getSettings().getMeasurements().get(0);
			if (item.getIndex() == Const.PollSettings.ALL) 
				return getMeasurings(item);
			else if (item.getIndex() == Const.PollSettings.DEFAULT) {
				 // getDefaultMeasuring can return null, which is added to the list as it is.
				 data.add(getDefaultMeasuring(item));
				return data;
			}
		}
		for (MeasurementSettings item : getSettings().getMeasurements()) {
			data.add(getMeasuringByHimeraIndex(item.getIndex(), item));
		}
		return data;
	}

	/**
	 * список поддерживаемых показаний объекта
	 */
	private Measurements mesuredIndex = new Measurements();

	@Override
	public Measurements getMesuredIndex() {
		return this.mesuredIndex;
	}

	/**
	 * системная информация
	 */
	private SystemDevice system = new SystemDevice();

	@Override
	public SystemDevice getSystem() {
		return this.system;
	}

	/*
	 * 
	 * ФЛАГИ СОСТОЯНИЯ ПРИБОРА
	 * 
	 */
	private boolean fSendInform = true;

	@Override
	public boolean isSendInform() {
		return this.fSendInform;
	}

	@Override
	public void setSendInform(boolean val) {
		this.fSendInform = val;
	}

	public int global = 0;

	@Override
	public int getGlobalStatus() {
		return this.global;
	}

	@Override
	public void setGlobalStatus(int value) {
		this.global = value;
	}

	/*
	 * 
	 * ФЛАГИ ПОДКЛЮЧЕНИЯ УЗЛА И СОСТОЯНИЕ ЧТЕНИЯ
	 * 
	 */

	private boolean fPing = false;

	@Override
	public boolean isPing() {
		return this.fPing;
	}

	@Override
	public void setPing(boolean ping) {
		this.fPing = ping;
	}

	/**
	 * Starts at START; the measurement getters and the aperture check work only once it reaches
	 * STOP.
	 */
	private Const.StatusReadDevice fRead = Const.StatusReadDevice.START;

	@Override
	public Const.StatusReadDevice getFlagRead() {
		return this.fRead;
	}

	@Override
	public void setFlagRead(Const.StatusReadDevice value) {
		// Observers are notified before the field changes, so getFlagRead inside a callback still
		// returns the old value; setting the same value sends nothing.
		if (fRead != value)
			notifyObserversStatusReadChanged(value);
		this.fRead = value;
	}

	/**
	 * Changed only through setReRead; restart and error leave it as it is.
	 */
	private boolean fReRead = false;

	public boolean isReRead() {
		return fReRead;
	}

	public void setReRead(boolean read) {
		fReRead = read;
	}

	@Override
	public void restart() {
		// Returns the device to the start of reading: not pinged, read flag START with its
		// notification, informing enabled, measured values marked for re-reading, and then
		// observers told to re-read.
		setPing(false);
		setFlagRead(Const.StatusReadDevice.START);
		setSendInform(true);
		/*
		 * для переопрашиваемых значений устанавливаем признак переопроса
		 */
		getMesuredIndex().readMeasuringInformValueOn();
		notifyObserversReRead();
	}

	@Override
	public void error(boolean freeze) throws ExchangeNotFoundException {
		setFlagRead(Const.StatusReadDevice.ERROR);
		setPing(false);
		// With freeze, the stored parameters survive the error; otherwise they are cleared and the
		// measured values are marked for reading again.
		if (freeze == false) {
			clearParameters();
			getMesuredIndex().readMeasuringInformValueOn();
		}
	}

	private Const.StatusConnection status = Const.StatusConnection.NO_CONNECTED;

	public Const.StatusConnection getStatusConnect() {
		return this.status;
	}

	public void setStatusConnect(Const.StatusConnection status) {
		// Same order as setFlagRead: observers hear of a change before the new status is stored.
		if (this.status != status)
			notifyObserversStatusConnectChanged(status);
		this.status = status;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("[settings = ");
		str.append(this.settings);
		str.append(System.getProperty("line.separator"));
		str.append("Measurements ");
		str.append(getMesuredIndex());
		str.append("Parameters ");
		str.append(getParameters());
		str.append(']');
		str.append(System.getProperty("line.separator"));
		return str.toString();
	}

	/**
	 * Проверяет текущий прибор на эквивалентность заданному. Проверка происходит по
	 * адресу или имени прибора
	 * 
	 * @param device - объект для сравнения
	 * @return true, если эквивалентны
	 */
	public boolean equals(Device device) {
		// Devices match when their address arrays are equal element by element or, failing that,
		// when their names are equal. This overload takes a Device, so it is chosen at compile
		// time and is separate from Object.equals.
		if (device == null)
			return false;
		if (device instanceof Device == false)
			return false;
		// проверка на стандартное совпадение (адреса)
		if (Arrays.equals(this.getSettings().getAddress(), device.getSettings().getAddress()))
			return true;
		if (this.getSettings().getName().equals(device.getSettings().getName()))
			return true;
		return false;
	}
	
	@Override
	public int compareTo(Device o) {
		// Orders devices by settings id, ascending.
		if (o.getSettings().getId() > settings.getId())
			return -1;
		else if (o.getSettings().getId() < settings.getId())
			return 1;
		else
			return 0;
	}
	
	/**
	 * возможно идет изменение параметров прибора 
	 * проверяем на изменение любых флукданных для чего сохраняем их в мапе listener
	 */
	private void checkApertureParameters(int key, int type, String value) {
		// Aperture checking is off when both limits are zero, and it runs only while reading is
		// stopped and acquisition is neither OFF nor OFF_DEVICE.
		if (getSettings().getApertureHigher() == 0 && getSettings().getApertureLower() == 0)
			return ;
		if (getFlagRead() != Const.StatusReadDevice.STOP)
			return ;
		else if (getSettings().getStatus() == Const.AcquisitionCycle.OFF)
			return ;
		else if (getSettings().getStatus() == Const.AcquisitionCycle.OFF_DEVICE)
			return ;
		String noCurAlg = getParameters().get(Dibus.HimeraIndexes.no_cur_alg).getParameter();
		if (noCurAlg == null)
			return ;
		else if (noCurAlg.isEmpty()) 
			return ;
		int no = Integer.parseInt(noCurAlg);
		// Only the value key of the current algorithm, its Himera index plus 2, is checked: with
		// no_cur_alg 42, only key 44 reaches the loop.
		if ((no + 2) != key) //не текущий алгоритм - не проверяем
			return ;
		// Each listener key has its own baseline. A null baseline, stored when getValue had no
		// value, is skipped, and a key that fires gets its baseline reset to the value just
		// stored.
		for (Map.Entry<String, Float> entry : previousValues.entrySet()) {
			String keyListener = entry.getKey();
			Float oldValue = entry.getValue();
			if (oldValue == null)
				continue;
			if (checkAperture(key, type, oldValue, value)) {
				notifyObserversApertureChanged(keyListener);
				refreshPreviousValue(keyListener);
			}
		}
	}
	
	/**
	 * проверяет, вышло ли новое значение за апертуру (в процентах) относительно старого
	 */
	private boolean checkAperture(int key, int type, Float oldValue, String value) {
		// The percentage is taken of the old value: old 100 and new 95 with apertureHigher 4 give
		// a threshold of 4 and a difference of 5, so it fires. A drop is measured against
		// apertureHigher, and a rise or an equal value against apertureLower. A zero limit turns
		// that direction off, and a non-numeric new value never fires.
		try {
			float newValue = Float.parseFloat(value);
			float onePercent = oldValue / 100;
			float difference = Math.abs(oldValue - newValue);
			if (oldValue > newValue)  {
				if (getSettings().getApertureHigher() == 0)
					return false;
				if (difference > (onePercent * getSettings().getApertureHigher()))
					return true;
				else 
					return false;
			}
			else {
				if (getSettings().getApertureLower() == 0)
					return false;
				if (difference > (onePercent * getSettings().getApertureLower()))
					return true;
				else 
					return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	private Float getValue() {
		// Reads the current algorithm's value as a Float. It returns null when reading is not
		// stopped, when acquisition is OFF or OFF_DEVICE, or when the current-algorithm or value
		// string is null or empty, and also when the value is non-numeric.
		if (getFlagRead() != Const.StatusReadDevice.STOP)
			return null;
		else if (getSettings().getStatus() == Const.AcquisitionCycle.OFF)
			return null;
		else if (getSettings().getStatus() == Const.AcquisitionCycle.OFF_DEVICE)
			return null;
		String noCurAlg = getParameters().get(Dibus.HimeraIndexes.no_cur_alg).getParameter();
		if (noCurAlg == null)
			return null;
		else if (noCurAlg.isEmpty()) 
			return null;
		int no = Integer.parseInt(noCurAlg);
		String strValue = getParameters().get(no + 2).getParameter();
		if (strValue == null)
			return null;
		else if (strValue.isEmpty()) 
			return null;
		try {
			Float value = Float.parseFloat(strValue);
			return value;
		}catch (NumberFormatException e) {
			return null;
		}
	}
	
	/*
	 * Обработчик изменения настроек 
	 */
	private ListenerChangesDevice listenerChangesDevice = new ListenerChangesDevice() {
		
		@Override
		public void changedStatus() {
			// Leaving the ON state turns fSendInform back on, the same flag that restart sets.
			if (Device.this.getSettings().getStatus() != Const.AcquisitionCycle.ON)
				fSendInform = true;
		}
		
		@Override
		public void changedName() {
			
		}
	};

	
	/*
	 * проверка на возможность изменения апертуры 
	 */
	private HashMap<String, Float> previousValues = new HashMap<>();

	/**
	 * previousValues maps listener keys to the baselines used by the aperture check;
	 * refreshPreviousValue and setKeyListener both store the current value from getValue, which
	 * may be null.
	 */
	public void refreshPreviousValue (String key) {
		previousValues.put(key, getValue());
	}
	
	public void setKeyListener(String key) {
		previousValues.put(key, getValue());
	}
	
	public void clearKeyListener() {
		previousValues.clear();
	}
	
	public void removeKeyListener(String key) {
		previousValues.remove(key);
	}
	
	@Override
	public void notifyObserversReRead() {
		// Each notify method calls the matching callback on every observer that was registered
		// when the loop started.
		for (DeviceObserver o : observers) {
			o.reRead(this);
		}
	}

	@Override
	public void addObserver(DeviceObserver o) {
		observers.add(o);
	}

	@Override
	public void removeObserver(DeviceObserver o) {
		observers.remove(o);
	}

	@Override
	public void notifyObserversStatusReadChanged(Const.StatusReadDevice value) {
		for (DeviceObserver o : observers) {
			o.onStatusReadChanged(this, value);
		}
	}

	@Override
	public void notifyObserversStatusConnectChanged(Const.StatusConnection value) {
		for (DeviceObserver o : observers) {
			o.onStatusConnectChanged(this, value);
		}
	}

	@Override
	public void notifyObserversApertureChanged(String key) {
		for (DeviceObserver o : observers) {
			o.onApertureChanged(key, this);
		}
	}

	@Override
	public void synchronizeTime( Calendar date) {
		for (DeviceTaskObserver o : taskObservers) {
			o.synchronizeTime(this, date);
		}
	}

	@Override
	public void addTaskObserver(DeviceTaskObserver o) {
		this.taskObservers.add(o);
	}

	@Override
	public void removeTaskObserver(DeviceTaskObserver o) {
		this.taskObservers.remove(o);
	}

}
