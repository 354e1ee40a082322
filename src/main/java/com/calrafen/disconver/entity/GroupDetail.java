/*
 * Bean for one group, with private fields and getter and setter pairs: a count, an int isteam
 * value, the GroupTeam itself, a list of Topic entries and a list of GroupPhotos.
 * GroupItemResponse carries it as its result.
 */
package com.calrafen.disconver.entity;

import java.util.List;

public class GroupDetail {

	/**
	 * count is a separate field from list and nothing here ties them together, so it need not
	 * equal list.size().
	 */
	private int count;
	private int isteam;
	private GroupTeam team;
	private List<Topic> list;
	private List<GroupPhotos> teamphotos;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIsteam() {
		return isteam;
	}

	public void setIsteam(int isteam) {
		this.isteam = isteam;
	}

	public GroupTeam getTeam() {
		return team;
	}

	public void setTeam(GroupTeam team) {
		this.team = team;
	}

	public List<Topic> getList() {
		return list;
	}

	public void setList(List<Topic> list) {
		this.list = list;
	}

	public List<GroupPhotos> getTeamphotos() {
		return teamphotos;
	}

	public void setTeamphotos(List<GroupPhotos> teamphotos) {
		this.teamphotos = teamphotos;
	}
}
