/*
 * Plain holder of public fields, each given a starting value so none begins null.
 */
package com.calrafen.home.entity;

public class CheckUser {

	public int buynum=0;
	public String mobile="110";
	public long userid=0;
	public String name="";
	public String logo="";


}
