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

	public void setMessageval(String messageval) {
		this.messageval = messageval;
	}

	public String getMessagestr() {
		return messagestr;
	}

	public void setMessagestr(String messagestr) {
		this.messagestr = messagestr;
	}
}
