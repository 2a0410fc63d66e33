/*
 * Carries a user's profile: avatar url, name, group, friend and thread counts, register, online,
 * last-visit and last-post times, and integral, prestige, highPraise, devote and money. Every
 * value is a String, counts and times included, so callers must parse any they need as numbers.
 * Only userName has a setter; the rest keep what was placed in the fields.
 */
package com.torvivex.client.bean;

/**
 * A user's profile.
 */
public class UserBean {
	private String avtUrl;
	private String userName;
	private String friendNum;
	private String threadNum;
	private String groupName;
	private String registerTm;
	private String onlineTm;
	private String lastVisitTm;
	private String lastPostTm;
	private String integral;
	private String prestige;
	private String highPraise;
	private String devote;
	private String money;

	public String getAvtUrl() {
		return avtUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFriendNum() {
		return friendNum;
	}

	public String getThreadNum() {
		return threadNum;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getRegisterTm() {
		return registerTm;
	}

	public String getOnlineTm() {
		return onlineTm;
	}

	public String getLastVisitTm() {
		return lastVisitTm;
	}

	public String getLastPostTm() {
		return lastPostTm;
	}

	public String getIntegral() {
		return integral;
	}

	public String getPrestige() {
		return prestige;
	}

	public String getHighPraise() {
		return highPraise;
	}

	public String getDevote() {
		return devote;
	}

	public String getMoney() {
		return money;
	}
}
