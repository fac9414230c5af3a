/*
 * A callback that receives the Calendar date when a time synchronization is announced.
 */
package com.velrerix.lib.settings.observer;

import java.util.Calendar;

public interface SynchorizeTimeObserver {
	void synchronizeTime(Calendar date);
}
