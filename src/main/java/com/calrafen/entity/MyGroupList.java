/*
 * Holds the user's groups as two GroupTeam lists, mycreate and myjion; nothing here stops one
 * group from appearing in both.
 */
package com.calrafen.entity;

import java.util.List;

public class MyGroupList {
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
