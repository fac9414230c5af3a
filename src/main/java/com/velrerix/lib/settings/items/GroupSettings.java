/*
 * Holds a device group's id, which Gson reads and writes under "id" and which starts as
 * Const.GROUP_ID.
 */
package com.velrerix.lib.settings.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrerix.lib.settings.Const;

/**
 * One group of devices.
 */
public class GroupSettings {
	@SerializedName("id")
	@Expose
	private int id = Const.GROUP_ID;

	public int getId() {
		return id;
	}
}
