/*
 * Stand-in for the Umeng social SDK's common share-content type: the title, text, link and image
 * of one share, set by the app for each platform.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	protected String title;
	protected String shareContent;
	protected String targetUrl;
	protected UMImage shareImage;

	protected BaseShareContent() {
	}

	protected BaseShareContent(UMImage image) {
		shareImage = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}
}
