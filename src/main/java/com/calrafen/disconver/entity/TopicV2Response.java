/*
 * Response extending BaseResponse whose public result field holds one TopicV2Detail.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

public class TopicV2Response extends BaseResponse {
	/**数据结果*/
	public TopicV2Detail result;
}
