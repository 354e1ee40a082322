/*
 * Data holder for a Weibo API answer. Fields that a given kind of answer lacks stay null, or 0 for
 * id.
 */
package com.calrafen.main.entity;

/**
 * Weibo API answer (user info or posted status).
 */
public class WeiboResponse {

	private long id;
	private String error;
	private String name;
	private String gender;
	private String description;
	/**
	 * The underscore in avatar_large matches the answer's key, and the accessors keep it.
	 */
	private String avatar_large;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}
}
