/*
 * Pairs a message's list of body parts with one extension record, as a plain bean whose getters
 * and setters store and return the references as given, possibly null.
 */
package com.calrafen.message.entity;

import java.util.List;

public class MessageContent {
	private List<Messagebody> bodies;
	private MessageExt ext;

	public List<Messagebody> getBodies() {
		return bodies;
	}

	public void setBodies(List<Messagebody> bodies) {
		this.bodies = bodies;
	}

	public MessageExt getExt() {
		return ext;
	}
	
	public void setExt(MessageExt ext) {
		this.ext = ext;
	}
}
