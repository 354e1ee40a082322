/*
 * A message made of an ext record and a list of bodies; both are null until set.
 */
package com.calrafen.entity;

import java.util.List;

public class MessageContent {
      private MessageExt ext;
      private List<Messagebody> bodies;
      

	public MessageExt getExt() {
		return ext;
	}

	public void setExt(MessageExt ext) {
		this.ext = ext;
	}

	public List<Messagebody> getBodies() {
		return bodies;
	}

	public void setBodies(List<Messagebody> bodies) {
		this.bodies = bodies;
	}
}
