package com.torvivex.client.bean;

/**
 * Paging of a list reply; hasNext "1" means another page follows.
 */
public class PageInfo {
	private String page;
	private String hasNext;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getHasNext() {
		return hasNext;
	}

	public void setHasNext(String hasNext) {
		this.hasNext = hasNext;
	}
}
