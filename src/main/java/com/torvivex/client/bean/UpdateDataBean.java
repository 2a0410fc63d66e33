package com.torvivex.client.bean;

/**
 * The "version" part of the start-up reply.
 */
public class UpdateDataBean {
	/**
	 * Null until it is set or parsed.
	 */
	private UpdateBean data;

	public UpdateBean getData() {
		return data;
	}

	public void setData(UpdateBean data) {
		this.data = data;
	}
}
