package com.calrafen.disconver.entity;

import com.calrafen.home.entity.ActionItemComments;
import java.util.ArrayList;

/**
 * One topic with its group and comments.
 */
public class TopicDetail {

	/** 1 or more: the vote results are shown */
	public int showanswer;
	/** option number this user chose */
	public int myanswer;

	private Topic topic;
	private GroupTeam team;
	/**
	 * Null when the topic has no comments in the response.
	 */
	private ArrayList<ActionItemComments> listc;

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public GroupTeam getTeam() {
		return team;
	}

	public void setTeam(GroupTeam team) {
		this.team = team;
	}

	public ArrayList<ActionItemComments> getListc() {
		return listc;
	}

	public void setListc(ArrayList<ActionItemComments> listc) {
		this.listc = listc;
	}
}
