/*
 * Pairs any object with an int type code; TYPE_AD, TYPE_ACTION and TYPE_TOPIC are the codes
 * declared for the type field.
 */
package com.calrafen.disconver.entity;

public class BannerViewItem<T> {
	public static final int TYPE_AD = 1;
	public static final int TYPE_ACTION = 2;
	public static final int TYPE_TOPIC = 3;
	/**实例对象*/
	public T obj;
	/**类型，广告，活动，推荐动态等*/
	public int type;
	
}
