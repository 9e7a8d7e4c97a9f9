/* Stand-in for the Umeng social SDK's SmsHandler: the SMS share platform (signs in nowhere). */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
