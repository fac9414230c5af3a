/*
 * Carries one measurement as mutable fields filled through setters, with getters only for value,
 * unit and accuracy. The accuracy is fixed by the constructor. Value, time, uncertainty and unit
 * are kept as text, so converting a value means replacing its string.
 */
package com.velrerix.lib.tools.converters;

/**
 * Одно измерение устройства: имя, значение, единица, время и погрешность. Device заполняет его,
 * конвертеры меняют значение и единицу на месте.
 */
public class MeasuringData {

	private final int accuracy;

	private boolean defaultMeasuring;

	private int id;

	private String name;

	private long timeStamp;

	private String value;

	private String time;

	private String uncertainty;

	private String unit;

	public MeasuringData(int accuracy) {
		this.accuracy = accuracy;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setDefault(boolean value) {
		this.defaultMeasuring = value;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUncertainty(String uncertainty) {
		this.uncertainty = uncertainty;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
