package com.torvivex.client.bean;

/**
 * One sign-in notice.
 */
public class SignQdMsgtBean {
	private String qdmsg;

	public String getQdmsg() {
		return qdmsg;
	}

	public void setQdmsg(String qdmsg) {
		this.qdmsg = qdmsg;
	}
}
