/*
 * Mutable bean of twelve nullable string fields, each with one getter and one setter, and no
 * validation or defaults. Its field names match the string attribute keys the chat list reads from
 * a conversation's last message: uid, nick and profile for a peer, creatorId and creatorLogo for
 * the group owner, actionId and actionLogo for activity groups, yydGroupId and yydGroupUrl for
 * other groups, and groupType to choose between the two kinds of group.
 */
package com.calrafen.message.entity;

public class MessageExt {
	private String uid;
	private String creatorId;
	private String actionLogo;
	private String actionName;
	private String actionId;
	private String nick;
	private String profile;
	private String creatorLogo;
	private String yydGroupName;
	private String yydGroupId;
	private String yydGroupUrl;
	/**
	 * The chat list treats a matching attribute value of "action" as an activity group, and any
	 * other value as an ordinary group.
	 */
	private String groupType;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getActionLogo() {
		return actionLogo;
	}

	public void setActionLogo(String actionLogo) {
		this.actionLogo = actionLogo;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getCreatorLogo() {
		return creatorLogo;
	}

	public void setCreatorLogo(String creatorLogo) {
		this.creatorLogo = creatorLogo;
	}

	public String getYydGroupName() {
		return yydGroupName;
	}

	public void setYydGroupName(String yydGroupName) {
		this.yydGroupName = yydGroupName;
	}

	public String getYydGroupId() {
		return yydGroupId;
	}

	public void setYydGroupId(String yydGroupId) {
		this.yydGroupId = yydGroupId;
	}

	public String getYydGroupUrl() {
		return yydGroupUrl;
	}

	public void setYydGroupUrl(String yydGroupUrl) {
		this.yydGroupUrl = yydGroupUrl;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
}
