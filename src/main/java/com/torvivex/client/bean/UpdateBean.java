package com.torvivex.client.bean;

/**
 * Update data of the start-up reply.
 */
public class UpdateBean {
	private String neekUpdate;
	private String versionName;
	private String downloadUrl;

	public String getNeekUpdate() {
		return neekUpdate;
	}

	public void setNeekUpdate(String neekUpdate) {
		this.neekUpdate = neekUpdate;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
