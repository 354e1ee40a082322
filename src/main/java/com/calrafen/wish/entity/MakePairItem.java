package com.calrafen.wish.entity;

import java.io.Serializable;

/**
 * A user matched to the current user's wish (fastDreamAPI), passed to the chat screen.
 */
public class MakePairItem implements Serializable {

	/**
	 * All fields are primitives or String, which keeps the class serializable.
	 */
	public long userid;
	public int sex;
	public String ulogo;
	public String uptime;
	public String info;
}
