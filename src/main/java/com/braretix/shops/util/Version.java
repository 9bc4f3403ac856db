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

	public float getlatestVersionCode() {
		return latestVersionCode;
	}

	public void setlatestVersionCode(float latestVersionCode) {
		this.latestVersionCode = latestVersionCode;
	}
}
