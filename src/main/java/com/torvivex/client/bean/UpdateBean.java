/*
 * Holds neekUpdate, versionName and downloadUrl as strings; the class only reads them, and each
 * stays null until filled.
 */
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

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
