/*
 * Wraps an ArrayList of SMessage under the name list.
 */
package com.calrafen.entity;

import java.util.ArrayList;

public class MessageList{
	private  ArrayList<SMessage> list;

	public ArrayList<SMessage> getList() {
		return list;
	}

	public void setList(ArrayList<SMessage> list) {
		this.list = list;
	}
	
	
}
