/* Stand-in for the Umeng social SDK's TencentWbShareContent: what to share to Tencent Weibo. */
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {

	public TencentWbShareContent(UMImage image) {
		super(image);
	}
}
