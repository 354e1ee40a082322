/*
 * Response whose result is a public PercentIncreaseResult field instead of an accessor pair.
 */
package com.calrafen.main.entity;

public class SetPositionResponse extends BaseResponse {
	
	public PercentIncreaseResult result;

}
