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

	public void setAvtUrl(String avtUrl) {
		this.avtUrl = avtUrl;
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

	public void setFriendNum(String friendNum) {
		this.friendNum = friendNum;
	}

	public String getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(String threadNum) {
		this.threadNum = threadNum;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRegisterTm() {
		return registerTm;
	}

	public void setRegisterTm(String registerTm) {
		this.registerTm = registerTm;
	}

	public String getOnlineTm() {
		return onlineTm;
	}

	public void setOnlineTm(String onlineTm) {
		this.onlineTm = onlineTm;
	}

	public String getLastVisitTm() {
		return lastVisitTm;
	}

	public void setLastVisitTm(String lastVisitTm) {
		this.lastVisitTm = lastVisitTm;
	}

	public String getLastPostTm() {
		return lastPostTm;
	}

	public void setLastPostTm(String lastPostTm) {
		this.lastPostTm = lastPostTm;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getPrestige() {
		return prestige;
	}

	public void setPrestige(String prestige) {
		this.prestige = prestige;
	}

	public String getHighPraise() {
		return highPraise;
	}

	public void setHighPraise(String highPraise) {
		this.highPraise = highPraise;
	}

	public String getDevote() {
		return devote;
	}

	public void setDevote(String devote) {
		this.devote = devote;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
