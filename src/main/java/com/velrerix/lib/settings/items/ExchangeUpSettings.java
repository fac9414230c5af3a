package com.velrerix.lib.settings.items;

import com.velrerix.lib.settings.Const;

/**
 * Exchange on which the program answers an upper master, stored under "ExchangeA".
 */
public class ExchangeUpSettings extends ExchangeSettings {

	public ExchangeUpSettings() {
		setStatus(Const.EXCHANGE_UP_STATUS);
		setId(Const.EXCHANGE_UP_ID);
		setName(Const.EXCHANGE_UP_NAME);
		setArg1(Const.EXCHANGE_UP_ARG_A);
		setArg2(Const.EXCHANGE_UP_ARG_B);
	}
}
