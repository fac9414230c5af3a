/*
 * Subject side for one device's events: registers and removes DeviceObserver instances and
 * declares notifications for re-read requests, connection status, aperture and read status.
 */
package com.velrerix.lib.types.main.device.observer;

import com.velrerix.lib.types.Const;

public interface DeviceObservable {
	void addObserver (final DeviceObserver observer);
	void removeObserver (final DeviceObserver observer);
	void notifyObserversReRead();
	void notifyObserversStatusConnectChanged (final Const.StatusConnection status);
	void notifyObserversApertureChanged (final String value);
	void notifyObserversStatusReadChanged(final Const.StatusReadDevice st);
}
