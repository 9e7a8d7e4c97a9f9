/* Stand-in for the Umeng social SDK's EmailHandler: the mail share platform (signs in nowhere). */
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
