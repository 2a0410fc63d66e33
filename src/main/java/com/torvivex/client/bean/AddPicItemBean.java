package com.torvivex.client.bean;

/**
 * A local picture chosen for a post.
 */
public class AddPicItemBean {
	/**
	 * A path on the device, not a url.
	 */
	private String picPath;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
