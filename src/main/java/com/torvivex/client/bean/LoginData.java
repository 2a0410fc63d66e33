/*
 * Plain holder of the logged-in user's uid, name, user space url and success flag, all strings.
 * MainActivity reads the user space url to open the user's own profile, passing "" when it is
 * null.
 */
package com.torvivex.client.bean;

/**
 * The logged-in user as saved by CommonUtil.
 */
public class LoginData {
	private String uid;
	private String userName;
	private String userSpaceUrl;
	private String success;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserSpaceUrl() {
		return userSpaceUrl;
	}

	public void setUserSpaceUrl(String userSpaceUrl) {
		this.userSpaceUrl = userSpaceUrl;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}
}
