package com.torvivex.client.bean;

/**
 * A ready-made sign-in text.
 */
public class SignFastReplylistBean {
	private String fastreplyId;
	private String fastreplyName;

	public String getFastreplyId() {
		return fastreplyId;
	}

	public void setFastreplyId(String fastreplyId) {
		this.fastreplyId = fastreplyId;
	}

	public String getFastreplyName() {
		return fastreplyName;
	}

	public void setFastreplyName(String fastreplyName) {
		this.fastreplyName = fastreplyName;
	}
}
