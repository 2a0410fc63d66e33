/*
 * Holds the session user's QQ binding sign, its index and user space url as strings; only the url
 * has a setter.
 */
package com.torvivex.client.bean;

/**
 * QQ binding state of the session's user.
 */
public class QqLoginBean {
	private String bindSign;
	private String bindsignIndex;
	private String userSpaceUrl;

	public String getBindSign() {
		return bindSign;
	}

	public String getBindsignIndex() {
		return bindsignIndex;
	}

	public String getUserSpaceUrl() {
		return userSpaceUrl;
	}

	public void setUserSpaceUrl(String userSpaceUrl) {
		this.userSpaceUrl = userSpaceUrl;
	}
}
