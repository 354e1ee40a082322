/*
 * Wrapper holding a list of BannerItem entries; the list stays null until it is assigned.
 */
package com.calrafen.disconver.entity;

import java.util.List;

public class BannerItemP {
	/**广告，活动*/
	public List<BannerItem> list;

}
