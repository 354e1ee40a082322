/*
 * Holder for the single content string of the hot-search banner carried in DiscoverHomeResponse.
 */
package com.calrafen.disconver.entity;

public class HotItem {

	public String content;

}
