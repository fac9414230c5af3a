/*
 * Keeps 16 status bit definitions, each a name and a type code, plus the error and alarm names
 * found active. It also keeps a read-request flag, a restart flag and a position counter. toString
 * turns a raw status text into a localized line listing active alarms and errors by name. The name
 * lists are copy-on-write, so iterating them does not fail while another thread rebuilds them.
 */
package com.velrerix.lib.types.dibus.device.parameters;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.types.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Status {
	private int position = 0;// позиция в регистре сбита
	private List<String> alarmName = new CopyOnWriteArrayList<String>();

	public void addAlarmName(final String value) {
		this.alarmName.add(value);
	}

	public String getAlarmName(final int id) {
		return this.alarmName.get(id);
	}

	public void clearAlarmName() {
		this.alarmName.clear();
	}

	public int getSizeAlarmName() {
		return this.alarmName.size();
	}

	private List<String> errorName = new CopyOnWriteArrayList<String>();

	public void addErrorName(final String value) {
		this.errorName.add(value);
	}

	public void clearErrorName() {
		this.errorName.clear();
	}

	public String getErrorName(final int id) {
		return this.errorName.get(id);
	}

	public int getSizeErrorName() {
		return this.errorName.size();
	}

	private boolean fDinamicStatus = true;

	public void dinamicStatusReadOff() {
		this.fDinamicStatus = false;
	}

	public void dinamicStatusReadOn() {
		this.fDinamicStatus = true;
	}

	public boolean isDinamicStatusRead() {
		return this.fDinamicStatus;
	}

	/**
	 * Indexed by bit number 0 to 15; any index outside this range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] bit = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };// типы битов
																						// (авария,
																						// предупреждение))

	public int getBit(final int idBit) {
		return this.bit[idBit];
	}

	public void setBit(final int idBit, final int value) {
		this.bit[idBit] = value;
	}

	public int getBitSize() {
		return this.bit.length;
	}

	// Имена статусов устройства
	private String[] name = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

	public String getName(final int idBit) {
		return this.name[idBit];
	}

	public void setName(final int idBit, final String value) {
		this.name[idBit] = value;
	}

	public int getPosition() {
		return this.position;
	}

	public void incPosition() {
		this.position++;
	}

	/***
	 * true - заморозка заморожена (ожидается чтение статуса и статусных бит)<br>
	 * false - заморозки нет
	 */
	private boolean fRestart = false;

	public boolean isRestart() {
		return this.fRestart;
	}

	public void restartOff() {
		this.fRestart = false;
	}

	public void restartOn() {
		this.fRestart = true;
	}

	public void setPosition(final int val) {
		this.position = val;
	}

	/*** 1 - статус и аварии прибора */
	public String toString(final String rStatus) {
		if (getBitSize() == 0) {
			return "";
		}
		// rStatus must not be null; an empty text gives an empty result.
		if (rStatus.isEmpty()) {
			return "";
		}
		// текущие ошибки и аварии
		final char[] statusBits = rStatus.toCharArray();
		if (statusBits.equals(null)) {
			return "";
		}
		// получаем список алармов и цепляем их на первую строчку
		final List<String> alarms = new ArrayList<String>();
		final List<String> errors = new ArrayList<String>();
		// Bit iTer is read from character 15 - iTer, so the text needs at least 16 characters. For
		// "0000000000000101", bits 0 and 2 are active; a shorter non-empty text throws
		// ArrayIndexOutOfBoundsException.
		int idBit = 15;

		for (int iTer = 0; iTer < 16; iTer++) {
			if (statusBits[idBit] != '1') {
				idBit--;
				continue;
			}
			final String name = getName(iTer);
			final int bit = getBit(iTer);
			// Bits whose type is neither alarm nor error are skipped.
			if (bit == Const.TypeBitsStatus.ALARM) {
				alarms.add(name);
			} else if (bit == Const.TypeBitsStatus.ERROR) {
				errors.add(name);
			}
			idBit--;
		}
		final StringBuilder res = new StringBuilder();
		// With alarms A and B and error C, the result is the alarm label with ": A, B. ", then the
		// error label with ": C. ". With no active typed bits the result is an empty string.
		if (alarms.size() > 0) {
			res.append(getString("alarm") + ": ");
		}
		for (int iTer = 0; iTer < alarms.size(); iTer++) {
			res.append(alarms.get(iTer));
			if (iTer < alarms.size() - 1) {
				res.append(", ");
			} else {
				res.append(". ");
			}
		}

		if (errors.size() > 0) {
			res.append(getString("error") + ": ");
		}
		for (int iTer = 0; iTer < errors.size(); iTer++) {
			res.append(errors.get(iTer));
			if (iTer < errors.size() - 1) {
				res.append(", ");
			} else {
				res.append(". ");
			}
		}
		return res.toString();
	}

	private static String getString(final String key) {
		return LanguageLib.getInstance().getString(key);
	}

}
