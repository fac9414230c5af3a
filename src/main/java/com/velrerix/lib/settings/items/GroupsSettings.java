/*
 * Holds the list of group settings, which Gson serializes under "Group", in a copy-on-write list
 * so that iteration sees a snapshot while other threads add or clear. add appends with no
 * duplicate or validation check, and getNewId gives one past the highest id.
 */
package com.velrerix.lib.settings.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class GroupsSettings {
    @SerializedName("Group")
    @Expose
    private List<GroupSettings> groups = null;

    public GroupsSettings() {
    	groups = new CopyOnWriteArrayList<>();
    }

    public List<GroupSettings> get() {
		return groups;
	}

	public void add(GroupSettings e) {
		get().add(e);
	}

	/**
	 * A position in the list, not a group id; a value out of range throws
	 * IndexOutOfBoundsException.
	 */
	public GroupSettings get(int id) {
		return get().get(id);
	}

	public int size() {
		return get().size();
	}

	public void clear() {
		get().clear();
	}

	/**
	 * Ids 1 and 4 give 5, and an empty list gives 0; because id starts at 0, a list holding only
	 * negative ids gives 1.
	 */
	public int getNewId() {
		int id = 0;

		if (get().size() == 0) return 0;
		for (GroupSettings item : get())
			if (item.getId() > id)
				id = item.getId();

		return id + 1;
	}

	@Override
    public String toString() {
		return new ToStringBuilder(this).append("groups", groups).toString();
	}

	@Override
    public int hashCode() {
		// equals and hashCode both compare the lists element by element, in order.
		return new HashCodeBuilder().append(groups).toHashCode();
	}

	@Override
    public boolean equals(Object other) {
		if (other == this)
			return true;

		if ((other instanceof GroupsSettings) == false)
			return false;

		GroupsSettings rhs = ((GroupsSettings) other);
		return new EqualsBuilder().append(groups, rhs.groups).isEquals();
	}
}
