package com.calrafen.home.entity;

/**
 * The long description of an action.
 */
public class ActionItemActionDetail {

	/** HTML text */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
