/*
 * Holds qdmsg, a notice's text; no setter exists to change it.
 */
package com.torvivex.client.bean;

/**
 * One sign-in notice.
 */
public class SignQdMsgtBean {
	private String qdmsg;

	public String getQdmsg() {
		return qdmsg;
	}
}
