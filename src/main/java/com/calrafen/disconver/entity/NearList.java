/*
 * Bean wrapping an ArrayList of NUser; the getter returns the stored list itself, so changes made
 * through it alter this object.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.NUser;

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
