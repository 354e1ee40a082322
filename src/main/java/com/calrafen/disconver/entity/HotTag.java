/*
 * Plain data holder for one tag with public int and String fields; TopicV2Detail and
 * HotTagMapResponse carry lists of it.
 */
package com.calrafen.disconver.entity;

public class HotTag {
	public int id;
	public String name;
	public int limit;
	public String uptime;
	public int seq;
	/**运动类型*/
	public int sporttype;
	public int see;
}
