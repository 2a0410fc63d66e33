package com.torvivex.client.bean;

/**
 * Paging of a list reply; hasNext "1" means another page follows.
 */
public class PageInfo {
	private String page;
	/**
	 * Compare with "1"; any other value, or null, means there is no next page.
	 */
	private String hasNext;

	public String getPage() {
		return page;
	}

	public String getHasNext() {
		return hasNext;
	}
}
