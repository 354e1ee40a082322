package com.calrafen.main.entity;

import java.io.Serializable;

/**
 * Holds a large and a small URL for one picture; the getters and setters use BigImg and SmallImg
 * names for these fields.
 */
public class Image implements Serializable{

	private String largeurl;
	private String smallurl;

	/**
	 * @return the largeurl
	 */
	public String getBigImg() {
		return largeurl;
	}

	/**
	 * @param largeUrl
	 *            the largeurl to set
	 */
	public void setBigImg(String largeUrl) {
		this.largeurl = largeUrl;
	}

	/**
	 * @return the smallurl
	 */
	public String getSmallImg() {
		return smallurl;
	}

	/**
	 * @param smallUrl
	 *            the smallurl to set
	 */
	public void setSmallImg(String smallUrl) {
		this.smallurl = smallUrl;
	}

}
