package com.torvivex.client.bean;

import java.util.List;

/**
 * Ads of one type as the start-up reply gives them; isscroll "1" lets the gallery advance by itself.
 */
public class AdListBean {
	/**
	 * Kept as the reply's text; compare it with "1".
	 */
	private String isscroll;
	private List<AdBean> data;

	public String getIsscroll() {
		return isscroll;
	}

	public void setIsscroll(String isscroll) {
		this.isscroll = isscroll;
	}

	public List<AdBean> getData() {
		return data;
	}

	public void setData(List<AdBean> data) {
		this.data = data;
	}
}
