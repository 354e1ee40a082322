/*
 * Response extending BaseResponse whose result nests a hot-search banner, a BannerItemP of banner
 * images and a list of ActionItemAction entries.
 */
package com.calrafen.disconver.entity;

import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.main.entity.BaseResponse;

import java.util.List;

public class DiscoverHomeResponse extends BaseResponse{
	
	public DiscoverHomeResult result;

	/**
	 * This is a non-static inner class, so creating one outside DiscoverHomeResponse needs an
	 * enclosing DiscoverHomeResponse instance.
	 */
	public class DiscoverHomeResult {
		public String actnum;
		/**热搜横幅*/
		public HotItem hotitem;
		/**广告图*/
		public BannerItemP banneritems;
		public List<ActionItemAction> actions;
		
		
	}

}
