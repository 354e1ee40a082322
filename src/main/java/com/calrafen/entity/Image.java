/*
 * Serializable pair of large and small image URLs. The accessors are named BigImg and SmallImg
 * while the fields are largeurl and smallurl, so field-based mapping sees largeurl and smallurl,
 * whereas property-based access sees bigImg and smallImg.
 */
package com.calrafen.entity;

import java.io.Serializable;

public class Image implements Serializable{
	private String largeurl;
	private String smallurl;

	public String getBigImg() {
		return largeurl;
	}

	public void setBigImg(String largeUrl) {
		this.largeurl = largeUrl;
	}

	public String getSmallImg() {
		return smallurl;
	}

	public void setSmallImg(String smallUrl) {
		this.smallurl = smallUrl;
	}






}
