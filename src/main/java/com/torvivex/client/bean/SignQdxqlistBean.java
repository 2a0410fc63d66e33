package com.torvivex.client.bean;

/**
 * One mood of the sign-in form.
 */
public class SignQdxqlistBean {
	/**
	 * Neither field has a setter, so only parsing fills them.
	 */
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
