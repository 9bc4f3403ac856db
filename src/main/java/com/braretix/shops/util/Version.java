/*
 * Holds the web URL and the latest version code that describe the newest release on the server, as
 * a bean with getters and setters.
 */
package com.braretix.shops.util;

/**
 * 服务器上的最新版本
 */
public class Version {
	private String webUrl;
	private float latestVersionCode;

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public float getLatestVersionCode() {
		return latestVersionCode;
	}

	public void setLatestVersionCode(float latestVersionCode) {
		this.latestVersionCode = latestVersionCode;
	}
}
