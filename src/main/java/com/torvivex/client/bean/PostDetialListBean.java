/*
 * Pairs a thread's rows with the list of its pictures. The picture list is an ArrayList of
 * Serializable beans, the type ImageBrowseActivity reads back from its intent extra.
 */
package com.torvivex.client.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread's rows and the urls of its pictures.
 */
public class PostDetialListBean {
	private List<ThreadDetailBean> forummsginfo;
	private ArrayList<PostDetailTypeBean> imgList;

	public List<ThreadDetailBean> getForummsginfo() {
		return forummsginfo;
	}

	public void setForummsginfo(List<ThreadDetailBean> forummsginfo) {
		this.forummsginfo = forummsginfo;
	}

	public ArrayList<PostDetailTypeBean> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<PostDetailTypeBean> imgList) {
		this.imgList = imgList;
	}
}
