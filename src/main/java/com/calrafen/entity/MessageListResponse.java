/*
 * Response whose result is a MessageList, which in turn wraps the messages.
 */
package com.calrafen.entity;

public class MessageListResponse extends BaseResponse {

	private MessageList result;

	public MessageList getResult() {
		return result;
	}

	public void setResult(MessageList result) {
		this.result = result;
	}
	
}
