package com.calrafen.message.entity;

/**
 * Process-wide count of unread action messages shown on the message tab.
 */
public class MessageNum {

	private static MessageNum messageNum;

	private int num;

	/** Lazily creates the shared instance (main thread only). */
	public static MessageNum getIntance() {
		// Lives only in memory, so a new process starts at 0.
		if (messageNum == null) {
			messageNum = new MessageNum();
		}
		return messageNum;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
