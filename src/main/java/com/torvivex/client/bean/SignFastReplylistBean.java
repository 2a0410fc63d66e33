/*
 * Holds a ready-made sign-in text's id and name; only the name is read.
 */
package com.torvivex.client.bean;

/**
 * A ready-made sign-in text.
 */
public class SignFastReplylistBean {
	private String fastreplyId;
	private String fastreplyName;

	public String getFastreplyName() {
		return fastreplyName;
	}
}
