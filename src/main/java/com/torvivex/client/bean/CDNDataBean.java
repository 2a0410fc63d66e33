package com.torvivex.client.bean;

/**
 * The "cdn" part of the start-up reply.
 */
public class CDNDataBean {
	private CdnBean data;

	public CdnBean getData() {
		return data;
	}

	public void setData(CdnBean data) {
		this.data = data;
	}

	public static class CdnBean {
		private String cdn;

		public String getCdn() {
			return cdn;
		}
	}
}
