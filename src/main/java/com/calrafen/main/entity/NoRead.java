package com.calrafen.main.entity;

/**
 * Result of NoReadResponse: the number of unread notifications on the message tab.
 */
public class NoRead {

	private int num;

	/**
	 * There is no setter; the value stays 0 unless filled from the answer.
	 */
	public int getNum() {
		return num;
	}
}
