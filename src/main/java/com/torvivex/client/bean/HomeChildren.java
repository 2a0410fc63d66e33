/*
 * Holds a subforum's title and its urls as strings, with plain getters and setters.
 */
package com.torvivex.client.bean;

/**
 * A subforum entry.
 */
public class HomeChildren {
	private String title;
	private String urls;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}
}
