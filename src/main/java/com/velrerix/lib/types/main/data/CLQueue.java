/*
 * Holds pending requests to devices in a LinkedBlockingQueue. peek leaves the head in place, so
 * the consumer removes a finished request itself with remove(QueueObj). previousQuery is a
 * separate slot that no queue operation reads or changes.
 */
package com.velrerix.lib.types.main.data;

import com.velrerix.lib.types.main.device.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * очередь запросов на устройство
 * на каждый уникальный запрос при чтении и отображении параметров устройства
 *
 */
public class CLQueue {

	private QueueObj previousQuery = null;

	private LinkedBlockingQueue<QueueObj> queue = new LinkedBlockingQueue<>();

	public void add(QueueObj obj) {
		queue.add(obj);
	}

	public boolean remove(QueueObj o) {
		return queue.remove(o);
	}

	public void remove(Device device) {
		// Collects the matches first and then drops them in one removeAll call, so the queue is
		// not changed while it is being iterated.
		int id = device.getSettings().getId();
		List<QueueObj> list = new ArrayList<QueueObj>();
		for (QueueObj item : queue) {
			if (item.getDeviceID() != id)
				continue;
			list.add(item);
		}
		if (list.isEmpty() == false) {
			queue.removeAll(list);
		}
	}

	public QueueObj peek() {
		return queue.peek();
	}

	public void clear() {
		queue.clear();
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public QueueObj getPreviousQuery() {
		return previousQuery;
	}

	public void setPreviousQuery(QueueObj previousQuery) {
		this.previousQuery = previousQuery;
	}

}
