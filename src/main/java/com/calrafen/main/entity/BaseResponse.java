package com.calrafen.main.entity;

/**
 * Common answer of the app API: code (-15 asks for a new log-in), success flag and message.
 */
public class BaseResponse {

	private int code;
	/**
	 * Independent of code: the SNS log-in checks only code >= 1, the phone log-in only success.
	 */
	private boolean success;
	private String info;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
