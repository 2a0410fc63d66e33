package com.torvivex.client.bean;

/**
 * What a search needs from the search page: its form hash.
 */
public class SearchInfoDataBean {
	private String formhash;

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}
}
