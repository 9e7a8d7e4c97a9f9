/* Stand-in for ShareSDK OneKeyShare's ShareContentCustomizeCallback: lets the app change a share per platform. */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
