/*
 * Bean holding two lists of GroupTeam, mycreate and myjion, each with its own getter and setter;
 * MyGroupListResponse carries it as its result.
 */
package com.calrafen.disconver.entity;

import java.util.List;

public class MyGroupList {

	/**
	 * Both lists start null, so callers must check them before iterating.
	 */
	private List<GroupTeam> mycreate;
	private List<GroupTeam> myjion;

	public List<GroupTeam> getMycreate() {
		return mycreate;
	}

	public void setMycreate(List<GroupTeam> mycreate) {
		this.mycreate = mycreate;
	}

	public List<GroupTeam> getMyjion() {
		return myjion;
	}

	public void setMyjion(List<GroupTeam> myjion) {
		this.myjion = myjion;
	}
}
