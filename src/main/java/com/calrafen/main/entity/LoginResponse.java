package com.calrafen.main.entity;

/**
 * Log-in and registration answer; the result is the signed-in account.
 */
public class LoginResponse extends BaseResponse {

	/**
	 * The signed-in account; null until it is set.
	 */
	private Account result;

	public Account getResult() {
		return result;
	}

	public void setResult(Account result) {
		this.result = result;
	}
}
