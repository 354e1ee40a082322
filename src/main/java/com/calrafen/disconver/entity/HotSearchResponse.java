/*
 * Response extending BaseResponse whose result is a plain String rather than a structured object.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

public class HotSearchResponse extends BaseResponse {
	/**字符串*/
	public String result;
}
