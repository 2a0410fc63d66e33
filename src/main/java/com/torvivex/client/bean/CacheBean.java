package com.torvivex.client.bean;

/**
 * One row of tbl_forum: every declared field is a String column.
 */
public class CacheBean {
	private String cid;
	private String jsonData;
	private String cacheTime;
	private String type;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}

	public void setType(String type) {
		this.type = type;
	}
}
