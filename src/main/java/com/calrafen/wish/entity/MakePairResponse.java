package com.calrafen.wish.entity;

import com.calrafen.main.entity.BaseResponse;

/**
 * Answer of fastDreamAPI: the matched user's wish.
 */
public class MakePairResponse extends BaseResponse {

	private MakePairItem result;

	/**
	 * There is no setter, so result stays null unless a reflection-based parser fills it.
	 */
	public MakePairItem getResult() {
		return result;
	}
}
