/*
 * Holds what posting the sign-in form needs: the form hash, the url to post to, the site charset,
 * the mood list that SignGridViewAdapter shows, and the fast reply texts. Moods and fast replies
 * have getters only.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * The sign-in form: form hash, moods, fast replies, and where to post it.
 */
public class SignPostParamBean {
	private String formhash;
	private String postUrl;
	private String webcharset;
	private List<SignQdxqlistBean> qdxq;
	private List<SignFastReplylistBean> fastReply;

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getWebcharset() {
		return webcharset;
	}

	public void setWebcharset(String webcharset) {
		this.webcharset = webcharset;
	}

	public List<SignQdxqlistBean> getQdxq() {
		return qdxq;
	}

	public List<SignFastReplylistBean> getFastReply() {
		return fastReply;
	}
}
