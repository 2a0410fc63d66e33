/*
 * One thread row as MyPostThreadListAdapter shows it: subject, author, dateline and reply count,
 * all strings. urls is not shown in that row, and subject and replies have getters only.
 */
package com.torvivex.client.bean;

/**
 * One thread in a list.
 */
public class PostsBean {
	private String subject;
	private String author;
	private String dateline;
	private String replies;
	private String urls;

	public String getSubject() {
		return subject;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getReplies() {
		return replies;
	}

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}
}
