package com.torvivex.client.bean;

/**
 * One ad or cover picture: its id, name, image and the page it opens.
 */
public class AdBean {
	private String adID;
	private String adname;
	private String imgUrl;
	private String webUrl;

	public String getAdID() {
		return adID;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public String getAdname() {
		return adname;
	}

	/**
	 * AdGalleryAdapter uses imgUrl both as the cell's tag and, hashed, as the picture loader's
	 * key.
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
