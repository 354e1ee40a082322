/*
 * Wraps an ArrayList of NUser under the name list.
 */
package com.calrafen.entity;

import java.util.ArrayList;

public class NearList {
	private ArrayList<NUser> list;

	public ArrayList<NUser> getList() {
		return list;
	}

	public void setList(ArrayList<NUser> list) {
		this.list = list;
	}
	
	

}
