/*
 * Data holder for one user tag: an int id, a name and an int addint, which read 0 or null until
 * set.
 */
package com.calrafen.main.entity;

/**
 * A user tag.
 */
public class UserTag {

	private int id;
	private String name;
	private int addint;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAddint() {
		return addint;
	}

	public void setAddint(int addint) {
		this.addint = addint;
	}
}
