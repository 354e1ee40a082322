/*
 * Plain data holder of public String, long and int fields, carried by NearUser through its public
 * fd field.
 */
package com.calrafen.disconver.entity;

public class UserFd {
	
	/**老师批语*/
	public String htmlinfo;
	/**点赞人*/
	public String zaninfo;
	public long userid;
	public long id;
	public String nick;
	public int zan;
	public String uptime;
	
}
