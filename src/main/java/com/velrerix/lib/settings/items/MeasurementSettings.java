/*
 * Per-measurement options: an index, time and uncertainty flags, an accuracy and a format, stored
 * through Gson, with each field exposed under its own name, and through Java serialization. The
 * defaults for accuracy and format come from Const. equals, hashCode and clone all cover the same
 * five fields, so a clone equals its source and has the same hash.
 */
package com.velrerix.lib.settings.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrerix.lib.settings.Const;
import com.velrerix.lib.tools.converters.TypePerfomanceAlgorithm;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class MeasurementSettings implements Serializable {
	/**
	 * Explicit stream version id; without it the JVM computes one from the class shape, and a
	 * change to the class would make data serialized earlier fail to load.
	 */
	private static final long serialVersionUID = -8926053138031457421L;

	@SerializedName("index")
    @Expose
	private int index = 0;

    @SerializedName("time")
    @Expose
	private boolean time = true;

    @SerializedName("uncertainty")
    @Expose
	private boolean uncertainty = true;

    @SerializedName("accuracy")
    @Expose
	private int accuracy = Const.MEASUREMENT_ACCURACY;

    @SerializedName("format")
    @Expose
	private TypePerfomanceAlgorithm format = Const.MEASUREMENT_FORMAT;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isTime() {
		return time;
	}

	public void setTime(boolean time) {
		this.time = time;
	}

	public boolean isUncertainty() {
		return uncertainty;
	}

	public void setUncertainty(boolean uncertainty) {
		this.uncertainty = uncertainty;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public TypePerfomanceAlgorithm getFormat() {
		return format;
	}

	public void setFormat(TypePerfomanceAlgorithm format) {
		this.format = format;
	}

	@Override
    public String toString() {
		return new ToStringBuilder(this).append("index", index).append("time", time).append("uncertainty", uncertainty)
				.append("accuracy", accuracy).append("format", format).toString();
	}

	@Override
    public boolean equals(Object other) {
		if (other == this)
			return true;

		if ((other instanceof MeasurementSettings) == false)
			return false;

		MeasurementSettings rhs = ((MeasurementSettings) other);
		return new EqualsBuilder().append(index, rhs.index).append(time, rhs.time).append(uncertainty, rhs.uncertainty)
				.append(accuracy, rhs.accuracy).append(format, rhs.format).isEquals();
    }

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal objects always have equal
		// hashes.
		return new HashCodeBuilder().append(index).append(time).append(uncertainty).append(accuracy).append(format)
				.toHashCode();
	}

	@Override
	public MeasurementSettings clone() {
		MeasurementSettings ms = new MeasurementSettings();
		ms.setIndex(index);
		ms.setTime(time);
		ms.setUncertainty(uncertainty);
		ms.setAccuracy(accuracy);
		ms.setFormat(format);
		return ms;
	}
}
