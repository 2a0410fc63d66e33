package com.torvivex.client.bean;

/**
 * The floating tail ad of the start-up reply.
 */
public class TailDataBean {
	/**
	 * The setter lets a caller replace the ad, or clear it with null.
	 */
	private AdBean data;

	public AdBean getData() {
		return data;
	}

	public void setData(AdBean data) {
		this.data = data;
	}
}
