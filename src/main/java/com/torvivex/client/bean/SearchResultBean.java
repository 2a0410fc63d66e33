/*
 * Wraps a search reply. Its data holds the found threads as PostsBean, the type
 * MyPostThreadListAdapter shows, and the PageInfo whose hasNext tells whether another page
 * follows.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * Reply of a search: the threads found and their paging.
 */
public class SearchResultBean {
	private SearchDataBean data;

	public SearchDataBean getData() {
		return data;
	}

	public void setData(SearchDataBean data) {
		this.data = data;
	}

	public static class SearchDataBean {
		private List<PostsBean> forumlist;
		private PageInfo pageinfo;

		public List<PostsBean> getForumlist() {
			return forumlist;
		}

		public void setForumlist(List<PostsBean> forumlist) {
			this.forumlist = forumlist;
		}

		public PageInfo getPageinfo() {
			return pageinfo;
		}

		public void setPageinfo(PageInfo pageinfo) {
			this.pageinfo = pageinfo;
		}
	}
}
