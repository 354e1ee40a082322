package com.calrafen.main.entity;

/**
 * Result holding the id of a created object.
 */
public class IdResponse {

	/**
	 * Stays 0 unless set, as a long field starts at 0.
	 */
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
