/*
 * Tests for registration. The agreement is answered through AgreementActivity's result. Declining
 * leaves the box unchecked and the register button disabled; agreeing checks the box. A successful
 * registration writes the phone and password into the app's files directory and not onto external
 * storage. The restarted login screen then goes straight on to the device list. An existing phone
 * gets the server's message, and field and network checks come before any request.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.utils.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileRegTest {

	/**
	 * Fills phone, password and repeat, then taps register.
	 */
	private static void type(MobileReg reg, String phone, String pwd, String again) {
		((EditText) reg.findViewById(R.id.MobileRegUser)).setText(phone);
		((EditText) reg.findViewById(R.id.MobileRegPwd)).setText(pwd);
		((EditText) reg.findViewById(R.id.MobileRegPwdAgain)).setText(again);
		reg.findViewById(R.id.MobileReg).performClick();
	}

	/** Opens the agreement from the register screen, taps one of its buttons and hands its result back. */
	private static void answerAgreement(MobileReg reg, int button) {
		reg.findViewById(R.id.newTopLayoutT4).performClick();
		// Reads the intent the register screen started for a result and builds the agreement
		// screen from it.
		ShadowActivity.IntentForResult asked = shadowOf(reg).getNextStartedActivityForResult();
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, asked.intent).setup().get();
		agreement.findViewById(button).performClick();
		assertTrue(agreement.isFinishing());
		// Hands the agreement's result code and intent back to the register screen.
		shadowOf(reg).receiveResult(asked.intent, shadowOf(agreement).getResultCode(),
				shadowOf(agreement).getResultIntent());
	}

	@Test
	public void registerNewPhoneWithAgreementOpensDeviceList() throws IOException {
		// External storage is marked mounted, so the file could have been written there, and the
		// assert at 506 shows it was not.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mobile = TestSupport.newMobile();
		// Called for its effect alone; the result is unused.
		TestSupport.server();
		ActivityController<Login2Activity> login = Robolectric.buildActivity(Login2Activity.class).setup();
		login.get().findViewById(R.id.login2RegisterTextView).performClick();
		MobileReg reg = Robolectric.buildActivity(MobileReg.class, shadowOf(login.get()).getNextStartedActivity())
				.setup().get();
		// The login screen is paused and stopped while the register screen is on top, so it can be
		// restarted later.
		login.pause().stop();

		answerAgreement(reg, R.id.agreementDisagreeButton);
		assertFalse(((CheckBox) reg.findViewById(R.id.newTopLayoutC1)).isChecked());
		// While the agreement is declined, the register button stays disabled.
		assertFalse(reg.findViewById(R.id.MobileReg).isEnabled());
		answerAgreement(reg, R.id.agreementAgreeButton);
		assertTrue(((CheckBox) reg.findViewById(R.id.newTopLayoutC1)).isChecked());

		type(reg, mobile, "abc123", "abc123");
		TestSupport.waitFor(reg::isFinishing);
		assertEquals("恭喜你注册成功", ShadowToast.getTextOfLatestToast());
		// the account file stays in the app's own storage, not on shared storage
		String kept = "xiaoxinair/data/xiaoxinlog.lsc";
		assertFalse(new File(Environment.getExternalStorageDirectory(), kept).exists());
		// The stored file holds the phone, "&" and the password, read as UTF-8.
		assertEquals(mobile + "&abc123", new String(Files.readAllBytes(new File(reg.getFilesDir(), kept).toPath()), "UTF-8"));

		// back on the login screen, which goes on with the stored user
		login.restart().start().resume();
		assertTrue(login.get().isFinishing());
		assertEquals(DevicesActivity.class.getName(),
				shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
		// the account that changing the password sends
		assertEquals(mobile, ShareUtils.getUserName(login.get()));
	}

	@Test
	public void registerExistingPhoneShowsServerMessage() {
		String mobile = TestSupport.newMobile();
		TestSupport.server().addUser(mobile, "abc123", "nick");
		MobileReg reg = Robolectric.buildActivity(MobileReg.class).setup().get();
		type(reg, mobile, "xyz789", "xyz789");
		TestSupport.waitFor(() -> "用户名已经存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertEquals("", ShareUtils.getUserId(reg));
	}

	@Test
	public void registerChecksFieldsBeforeAsking() {
		MobileReg reg = Robolectric.buildActivity(MobileReg.class).setup().get();
		// Rows are phone, password, repeat, expected toast: empty phone, ten digits, empty
		// password, "abc_12" (six characters, rejected only for the underscore), and mismatched
		// repeats.
		String[][] cases = { { "", "abc123", "abc123", "用户名不能为空" },
				{ "1390000000", "abc123", "abc123", "请输入正确的手机号码" },
				{ "13900000000", "", "", "密码不能为空" },
				{ "13900000000", "abc_12", "abc_12", "请输入由数字、英文字母组成的六到十位数密码,不区分大小写" },
				{ "13900000000", "abc123", "abc124", "两次密码输入不一致" } };
		for (String[] c : cases) {
			type(reg, c[0], c[1], c[2]);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(reg.isFinishing());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// A screen built while offline shows the network toast even when every field is valid.
		MobileReg offline = Robolectric.buildActivity(MobileReg.class).setup().get();
		type(offline, "13900000000", "abc123", "abc123");
		assertEquals("请连接网络，否则无法注册", ShadowToast.getTextOfLatestToast());
		// connected after the screen opened: the next tap goes on to the field checks
		shadowOf(connectivity).setActiveNetworkInfo(network);
		type(offline, "", "abc123", "abc123");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
	}
}
