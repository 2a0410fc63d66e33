package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

/**
 * A forum's thread list as PostService builds it: each forumlist entry maps "pb" to a PostsBean and "isClick" to whether it was read.
 */
public class PostsDataBean {
	private String loginsign;
	private String message;
	private String postdatainfo;
	/**
	 * Untyped maps: readers must cast "pb" to PostsBean and "isClick" to the type it was stored
	 * as.
	 */
	private List<Map<String, Object>> forumlist;
	private List<HomeChildren> subforumlist;
	private PageInfo pageinfo;

	public void setLoginsign(String loginsign) {
		this.loginsign = loginsign;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPostdatainfo(String postdatainfo) {
		this.postdatainfo = postdatainfo;
	}

	public List<Map<String, Object>> getForumlist() {
		return forumlist;
	}

	public void setForumlist(List<Map<String, Object>> forumlist) {
		this.forumlist = forumlist;
	}

	public List<HomeChildren> getSubforumlist() {
		return subforumlist;
	}

	public void setSubforumlist(List<HomeChildren> subforumlist) {
		this.subforumlist = subforumlist;
	}

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public void setPageinfo(PageInfo pageinfo) {
		this.pageinfo = pageinfo;
	}
}
