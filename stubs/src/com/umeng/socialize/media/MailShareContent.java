/* Stand-in for the Umeng social SDK's MailShareContent: what to share to mail. */
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {

	public MailShareContent(UMImage image) {
		super(image);
	}
}
