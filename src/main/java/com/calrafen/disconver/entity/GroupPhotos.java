package com.calrafen.disconver.entity;

/**
 * A photo of a group.
 */
public class GroupPhotos {

	/**
	 * Null when the JSON has no surl.
	 */
	private String surl;

	public String getSurl() {
		return surl;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}
}
