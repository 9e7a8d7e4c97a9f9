/*
 * Covers both password flows against the test server: resetting a forgotten password from the
 * login screen, and changing it from settings. Helpers fill in the fields and tap the next button.
 * Field checks show their toast right away, so those cases are read straight after the tap, while
 * server results are awaited with TestSupport.waitFor. The change flow depends on
 * Global_Data.loginType, which each test sets explicitly.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class AccountPasswordTest {

	/**
	 * The field whose id contains Code receives the new password, and the newPassword field
	 * receives the repeat.
	 */
	private static void reset(ForgetPasswordActivity forget, String pwd, String again) {
		((EditText) forget.findViewById(R.id.forgetPasswordCodeEditText)).setText(pwd);
		((EditText) forget.findViewById(R.id.forgetPasswordnewPasswordEditText)).setText(again);
		forget.findViewById(R.id.forgetPasswordNextTextView).performClick();
	}

	/**
	 * Taps the change-password row. Returns null when settings started no screen, as happens when
	 * loginType is 0; otherwise it builds that screen from the intent.
	 */
	private static Modify_Password1Activity openChangePassword() {
		ApplicationSettingActivity settings = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
		settings.findViewById(R.id.SettingLayoutA_modifypassword).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(Modify_Password1Activity.class, next).setup().get();
	}

	private static void change(Modify_Password1Activity modify, String old, String pwd, String again) {
		((EditText) modify.findViewById(R.id.modifyPassword1OldPasswordEditText)).setText(old);
		((EditText) modify.findViewById(R.id.modifyPassword1newPasswordEditText)).setText(pwd);
		((EditText) modify.findViewById(R.id.modifyPassword1newAgainPasswordEditText)).setText(again);
		modify.findViewById(R.id.modifyPassword1NextTextView).performClick();
	}

	@Test
	public void forgottenPasswordIsResetAndThenLogsIn() {
		// A fresh mobile number is registered on the server with password abc123, so the reset
		// targets a user that exists.
		String mobile = TestSupport.newMobile();
		TestSupport.server().addUser(mobile, "abc123", "nick");
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		((EditText) login.findViewById(R.id.login2PhoneEditText)).setText(mobile);
		// With a phone number typed in, the forget link starts the reset screen, which the next
		// line builds from that intent.
		login.findViewById(R.id.login2ForgetTextView).performClick();
		ForgetPasswordActivity forget = Robolectric
				.buildActivity(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		reset(forget, "new456", "new456");
		// The reset screen finishes once the server accepts the request, so waiting on isFinishing
		// waits for that answer.
		TestSupport.waitFor(forget::isFinishing);
		assertEquals("恭喜你更改密码成功", ShadowToast.getTextOfLatestToast());

		// The login screen finishes only if the new password works, which proves the reset reached
		// the server.
		Login2ActivityTest.type(login, mobile, "new456");
		TestSupport.waitFor(login::isFinishing);
	}

	@Test
	public void resetChecksPhoneAndPasswords() {
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		// With the phone box empty, the link shows a toast and starts nothing.
		login.findViewById(R.id.login2ForgetTextView).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The reset screen is built directly with a phone extra, using a number that no server
		// user has.
		Intent intent = new Intent().putExtra("phone", TestSupport.newMobile());
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
		// Each row holds password, repeat and expected toast. The rows cover an empty password,
		// one too short at three characters, and a mismatch in letter case only.
		String[][] cases = { { "", "", "请输入密码" }, { "abc", "abc", "请输入由数字、英文字母组成的六到十位数密码,区分大小写" },
				{ "abc123", "ABC123", "两次密码输入不一致" } };
		for (String[] c : cases) {
			reset(forget, c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		// a phone the server does not know
		reset(forget, "abc123", "abc123");
		// The failure comes back from the server later, so it is polled for.
		TestSupport.waitFor(() -> "找回密码失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordIsChangedAndTheOldOneRefused() {
		TestSupport.login();
		// 1 marks a phone login, the only kind for which settings opens the change screen.
		Global_Data.loginType = 1;
		Modify_Password1Activity modify = openChangePassword();
		change(modify, "abc123", "new456", "new456");
		TestSupport.waitFor(modify::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// The new password is also stored locally, and ShareUtils reads it back here.
		assertEquals("new456", ShareUtils.getUserPwd(modify));

		// A second change that gives the original password now fails on the server, and the screen
		// stays open.
		Modify_Password1Activity again = openChangePassword();
		change(again, "abc123", "xyz789", "xyz789");
		TestSupport.waitFor(() -> "旧密码不正确，请确认!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void changePasswordChecksLoginKindAndFields() {
		TestSupport.login();
		Global_Data.loginType = 0;
		// With loginType 0, settings refuses: it shows a toast and starts no screen, hence the
		// null.
		assertNull(openChangePassword());
		assertEquals("只有用手机号登录时才能修改密码哦！", ShadowToast.getTextOfLatestToast());

		Global_Data.loginType = 1;
		Modify_Password1Activity modify = openChangePassword();
		// Each row holds old, new, repeat and expected toast. The second row has both new and
		// repeat empty, which shows the new password is checked before the repeat. The last two
		// rows show the format rule applies to the old password (abc) as well as the new one
		// (underscore).
		String[][] cases = { { "", "new456", "new456", "旧密码不能为空" }, { "abc123", "", "", "新密码不能为空" },
				{ "abc123", "new456", "", "请再次输入新密码" }, { "abc123", "new456", "new457", "请输入相同的新密码" },
				{ "abc", "new456", "new456", "请输入由数字、英文字母组成的六到十位数密码,区分大小写" },
				{ "abc123", "new_45", "new_45", "请输入由数字、英文字母组成的六到十位数密码,区分大小写" } };
		for (String[] c : cases) {
			change(modify, c[0], c[1], c[2]);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected inputs closed the screen.
		assertFalse(modify.isFinishing());
	}
}
