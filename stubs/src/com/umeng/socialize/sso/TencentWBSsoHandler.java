/* Stand-in for the Umeng social SDK's TencentWBSsoHandler: the Tencent Weibo share platform (signs in nowhere). */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
