package com.torvivex.client.bean;

/**
 * One row of tbl_forum: every declared field is a String column.
 */
public class CacheBean {
	private String cid;
	private String jsonData;
	private String cacheTime;
	private String type;

	public CacheBean() {
	}

	/**
	 * Arguments go in column order: cid, jsonData, cacheTime, type.
	 */
	public CacheBean(String cid, String jsonData, String cacheTime, String type) {
		this.cid = cid;
		this.jsonData = jsonData;
		this.cacheTime = cacheTime;
		this.type = type;
	}

	public String getCid() {
		return cid;
	}

	public String getJsonData() {
		return jsonData;
	}
}
