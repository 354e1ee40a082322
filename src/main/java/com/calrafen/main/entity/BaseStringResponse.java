package com.calrafen.main.entity;

/**
 * Answer whose result is one string (an id, a URL or a joined list).
 */
public class BaseStringResponse extends BaseResponse {

	/**
	 * The payload; what it holds depends on which request answered.
	 */
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
