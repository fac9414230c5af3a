/*
 * Holds the Gson-serialised settings of one exchange: id, on/off status, name, two arguments,
 * connection type, timeouts, error limit, a freeze flag and a listener timeout. Defaults come from
 * the settings Const. There are two equality checks. The overloaded equals(ExchangeSettings) tests
 * whether two exchanges clash by name or by arguments. equals(Object) and hashCode compare the
 * full field set.
 */
package com.velrerix.lib.settings.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrerix.lib.settings.Const;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ExchangeSettings implements Cloneable {
	@SerializedName("id")
	@Expose
	private int					id					= 0;

	/**
	 * status is left out of equals(Object) and hashCode, so two exchanges that differ only in
	 * status compare equal.
	 */
	@SerializedName("status")
	@Expose
	private boolean				status				= true;

	@SerializedName("name")
	@Expose
	private String				name				= "Com1";

	@SerializedName("arg1")
	@Expose
	private String				arg1				= "COM1";

	@SerializedName("arg2")
	@Expose
	private int					arg2				= Const.EXCHANGE_ARG_B;

	@SerializedName("connection_type")
	@Expose
	private com.velrerix.lib.types.Const.Interface	connectionType	= Const.EXCHANGE_INTERFACE;

	@SerializedName("answer_timeout")
	@Expose
	private int					answerTimeout		= Const.EXCHANGE_TIME_ANSWER;

	@SerializedName("full_cyrcle_timeout")
	@Expose
	private int					fullCyrcleTimeout	= Const.EXCHANGE_FULL_TIME;
	
	@SerializedName("short_cyrcle_timeout")
	@Expose
	private int					shortCyrcleTimeout	= Const.EXCHANGE_SHORT_TIME;

	@SerializedName("max_errors")
	@Expose
	private int					maxErrors			= Const.EXCHANGE_MAX_ERROR;

	@SerializedName("freeze_read_parameters")
	@Expose
	private boolean				freezeReadParameters	= false;

	@SerializedName("listener_timeout")
	@Expose
	private int					listenerTimeout		= 0;

	/**
	 * Object.clone copies fields shallowly. Every field is a primitive, a String or an enum
	 * constant, so the copy shares nothing mutable. Callers must still handle the declared
	 * CloneNotSupportedException.
	 */
	@Override
	public ExchangeSettings clone() throws CloneNotSupportedException {
		return (ExchangeSettings) super.clone();
	}

	/**
	 * This is an overload, not an override, so it is chosen only when the argument's static type
	 * is ExchangeSettings. It returns true as soon as the names match; otherwise the check depends
	 * on this exchange's type. ETHERNET needs equal arg1 and arg2, while SERIAL_PORT needs only
	 * equal arg1. For example, two serial exchanges named Com1 and Com2 that both have arg1 COM1
	 * compare true; with COM1 and COM2 they compare false.
	 */
	public boolean equals(ExchangeSettings exchange) { 
		if (name.equals(exchange.getName()) ==  true) return true;
		switch (getType()) {
			case ETHERNET:
				if (getArg1().equals(exchange.getArg1()) ==  false || getArg2() != exchange.getArg2()) return false;
				break;
			case SERIAL_PORT:
				if (getArg1().equals(exchange.getArg1()) ==  false) return false;
				break;
			// Any type other than the two listed ends up returning true.
			default:
				break;
		}
		return true;
	}

	/**
	 * Accessor names differ from the fields and JSON keys. getAnswer maps to answer_timeout,
	 * getFullTime and getShortTime to the two cycle timeouts, getMaxError to max_errors, getType
	 * to connection_type, and isFreeze to freeze_read_parameters.
	 */
	public int getAnswer() {
		return answerTimeout;
	}

	public String getArg1() {
		return arg1;
	}

	public int getArg2() {
		return arg2;
	}

	public int getFullTime() {
		return fullCyrcleTimeout;
	}
	
	public int getId() {
		return id;
	}

	public boolean isStatus() {
		return status;
	}

	public int getMaxError() {
		return maxErrors;
	}

	public String getName() {
		return name;
	}

	public int getShortTime() {
		return shortCyrcleTimeout;
	}

	public com.velrerix.lib.types.Const.Interface getType() {
		return connectionType;
	}

	public boolean isFreeze() {
		return freezeReadParameters;
	}

	public void setAnswer(int answerTimeout) {
		this.answerTimeout = answerTimeout;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public void setArg2(int arg2) {
		this.arg2 = arg2;
	}

	public void setFreeze(boolean freezeReadParameters) {
		this.freezeReadParameters = freezeReadParameters;
	}

	public void setFullTime(int fullCyrcleTimeout) {
		this.fullCyrcleTimeout = fullCyrcleTimeout;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setMaxError(int maxErrors) {
		this.maxErrors = maxErrors;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortTime(int shortCyrcleTimeout) {
		this.shortCyrcleTimeout = shortCyrcleTimeout;
	}

	public void setType(com.velrerix.lib.types.Const.Interface connectionType) {
		this.connectionType = connectionType;
	}

	public int getListenerTimeout() {
		return listenerTimeout;
	}

	public void setListenerTimeout(int timeout) {
		listenerTimeout = timeout;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("id", id).append("name", name).append("arg1", arg1).append("arg2", arg2).append("connectionType", connectionType).append("answerTimeout", answerTimeout).append("fullCyrcleTimeout", fullCyrcleTimeout).append("shortCyrcleTimeout", shortCyrcleTimeout).append("maxErrors", maxErrors).append("freezeReadParameters", freezeReadParameters).append("listenerTimeout", listenerTimeout).toString();
	}

	/**
	 * Uses the same fields as equals(Object), status excluded, so objects that compare equal also
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(maxErrors).append(id).append(listenerTimeout).append(arg2).append(arg1).append(name).append(freezeReadParameters).append(connectionType).append(answerTimeout).append(shortCyrcleTimeout).append(fullCyrcleTimeout).toHashCode();
	}

	/**
	 * Unlike the overload, this requires every listed field to match, in any order of connection
	 * type.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if ((other instanceof ExchangeSettings) == false) return false;
		ExchangeSettings rhs = ((ExchangeSettings) other);
		return new EqualsBuilder().append(maxErrors, rhs.maxErrors).append(id, rhs.id).append(listenerTimeout, rhs.listenerTimeout).append(arg2, rhs.arg2).append(arg1, rhs.arg1).append(name, rhs.name).append(freezeReadParameters, rhs.freezeReadParameters).append(connectionType, rhs.connectionType).append(answerTimeout, rhs.answerTimeout).append(shortCyrcleTimeout, rhs.shortCyrcleTimeout).append(fullCyrcleTimeout, rhs.fullCyrcleTimeout).isEquals();
	}
	
}
