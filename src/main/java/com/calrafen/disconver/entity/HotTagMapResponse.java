/*
 * Response extending BaseResponse whose result maps String keys to lists of HotTag, so the tags
 * arrive grouped under each key.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

import java.util.List;
import java.util.Map;

/**
 * 热搜标签列表结合
 */
public class HotTagMapResponse extends BaseResponse {
	public Map<String, List<HotTag>> result;
}
