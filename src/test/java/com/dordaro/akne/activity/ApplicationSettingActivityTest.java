/*
 * Tests the settings screen started as the device list starts it: the profile header, the nickname
 * dialog, the rows that open other screens, and the app update check and download. The helpers
 * here are package-visible statics reused by other tests: settings() builds the screen, account()
 * reads the stored account back through a login, and breakNetwork() routes connections to an
 * unreachable proxy. The restore() method resets the proxy, the server's app version and any
 * opened device lists after each test, because all of these are shared across tests. Most results
 * arrive asynchronously, so checks poll with TestSupport.waitFor before asserting.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordaro.akne.CustomView.UpdateDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.ShareUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/** The settings screen as the device list opens it: profile, nickname, the rows' screens, the app update. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingActivityTest {

	/**
	 * Captured at class load, before any test replaces it, so restore() can put it back.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	@After
	public void restore() {
		// Undoes shared changes in order: the proxy selector, the server's advertised version
		// (tests lower it), then device list screens left open by other tests.
		ProxySelector.setDefault(DIRECT);
		TestSupport.server().setAppVersion("1.1");
		new DevicesActivityTest().closeScreens();
	}

	/** The settings screen started as the device list's settings button starts it (no extras). */
	static ActivityController<ApplicationSettingActivity> settings() {
		// Called only for its side effect; the result is not used.
		TestSupport.server();
		return Robolectric.buildActivity(ApplicationSettingActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), ApplicationSettingActivity.class)).setup();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The account as the stand-in keeps it, read back through a login. */
	static JSONObject account() {
		// A one-element array lets the callback store the answer; waitFor polls until it is set,
		// so the call returns the parsed login reply.
		JSONObject[] r = {null};
		XinSerManager.login(null, ShareUtils.getUserName(RuntimeEnvironment.getApplication()), "abc123",
				json -> r[0] = json);
		TestSupport.waitFor(() -> r[0] != null);
		return r[0];
	}

	/** Makes every HTTP connection of the app fail, as with the server unreachable. */
	static void breakNetwork() {
		// Sends every URI through an HTTP proxy at local port 1, so connections that consult the
		// default selector fail; connectFailed ignores the failure notice.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	static void toastSoon(String text) {
		// Polls, because the toast follows an asynchronous request.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static int imageRes(View image) {
		// Reads the resource id the drawable was created from, so callers compare it with
		// R.drawable ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pageShowsNicknameAvatarAndUpdateMarksOnEachResume() {
		Context app = RuntimeEnvironment.getApplication();
		ShareUtils.setNickName(app, "小明");
		ShareUtils.setPortrait(app, "7");
		ShareUtils.setUpdateAble(app, true);
		ShareUtils.setUpdateAbleHardware(app, false);
		// Values stored before setup are read as the screen starts.
		ActivityController<ApplicationSettingActivity> c = settings();
		ApplicationSettingActivity a = c.get();

		assertEquals("小明", ((TextView) a.findViewById(R.id.settingTextViewAA)).getText().toString());
		assertEquals(R.drawable.head_7, imageRes(a.findViewById(R.id.settingHeadImageView)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.SettingLayoutBNewImage).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.SettingLayoutCNewImage).getVisibility());

		ShareUtils.setPortrait(app, "20");
		ShareUtils.setUpdateAble(app, false);
		ShareUtils.setUpdateAbleHardware(app, true);
		// The new stored values show after pause and resume, so the page rereads them on each
		// resume and not only on create.
		c.pause().resume();
		assertEquals(R.drawable.head_20, imageRes(a.findViewById(R.id.settingHeadImageView)));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.SettingLayoutBNewImage).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.SettingLayoutCNewImage).getVisibility());
	}

	@Test
	public void changedNicknameIsStoredAndShownOnTheDeviceList() {
		TestSupport.login();
		ShareUtils.setNickName(RuntimeEnvironment.getApplication(), "tester");
		ActivityController<DevicesActivity> list = Robolectric.buildActivity(DevicesActivity.class).setup();
		DevicesActivityTest.opened.add(list);
		DevicesActivity devices = list.get();
		// Waits until the list shows its one row, so the list has loaded before its button is
		// used.
		TestSupport.waitFor(() -> {
			ListView l = (ListView) ((ViewGroup) devices.findViewById(R.id.vp_list)).getChildAt(0);
			return l != null && l.getChildCount() == 1;
		});
		click(devices, R.id.devicesUpdateButtonImage);
		list.pause();
		// Reuses the intent the list started, so the settings screen opens exactly as the list
		// opens it.
		ApplicationSettingActivity a = Robolectric.buildActivity(ApplicationSettingActivity.class,
				shadowOf(devices).getNextStartedActivity()).setup().get();

		click(a, R.id.SettingLayoutA);
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText field = (EditText) edit.findViewById(R.id.EditDialogE1);
		assertEquals("tester", field.getText().toString());
		field.setText("新名字");
		edit.findViewById(R.id.EditDialogT2).performClick();

		toastSoon("修改昵称成功");
		assertFalse(edit.isShowing());
		assertEquals("新名字", ((TextView) a.findViewById(R.id.settingTextViewAA)).getText().toString());
		// Read back from the server through a login, so this proves the nickname was stored there
		// and not only locally.
		assertEquals("新名字", account().optString("usernickname"));

		a.finish();
		// Resuming the list stands for returning from settings; its name label updates
		// asynchronously, hence the wait.
		list.resume();
		TextView shown = (TextView) devices.findViewById(R.id.devicesUserNameTextView);
		TestSupport.waitFor(() -> "新名字".equals(shown.getText().toString()));
	}

	@Test
	public void nicknameEmptyOrRefusedKeepsTheDialogOpen() {
		// The server knows no such user, so the rename request is refused.
		ShareUtils.setUserId(RuntimeEnvironment.getApplication(), "no-such-user");
		ShareUtils.setNickName(RuntimeEnvironment.getApplication(), "旧名");
		ApplicationSettingActivity a = settings().get();
		click(a, R.id.SettingLayoutA);
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText field = (EditText) edit.findViewById(R.id.EditDialogE1);

		field.setText("");
		edit.findViewById(R.id.EditDialogT2).performClick();
		// The empty name is refused locally before any request, so the toast is checked without
		// waiting.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

		field.setText("新名");
		edit.findViewById(R.id.EditDialogT2).performClick();
		toastSoon("修改昵称失败");
		// After a refusal the dialog stays open, and both the stored and the shown nickname keep
		// the old value.
		assertTrue(edit.isShowing());
		assertEquals("旧名", ShareUtils.getNickName(a));
		assertEquals("旧名", ((TextView) a.findViewById(R.id.settingTextViewAA)).getText().toString());
	}

	@Test
	public void offlineRowsOnlyToast() {
		// A null active network makes the screen treat itself as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ApplicationSettingActivity a = settings().get();

		click(a, R.id.SettingLayoutB);
		assertEquals("请连接网络，否则无法进行版本更新", ShadowToast.getTextOfLatestToast());
		click(a, R.id.SettingLayoutC);
		assertEquals("请连接网络，否则无法进行硬件更新", ShadowToast.getTextOfLatestToast());
		// Offline, the update rows only toast; no screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());

		click(a, R.id.SettingLayoutA);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.EditDialogE1)).setText("新名");
		edit.findViewById(R.id.EditDialogT2).performClick();
		assertEquals("请连接网络，否则无法修改昵称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOpenAvatarDeviceManagerFirmwareAndAbout() {
		ApplicationSettingActivity a = settings().get();
		// Parallel arrays: clicking rows[i] must start screens[i] with an intent that carries no
		// extras.
		int[] rows = {R.id.settingHeadImageView, R.id.SettingLayoutD_3, R.id.SettingLayoutC, R.id.SettingLayoutD};
		Class<?>[] screens = {HeadImage_SetActivity.class, DevicesManagerActivity.class, HardWareUpdateActivity.class,
				AboutUsActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertNull(next.getExtras());
		}
	}

	@Test
	public void newVersionShowsItsQrCodeThenDownloadsAndPromptsInstall() throws Exception {
		ApplicationSettingActivity a = settings().get();
		click(a, R.id.SettingLayoutB);
		// This toast is checked at once, while the update dialog comes only after the server's
		// answer.
		assertEquals("检测新版本，请稍后...", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

		Dialog update = ShadowDialog.getLatestDialog();
		// The current version comes from the app and the latest from the server, which restore()
		// sets back to 1.1 after each test.
		assertEquals("当前版本是1.0,\n最新版本是1.1,",
				((TextView) update.findViewById(R.id.UpdateDialogT4)).getText().toString());
		assertEquals("http://server.example/download/akne.apk", AppInforBean.updateURL);
		Bitmap qr = ((BitmapDrawable) ((ImageView) update.findViewById(R.id.download_erweima)).getDrawable())
				.getBitmap();
		// Reads the QR bitmap as 400 by 400 pixels and decodes it with ZXing; the decoded text
		// must equal the stored update URL.
		int[] pixels = new int[400 * 400];
		qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
		assertEquals(AppInforBean.updateURL, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(400, 400, pixels)))).getText());

		update.findViewById(R.id.UpdateDialogT2).performClick();
		// ProgressDialog extends AlertDialog, so this waits past the download's progress dialog
		// for the install prompt.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertFalse(a.pBar.isShowing());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("现在更新包", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button, which starts the install intent.
		ShadowLooper.idleMainLooper();

		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Opens the downloaded file as a zip and reads its version entry, showing that the file is
		// the package the server serves as 1.1.
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			assertEquals("versionName=1.1\n",
					new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8"));
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void noNewVersionSaysCurrentIsLatest() {
		// The server now offers the app's own version, so no dialog may open.
		TestSupport.server().setAppVersion("1.0");
		ApplicationSettingActivity a = settings().get();
		click(a, R.id.SettingLayoutB);
		toastSoon("当前版本:1.0不需要更新");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateAnswerReadAfterAnotherCheckFoundNoneOnlySaysLatest() throws InterruptedException {
		// Cleared first, so the loop below waits for this check's answer to set it.
		Global_Data.updateAble = false;
		ApplicationSettingActivity a = settings().get();
		click(a, R.id.SettingLayoutB);
		// the answer naming a newer version is posted; before the screen reads it, another check clears the flag
		for (int i = 0; i < 1500 && !Global_Data.updateAble; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		Global_Data.updateAble = false;
		toastSoon("已是最新版本，不需要更新");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateCheckAndDownloadReportNetworkFailure() {
		ApplicationSettingActivity a = settings().get();
		// Broken after setup, so the screen itself opens and only the check's request fails.
		breakNetwork();
		click(a, R.id.SettingLayoutB);
		toastSoon("网络异常");
		assertNull(ShadowDialog.getLatestDialog());

		// The network works again, so the check succeeds; it is broken again just before the
		// download, so only the download fails.
		ProxySelector.setDefault(DIRECT);
		click(a, R.id.SettingLayoutB);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		breakNetwork();
		// Clears the earlier failure toast, so toastSoon waits for the download's own one.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.UpdateDialogT2).performClick();
		// Right after the click, the latest dialog is the download's progress dialog; a failure
		// must dismiss it and leave the screen open.
		Dialog progress = ShadowDialog.getLatestDialog();
		toastSoon("网络异常");
		assertFalse(progress.isShowing());
		assertFalse(a.isFinishing());
	}
}
