/*
 * Carries one thread row: itemType names the row's kind, and the poster's author, dateline, floor,
 * avatar and space links sit beside pdTypeBean. Fields start null or 0, and floor and replyUrl
 * have no setter, so they keep whatever was placed in the fields directly.
 */
package com.torvivex.client.bean;

/**
 * One row of a thread: itemType 0 poster, 1 text, 2 picture, 3 gif, 4 quoted block.
 */
public class ThreadDetailBean {
	/**
	 * Defaults to 0, so a bean whose type is never set counts as a poster row.
	 */
	private int itemType;
	private String author;
	private String dateline;
	private String floor;
	private String avatarUrl;
	private String userSpaceUrl;
	private String replyUrl;
	private PostDetailTypeBean pdTypeBean;

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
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

	public String getFloor() {
		return floor;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getUserSpaceUrl() {
		return userSpaceUrl;
	}

	public void setUserSpaceUrl(String userSpaceUrl) {
		this.userSpaceUrl = userSpaceUrl;
	}

	public String getReplyUrl() {
		return replyUrl;
	}

	public PostDetailTypeBean getPdTypeBean() {
		return pdTypeBean;
	}

	public void setPdTypeBean(PostDetailTypeBean pdTypeBean) {
		this.pdTypeBean = pdTypeBean;
	}
}
