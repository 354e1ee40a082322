/*
 * Wraps a single members object holding the qq and weibo entries.
 */
package com.calrafen.main.entity;

public class snsResponse {

	private members members;

	public members getMembers() {
		return members;
	}

	public void setMembers(members members) {
		this.members = members;
	}
	
}
