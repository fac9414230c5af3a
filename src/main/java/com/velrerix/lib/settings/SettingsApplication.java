/*
 * Owns the settings tree and turns it into running objects. Device settings go both into
 * MainSettings and into the MeasuringDevices or ControlDevices registries, and exchange settings
 * feed InitSwop engines that do the polling. Add and edit calls change the settings first and
 * touch a registry only when that step returned OK. It also keeps a clock offset set by setDate
 * and applied by getDate; like the broadcast and instant-value flags, it is static and so common
 * to all instances.
 */
package com.velrerix.lib.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrerix.lib.settings.items.ControlDevicesSettings;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.DevicesSettings;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.settings.items.ExchangesSettings;
import com.velrerix.lib.settings.observer.SynchorizeTimeObservable;
import com.velrerix.lib.settings.observer.SynchorizeTimeObserver;
import com.velrerix.lib.swop.down.InitSwop;
import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.lib.swop.event.IListenerLog;
import com.velrerix.lib.swop.event.IListenerQueryUp;
import com.velrerix.lib.swop.up.InitSwopUp;
import com.velrerix.lib.types.dibus.ControlDevices;
import com.velrerix.lib.types.dibus.Devices;
import com.velrerix.lib.types.dibus.MeasuringDevices;
import com.velrerix.lib.types.main.device.Device;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class SettingsApplication implements SynchorizeTimeObservable, Cloneable {
	public static final String TAG = "Settings";
	public static final byte[] MASTER_ADRESS = new byte[] {0x01, 0x01, 0x01};
	private static final int DEFAULT_TIME_CONNETION_ETHERNET_D = 5000;
	private static final int TIME_RECONNECT = 10;
	
	private String appName = "";
	public SettingsApplication() {
		
	}
	public SettingsApplication(String name) {
		appName = name;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String app) {
		appName = app;
	}
	
	/**
	 * Returned by getInstance and null until assigned; initControlDeviceSwop reads settings
	 * through it rather than through this object.
	 */
	protected static SettingsApplication instance;
	public static synchronized SettingsApplication getInstance(){
		return instance;
	}
	
	private boolean modeFastReading = false;
	public boolean isModeFastReading() {
		return modeFastReading;
	}
	public void setModeFastReading(boolean modeFastReading) {
		this.modeFastReading = modeFastReading;
	}
	
	/**
	 * Static, so switching it through one instance changes it for every instance; the same holds
	 * for instantValue.
	 */
	private static boolean broadcastAddress = true;
	public void broadcastAddressOff() {
		broadcastAddress = false;
	}
	public void broadcastAddressOn() {
		broadcastAddress = true;
	}
	public boolean isBroadcastAddress() {
		return broadcastAddress;
	}
	
	private static boolean instantValue = false;
	public void setInstantValue(boolean value) {
		instantValue = value;
	}
	public boolean isInstantValue() {
		return instantValue;
	}
	
	private boolean displayEngineering = true;
	public void displayEngineeringOff() {
		displayEngineering = false;
	}
	public void displayEngineeringOn() {
		displayEngineering = true;
	}
	public boolean isDisplayEngineering() {
		return displayEngineering;
	}
	
	private int accuracy = 3;
	public int getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(int val) {
		accuracy = val;
	}
	
	private int timeoutConnectionEthernetD = DEFAULT_TIME_CONNETION_ETHERNET_D;
	public int getTimeoutConnectionEthernetD() {
		return timeoutConnectionEthernetD;
	}
	public void setTimeoutConnectionEthernetD(int val) {
		timeoutConnectionEthernetD = val;
	}
	
	/**
	 * The only field here annotated for Gson, so a Gson set to take exposed fields only leaves the
	 * flags, engines and app name out of the JSON.
	 */
	@SerializedName("Settings")
	@Expose
	private MainSettings settings = new MainSettings();
	
	/**
	 * Null until initSwop runs; addConnect, the listener adders, delAll, editConnect and reInit
	 * use it without a null check.
	 */
	private InitSwop swop;
	private InitSwopUp swopUp;
	private InitSwop controlDeviceSwop;
	
	public MainSettings getSettings() {
		return settings;
	}

	public void setSettings(MainSettings settings) {
		this.settings = settings;
	}

	/**
	 * Rejects a device whose name equals any exchange's name, then adds it to the saved list; only
	 * an OK result there adds it to the MeasuringDevices registry, so a refused device never
	 * reaches the registry.
	 */
	public Devices.StatusCheckDevice addDevice(DeviceSettings settings) {
		for(ExchangeSettings exchange : getSettings().getExchanges().get()) {
			if(exchange.getName().equals(settings.getName())) {
				return Devices.StatusCheckDevice.ALREADY_EXISTS;
			}
		}
		Devices.StatusCheckDevice result = getSettings().getDevices().addDevice(settings);
		if(result != Devices.StatusCheckDevice.OK) {
			return result;
		}
		MeasuringDevices.getInstance().add(settings);
		return Devices.StatusCheckDevice.OK;
	}
	
	/**
	 * Same name check as addDevice; a non-OK result from the saved list is returned as is and
	 * leaves the registry untouched.
	 */
	public Devices.StatusCheckDevice editDevice(DeviceSettings settings) {
		for(ExchangeSettings exchange : getSettings().getExchanges().get()) {
			if(exchange.getName().equals(settings.getName())) {
				return Devices.StatusCheckDevice.ALREADY_EXISTS;
			}
		}
		Devices.StatusCheckDevice result = getSettings().getDevices().editDevice(settings);
		if(result != Devices.StatusCheckDevice.OK) {
			return result;
		}
		MeasuringDevices.getInstance().edit(settings);
		return Devices.StatusCheckDevice.OK;
	}
	
	/**
	 * Removes the runtime devices first, then maps each Device to its own DeviceSettings and
	 * removes that batch from the saved list.
	 */
	public void removeDevice(List<Device> collection) {
		MeasuringDevices.getInstance().del(collection);
		DevicesSettings devicesSettings = getSettings().getDevices();
		List<DeviceSettings> collectionSettings = new ArrayList<DeviceSettings>();
		for(Device item : collection) {
			collectionSettings.add(item.getSettings());
		}
		devicesSettings.remove(collectionSettings);
	}
	
	/**
	 * Clearing first means a second call rebuilds the registry from settings instead of adding
	 * duplicates.
	 */
	public void initDevices() {
		MeasuringDevices.getInstance().get().clear();
		List<DeviceSettings> list = getSettings().getDevices().getDevice();
		for(DeviceSettings item : list) {
				MeasuringDevices.getInstance().add(item);
		}
	}
	
	/**
	 * Builds the polling engine over the current exchanges and the measuring-device registry, with
	 * a reconnect value of TIME_RECONNECT (10). The elapsed time is printed only when the root
	 * log4j logger is at debug level.
	 */
	public void initSwop() {
		long time = getDate().getTimeInMillis();
		ExchangesSettings e = getSettings().getExchanges();
		swop = new InitSwop(TIME_RECONNECT, e, MeasuringDevices.getInstance());
		swop.init(e);
		if(Logger.getRootLogger().isDebugEnabled()) {
			long pass = getDate().getTimeInMillis() - time;
			System.out.println("initSwop() time = " + pass + "ms");
		}
	}
	
	private InitSwop getSwop() {
		return swop;
	}
	
	public void addConnect(ExchangeSettings exchange) {
		getSwop().add(exchange);
	}
	
	public void addListenerLog(int id, IListenerLog listener) {
		getSwop().addListenerLog(id, listener);
	}
	
	public void addListenerArchive(int id, IListenerArchive listenerArchive) {
		getSwop().addListenerArchive(id, listenerArchive);
	}
	
	/**
	 * Unlike the other engine calls, this one may be called before initSwop.
	 */
	public void cleanAllListenerLog() {
		if(getSwop() == null) {
			return;
		}
		getSwop().cleanAllListenerLog();
	}
	
	public void delAll() {
		getSwop().delAll();
	}
	
	public void editConnect(int index) {
		ExchangeSettings exchange = getSettings().getExchanges().find(index);
		getSwop().editConnect(exchange);
	}
	
	public void reInit(ExchangesSettings exchanges) {
		getSwop().reInit(exchanges);
	}
	
	/**
	 * Creates the upward-query engine with its first listener; addListenerQueryUp and
	 * restartSwopUp need it, while destroySwopUp simply returns if it was never created.
	 */
	public void initSwopUp(IListenerQueryUp listener) {
		long time = getDate().getTimeInMillis();
		swopUp = new InitSwopUp(listener);
		if(Logger.getRootLogger().isDebugEnabled()) {
			long pass = getDate().getTimeInMillis() - time;
			System.out.println("initSwopUp() time = " + pass + "ms");
		}
	}
	
	public InitSwopUp getSwopUp() {
		return swopUp;
	}

	public void setSwopUp(InitSwopUp swopUp) {
		this.swopUp = swopUp;
	}

	public void addListenerQueryUp(IListenerQueryUp listener) {
		getSwopUp().addListenerQueryUp(listener);
	}
	
	public void restartSwopUp() {
		getSwopUp().restart();
	}
	
	public void destroySwopUp() {
		if(getSwopUp() == null) {
			return;
		}
		getSwopUp().destroy();
	}
	
	// control devices --------------------------------------------------------------------
	
	public void initControlDevices() {
		ControlDevices.getInstance().get().clear();
		List<DeviceSettings> list = getSettings().getControlDevicesSettings().getDevices().getDevice();
		for(DeviceSettings item : list) {
				ControlDevices.getInstance().add(item);
		}
	}
	
	/**
	 * Checks the name against the main exchanges, not the control-device exchanges, then keeps the
	 * same settings-first order as addDevice.
	 */
	public Devices.StatusCheckDevice addControlDevice(DeviceSettings settings) {
		for(ExchangeSettings exchange : getSettings().getExchanges().get()) {
			if(exchange.getName().equals(settings.getName())) {
				return Devices.StatusCheckDevice.ALREADY_EXISTS;
			}
		}
		Devices.StatusCheckDevice result = getSettings().getControlDevicesSettings().getDevices().addDevice(settings);
		if(result != Devices.StatusCheckDevice.OK) {
			return result;
		}
		ControlDevices.getInstance().add(settings);
		return Devices.StatusCheckDevice.OK;
	}
	
	public Devices.StatusCheckDevice editControlDevice(DeviceSettings settings) {
		for(ExchangeSettings exchange : getSettings().getExchanges().get()) {
			if(exchange.getName().equals(settings.getName())) {
				return Devices.StatusCheckDevice.ALREADY_EXISTS;
			}
		}
		Devices.StatusCheckDevice result = getSettings().getControlDevicesSettings().getDevices().editDevice(settings);
		if(result != Devices.StatusCheckDevice.OK) {
			return result;
		}
		ControlDevices.getInstance().edit(settings);
		return Devices.StatusCheckDevice.OK;
	}
	
	public void removeControlDevice(List<Device> collection) {
		ControlDevices.getInstance().del(collection);
		ControlDevicesSettings devicesSettings = getSettings().getControlDevicesSettings();
		List<DeviceSettings> collectionSettings = new ArrayList<DeviceSettings>();
		for(Device item : collection) {
			collectionSettings.add(item.getSettings());
		}
		devicesSettings.getDevices().remove(collectionSettings);
	}
	
	/**
	 * Needs the static instance to be set. The engine built here is separate from swop and polls
	 * the ControlDevices registry over the control-device exchanges.
	 */
	public void initControlDeviceSwop() {
		long time = getDate().getTimeInMillis();
		SettingsApplication sa = SettingsApplication.getInstance();
		MainSettings ms = sa.getSettings();
		ControlDevicesSettings cdns = ms.getControlDevicesSettings();
		ExchangesSettings e = cdns.getExchanges();
		controlDeviceSwop = new InitSwop(TIME_RECONNECT, e, ControlDevices.getInstance());
		controlDeviceSwop.init(e);
		if(Logger.getRootLogger().isDebugEnabled()) {
			long pass = getDate().getTimeInMillis() - time;
			System.out.println("initControlDeviceSwop() time = " + pass + "ms");
		}
	}
	
	public InitSwop getControlDeviceSwop() {
		return controlDeviceSwop;
	}
	
	/**
	 * Milliseconds between the synchronized time and the local clock; null means no
	 * synchronization, and getDate then returns the plain clock.
	 */
	private static Long delta = null;
	/**
	 * 
	 * @param date - время для синхронизации
	 */
	public synchronized static void setDate(Calendar date) {
		if(date != null) {
			if(Logger.getRootLogger().isDebugEnabled()) { 
				System.out.println("Time synchronization");
			}
			Calendar c = Calendar.getInstance();
			// Stored at once, so getDate is corrected before the thread changes the system clock;
			// a target of 12:00:05.000 read at a local 12:00:00.000 gives 5000.
			delta = date.getTimeInMillis() - c.getTimeInMillis();
			// Once the thread reaches its listener, delta is recomputed from the same target
			// against the clock read at that moment, and the observers are notified.
			TimeThread t = new TimeThread(date.getTime(), new TimeThread.Listener() {
				@Override
				public void updateDelta() {
					delta = date.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
					System.out.println("System time is updated. " + getDate());
					synchronizeTime(getDate());
				}
			});
			t.start();
		} else {
			System.out.println("Time synchronization error");
			// Clearing the offset makes getDate fall back to the uncorrected clock.
			delta = null;
		}
	}
	/**
	 * 
	 * @return возвращает текущее время с поправкой, полученной при последней синхронизации времени. Синхронизация происходит отдельным потоком.
	 */
	static public synchronized Calendar getDate() {
		// With delta 5000 and a local clock of 12:00:00.000, the returned Calendar reads
		// 12:00:05.000; a negative delta moves it back.
		Calendar result = Calendar.getInstance();
		if(delta != null) {
			long r = result.getTimeInMillis() + delta;
			result.setTimeInMillis(r);
			return result;
		} else {
			return result;
		}
	}
	
    /**
     * Object.clone makes a shallow copy, so the clone shares the settings tree and the engines
     * with this object.
     */
    @Override
    public SettingsApplication clone() throws CloneNotSupportedException {
    	SettingsApplication sa = (SettingsApplication) super.clone();
        return sa;
    }
	
	/**
	 * CopyOnWriteArrayList lets observers be added or removed while synchronizeTime iterates on
	 * the time thread.
	 */
	private static List<SynchorizeTimeObserver> synchronizeTimeObservers = new CopyOnWriteArrayList<SynchorizeTimeObserver>();
	/**
	 * Each observer gets its own fresh getDate() value; the Calendar passed in is not forwarded.
	 */
	private static void synchronizeTime(Calendar data) {
		for(SynchorizeTimeObserver o : synchronizeTimeObservers) { 
			o.synchronizeTime(getDate());
		}
	}
	@Override
	public void addSynchorizeTimeObserver(SynchorizeTimeObserver o) {
		synchronizeTimeObservers.add(o);
    }

	@Override
	public void removeSynchorizeTimeObserver(SynchorizeTimeObserver o) {
		synchronizeTimeObservers.remove(o);
    }
	
}
