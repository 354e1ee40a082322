/*
 * Plain holder of one chat history message: its time as millisecond text and its content, each
 * with a getter and setter.
 */
package com.calrafen.message.entity;

/**
 * A chat history message.
 */
public class MessageResult {

	/** milliseconds as text */
	private String timestamp;
	private MessageContent content;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}
}
