/*
 * Holds the list of exchange (connection) settings, which Gson serializes under the key
 * "Exchange". It also keeps that list from clashing with the measuring devices held by the
 * MeasuringDevices singleton. Adding and editing both go through apply, which rejects a name
 * already used by a device or an entry equal to an existing one. check then validates the fields
 * and, for an edit, looks for a change before setSettings either appends the object or has update
 * copy the new values in place. Removing an exchange first deletes every device whose settings
 * refer to its id.
 */
package com.velrerix.lib.settings.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrerix.lib.types.dibus.MeasuringDevices;
import com.velrerix.lib.types.main.device.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ExchangesSettings {
	/**
	 * Result of add and edit; apply returns only CONNECTION_ALREADY_EXISTS_DEVICE,
	 * CONNECTION_ALREADY_EXISTS, ERROR_DATA_PRESENTED or OK.
	 */
	public static enum StatusConnection {
			CONNECTION_ALREADY_EXISTS,       /* тачно такое соединение уже существует */
			CONNECTION_ALREADY_EXISTS_DEVICE,/* устройство с таким именем уже существует */
			ERROR,                           /* ошибка параметры не прошли проверку */
			ERROR_DATA_PRESENTED,            /* ошибка данные не изменились */
			OK;                              /* все прошло без ошибок */
	};

	/**
	 * A copy-on-write list, so the loops here walk a snapshot and do not throw
	 * ConcurrentModificationException if another thread adds or removes an entry meanwhile; each
	 * write copies the whole array.
	 */
	@SerializedName("Exchange")
    @Expose
    private List<ExchangeSettings> exchange = null;

	public ExchangesSettings() {
		exchange = new CopyOnWriteArrayList<>();
	}

	public List<ExchangeSettings> get() {
		return exchange;
	}

	/**
	 * The argument is a list position, not an exchange id; a value out of range throws
	 * IndexOutOfBoundsException, while find(int) looks up by getId and returns null.
	 */
	public ExchangeSettings get(int id) {
		return get().get(id);
	}

	public int size() {
		return get().size();
	}

	public void clear() {
		get().clear();
	}

	/**
	 * Linear scan that returns the first entry whose getId matches, or null when the list is empty
	 * or no id matches.
	 */
	public ExchangeSettings find(int id) {
		if (get().size() == 0)
			return null;

		for (ExchangeSettings item : get())
			if (item.getId() == id)
				return item;

		return null;
	}

	/**
	 * The same scan by name using equals, so the match is case-sensitive; null when nothing
	 * matches.
	 */
	public ExchangeSettings find(String name) {
		if (get().size() == 0) return null;
		for (ExchangeSettings item : get()) {
			if (item.getName().equals(name))
				return item;

		}
		return null;
	}

	/**
	 * One past the largest id, so a new id never repeats a current one even when removals leave
	 * gaps; ids 0, 3 and 5 give 6, and an empty list gives 0.
	 */
	public int getNewId() {
		int id = 0;

		if (get().size() == 0)
			return 0;

		for (ExchangeSettings item : get())
			if (item.getId() > id)
				id = item.getId();

		return id + 1;
	}

	/**
	 * Cascading removal: the devices bound to this exchange go first, then the exchange leaves the
	 * list; a null argument does nothing.
	 */
	public void remove(ExchangeSettings exchange) {
		if (exchange == null) return;

		List<Device> devices = MeasuringDevices.getInstance().get();
		// Matching devices are gathered here and deleted in one del call rather than being removed
		// while the device list is iterated.
		ArrayList<Device> list = new ArrayList<Device>();

		for (Iterator<Device> dev = devices.iterator(); dev.hasNext();) {
			Device device = dev.next();
			DeviceSettings settings = device.getSettings();
			if (settings.getExchangeId() == exchange.getId())
				list.add(device);
		}

		if (list.size() > 0)
			MeasuringDevices.getInstance().del(list);

		get().remove(exchange);
	}

	/**
	 * Добавление нового соединения
	 */
	public StatusConnection add(ExchangeSettings exchange) {
		return apply(true, exchange);
	}

	/**
	 * Добавление или изменениние существующего соединения
	 * @param add - является ли действие добавлением
	 * @param exchange данные для добавления или изменениния
	 */
	private StatusConnection apply(boolean add, ExchangeSettings exchange) {
		//Проверка на дублирующее имя устройства
		if (!isDublicateNameDevice(exchange.getName()))
			return StatusConnection.CONNECTION_ALREADY_EXISTS_DEVICE;

		//Проверка есть ли такой обменник
		List<ExchangeSettings> exchanges = get();
		// On add, any existing entry equal to the new one by ExchangeSettings.equals blocks it.
		if(add){
			for (ExchangeSettings item : exchanges) //duplicate
				if (item.equals(exchange))
					return StatusConnection.CONNECTION_ALREADY_EXISTS;
		}else{
			for (ExchangeSettings item : exchanges) { //duplicate
				// The entry being edited is skipped so that it is not compared with its own new
				// values.
				if (item.getId() == exchange.getId())
					continue;
				if (item.equals(exchange))
					return StatusConnection.CONNECTION_ALREADY_EXISTS;
			}
		}

		List<Device> devices = MeasuringDevices.getInstance().get();
		for (Device item : devices) //duplicate device
			if (item.getSettings().getName().equals(exchange.getName()))
				return StatusConnection.CONNECTION_ALREADY_EXISTS;

		/* проверка валидности параметров */
		if (check(add, exchange))
			return StatusConnection.OK;

		// Reached both when check finds an empty name or arg1 and when an edit changes no field,
		// so the status does not tell these two cases apart.
		return StatusConnection.ERROR_DATA_PRESENTED;
	}

	/**
	 * Проверка параметров на изменение
	 * @param add является ли действие добавлением
	 * @return true, если данные добавлены или изменились
	 */
	private boolean check(boolean add, ExchangeSettings exchange) {
		ExchangeSettings exchangeOld = null;

		/* проверка валидности параметров */
		if (exchange.getName().length() == 0 || exchange.getArg1().length() == 0)
			return false;

		// On add, passing validation is enough: the passed object itself is appended to the list,
		// not a copy of it.
		if (add) {
			// This placeholder only fills setSettings' parameter; the add path never reads it.
			exchangeOld = new ExchangeSettings();
			setSettings(add, exchangeOld, exchange);
			return true;
		} else {
			List<ExchangeSettings> exchanges = get();
			// The loop does not stop at the first match, so with duplicate ids the last one wins;
			// with no match the edit has no target and returns false.
			for (ExchangeSettings item : exchanges)
				if (item.getId() == exchange.getId())
					exchangeOld = item;
			if (exchangeOld == null)
				return false;

			// The first differing field among name, arg1, arg2, maxError, fullTime, shortTime,
			// answer, type, freeze and listenerTimeout triggers setSettings, which copies all of
			// them, so the order of the tests decides only which branch runs.
			if (!exchange.getName().equals(exchangeOld.getName())) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (!exchange.getArg1().equals(exchangeOld.getArg1())) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (exchange.getArg2() != exchangeOld.getArg2()) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (exchange.getMaxError() != exchangeOld.getMaxError()) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (exchange.getFullTime() != exchangeOld.getFullTime()) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (exchange.getShortTime() != exchangeOld.getShortTime()) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (exchange.getAnswer() != exchangeOld.getAnswer()) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (exchange.getType() != exchangeOld.getType()) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (exchange.isFreeze() != exchangeOld.isFreeze()) {
				setSettings(add, exchangeOld, exchange);
				return true;
			} else if (exchange.getListenerTimeout() != exchangeOld.getListenerTimeout()) {
				setSettings(add, exchangeOld, exchange);
				return true;
			}
		}
		// An edit whose values are all identical ends here, and nothing is written.
		return false;
	}

	/**
	 * Редактирование выбранного соединения
	 * @param exchange новые данные соединения с id изменяемого соединения
	 */
	public StatusConnection edit(ExchangeSettings exchange) {
		return apply(false, exchange);
	}

	/**
	 * Returns true when the name is free: it returns false if any device's settings name equals
	 * it, and the loop visits every device even after a match.
	 */
	private boolean isDublicateNameDevice(String name) {
		boolean result = true;
		List<Device> devices = MeasuringDevices.getInstance().get();

		for (Iterator<Device> dev = devices.iterator(); dev.hasNext();) {
			Device device = dev.next();
			if (device.getSettings().getName().equals(name))
				result = false;
		}

		return result;
	}

	/**
	 * On add the new object is appended as it is; otherwise the stored entry with exchangeOld's id
	 * is overwritten field by field and keeps its identity.
	 */
	private void setSettings(boolean add, ExchangeSettings exchangeOld, ExchangeSettings exchange) {
		if (!add)
			update(exchangeOld.getId(), exchange);
		else
			get().add(exchange);
	}

	/**
	 * Обновление значений
	 * @param idSwop id соединения, которое будет изменено
	 * @param exchangeNew новые параметры
	 */
	private ExchangeSettings update(int idSwop, ExchangeSettings exchangeNew) {
		// Looks the target up again by id and returns null if it is no longer in the list;
		// setSettings ignores the returned value.
		ExchangeSettings exchange = find(idSwop);
		if (exchange == null)
			return null;

		// Every field that check compares is copied, but the id is not, so the entry keeps its id
		// and its place in the list.
		exchange.setName(exchangeNew.getName());
		exchange.setArg1(exchangeNew.getArg1());
		exchange.setArg2(exchangeNew.getArg2());
		exchange.setType(exchangeNew.getType());
		exchange.setAnswer(exchangeNew.getAnswer());
		exchange.setFullTime(exchangeNew.getFullTime());
		exchange.setShortTime(exchangeNew.getShortTime());
		exchange.setMaxError(exchangeNew.getMaxError());
		exchange.setFreeze(exchangeNew.isFreeze());
		exchange.setListenerTimeout(exchangeNew.getListenerTimeout());

		return exchange;
	}

	@Override
    public String toString() {
		return new ToStringBuilder(this).append("exchange", exchange).toString();
	}

	@Override
    public int hashCode() {
		// hashCode and equals both delegate to the list, so two holders are equal when their lists
		// hold equal entries in the same order.
		return new HashCodeBuilder().append(exchange).toHashCode();
	}

	@Override
    public boolean equals(Object other) {
		if (other == this)
			return true;

		if ((other instanceof ExchangesSettings) == false)
			return false;

		ExchangesSettings rhs = ((ExchangesSettings) other);
		return new EqualsBuilder().append(exchange, rhs.exchange).isEquals();
	}
}
