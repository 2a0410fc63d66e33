package com.torvivex.client.bean;

import java.util.List;

/**
 * Cover pictures from the start-up reply; status "1" stores them, "0" downloads them.
 */
public class CoverDataBean {
	/**
	 * Kept as text; "1" and "0" are the values named above.
	 */
	private String status;
	private List<AdBean> data;

	public String getStatus() {
		return status;
	}

	public List<AdBean> getData() {
		return data;
	}

	public void setData(List<AdBean> data) {
		this.data = data;
	}
}
