/* Stand-in for the Umeng social SDK's SinaSsoHandler: the Sina Weibo share platform (signs in nowhere). */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
