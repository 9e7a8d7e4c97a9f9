/* Stand-in for the Umeng social SDK's SmsShareContent: what to share to SMS. */
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {

	public SmsShareContent(UMImage image) {
		super(image);
	}
}
