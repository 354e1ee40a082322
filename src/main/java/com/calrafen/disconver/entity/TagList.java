package com.calrafen.disconver.entity;

import com.calrafen.main.entity.UserTag;
import java.util.List;

/**
 * All tags and the ids the user has chosen.
 */
public class TagList {

	private List<UserTag> list;
	/**
	 * The chosen ids are a separate list, not a flag on each UserTag in list.
	 */
	private List<String> tagids;

	public List<UserTag> getList() {
		return list;
	}

	public void setList(List<UserTag> list) {
		this.list = list;
	}

	public List<String> getTagids() {
		return tagids;
	}

	public void setTagids(List<String> tagids) {
		this.tagids = tagids;
	}
}
