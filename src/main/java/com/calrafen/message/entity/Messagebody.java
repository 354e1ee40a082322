/*
 * Plain holder for the body of one chat history message: a type tag plus the text, url, file name,
 * secret and thumbnail that go with it. Each is kept as a string with a plain getter and setter
 * and no checks.
 */
package com.calrafen.message.entity;

/**
 * A body of a chat history message.
 */
public class Messagebody {

	/** txt, img, audio, ... */
	private String type;
	private String msg;
	private String url;
	private String filename;
	private String secret;
	private String thumb;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
