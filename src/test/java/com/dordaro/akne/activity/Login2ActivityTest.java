/*
 * Tests for the login screen. A correct password stores the user's id, name and nickname, opens
 * the device list and changes Global_Data.loginType from 0 to 1. A wrong password shows the
 * server's message and stores nothing. Bad fields and a missing network are rejected with a toast
 * before any request is sent.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Login2ActivityTest {

	/**
	 * Fills both fields and taps the login button.
	 */
	static void type(Login2Activity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.login2PhoneEditText)).setText(phone);
		((EditText) login.findViewById(R.id.login2PwdEditText)).setText(pwd);
		login.findViewById(R.id.login2LoginButton).performClick();
	}

	@Test
	public void loginWithGoodPasswordStoresUserAndOpensDeviceList() {
		String mobile = TestSupport.newMobile();
		String userId = TestSupport.server().addUser(mobile, "abc123", "nick");
		// loginType is static, so it is set to 0 here and the later assert that it became 1 proves
		// the login set it.
		Global_Data.loginType = 0;
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		type(login, mobile, "abc123");
		TestSupport.waitFor(login::isFinishing);
		assertEquals(DevicesActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(userId, ShareUtils.getUserId(login));
		assertEquals(mobile, ShareUtils.getUserName(login));
		assertEquals("nick", ShareUtils.getNickName(login));
		assertEquals(1, Global_Data.loginType);
	}

	@Test
	public void loginWithWrongPasswordShowsServerMessage() {
		String mobile = TestSupport.newMobile();
		TestSupport.server().addUser(mobile, "abc123", "nick");
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		type(login, mobile, "abc124");
		// The server answers asynchronously, so the test waits for the toast.
		TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", ShareUtils.getUserId(login));
	}

	@Test
	public void loginChecksFieldsAndNetworkBeforeAsking() {
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		// Rows are phone, password, expected toast: empty phone, ten digits starting with 2, empty
		// password, five-character password, and an underscore in the password.
		String[][] cases = { { "", "abc123", "用户名不能为空" }, { "2390000000", "abc123", "请输入正确的手机号码" },
				{ "13900000000", "", "密码不能为空" },
				{ "13900000000", "abc12", "请输入由数字、英文字母组成的六到十位数密码,区分大小写" },
				{ "13900000000", "abc_123", "请输入由数字、英文字母组成的六到十位数密码,区分大小写" } };
		for (String[] c : cases) {
			type(login, c[0], c[1]);
			// The phone/password prefix names the failing row in the assert message.
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		// A null active network means offline. The fields that follow are valid, so only the
		// network check can stop the login.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(login, "13900000000", "abc123");
		assertEquals("请连接网络，否则无法登录", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
