/* Stand-in for the Umeng social SDK's QZoneShareContent: what to share to QZone. */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {

	public QZoneShareContent(UMImage image) {
		super(image);
	}
}
