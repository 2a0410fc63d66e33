package com.torvivex.client.bean;

import java.io.Serializable;

/**
 * The content of one post row: text, or an image url.
 */
public class PostDetailTypeBean implements Serializable {
	/**
	 * Kept fixed so the list can pass through an Intent extra, as ImageBrowseActivity reads it.
	 */
	private static final long serialVersionUID = 1L;
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
