/*
 * Lets time-synchronization observers register with a source and unregister from it.
 */
package com.velrerix.lib.settings.observer;

public interface SynchorizeTimeObservable {
	void addSynchorizeTimeObserver (SynchorizeTimeObserver observer);
	void removeSynchorizeTimeObserver (SynchorizeTimeObserver observer);
        
}
