/*
 * Holds two qqResponse entries, one under qq and one under weibo, both of the same type.
 */
package com.calrafen.main.entity;

public class members{

	private qqResponse qq;

	private qqResponse weibo;

	public qqResponse getQq() {
		return qq;
	}

	public void setQq(qqResponse qq) {
		this.qq = qq;
	}

	public qqResponse getWeibo() {
		return weibo;
	}

	public void setWeibo(qqResponse weibo) {
		this.weibo = weibo;
	}

}
