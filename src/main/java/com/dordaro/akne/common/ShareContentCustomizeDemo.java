/*
 * Implements the ShareSDK one-key share customization hook with an empty body, so each platform
 * shares the parameters as given.
 */
package com.dordaro.akne.common;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/** 按平台定制分享内容的回调，目前不修改分享参数 */
public class ShareContentCustomizeDemo implements
ShareContentCustomizeCallback {

@Override
public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

}

}
