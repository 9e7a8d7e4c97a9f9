/* Stand-in for the Umeng social SDK's SinaShareContent: what to share to Sina Weibo. */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

	public SinaShareContent(UMImage image) {
		super(image);
	}
}
