package com.torvivex.client.bean;

/**
 * The "Message" of a post reply.
 */
public class LoginMessageBean {
	private String messageval;
	private String messagestr;

	public String getMessageval() {
		return messageval;
	}
}
