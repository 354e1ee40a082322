/*
 * Response extending BaseResponse whose public result field holds one Topic.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

public class VoteResponse extends BaseResponse {
	public Topic result;
}
