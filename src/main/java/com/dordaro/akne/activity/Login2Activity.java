/*
 * Logs a user in with a mobile number and password. onClick checks for an active network,
 * validates both fields, shows a progress dialog and posts the login through XinSerManager. On an
 * Ok reply the callback saves the user id, nickname, credentials, portrait and new-user flags with
 * ShareUtils, sets the global login type to 1 and opens the device list. onResume checks for a
 * saved user id each time the screen comes back, so the device list opens as soon as one has been
 * stored.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;
import com.dordaro.akne.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录
 */
public class Login2Activity extends Activity implements View.OnClickListener {

	Activity activity;
	EditText mUser, mPwd;
	/**
	 * Built once in initDialog and reused for each login attempt; the reply callback closes it.
	 */
	Dialog newnewDialog;
	String userString, pwdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login2);
		activity = this;

		mUser = (EditText) findViewById(R.id.login2PhoneEditText);
		mPwd = (EditText) findViewById(R.id.login2PwdEditText);
		findViewById(R.id.login2LoginButton).setOnClickListener(this);
		findViewById(R.id.login2RegisterTextView).setOnClickListener(this);
		findViewById(R.id.login2ForgetTextView).setOnClickListener(this);
		initDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册成功后注册页直接关闭，这里发现已保存的用户就进入设备列表
		if (!ShareUtils.getUserId(activity).equals("")) {
			toDevices();
		}
	}

	public void initDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_circle, null);
		newnewDialog = new Dialog(this, R.style.dialog);
		newnewDialog.setContentView(view);
	}

	/**
	 * Sets userString as a side effect, which checkInput and the forgot-password branch rely on.
	 * It returns true only for 11 digits that start with 1, such as 13812345678, and shows a toast
	 * otherwise.
	 */
	public boolean checkPhone() {
		userString = mUser.getText().toString();
		if (userString.equals("")) {
			ToastUtils.show(activity, "用户名不能为空");
		} else if (!userString.matches("^1([0-9]{10})$")) {
			ToastUtils.show(activity, "请输入正确的手机号码");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * pwdString is read only after the phone passes. Because matches tests the whole string, the
	 * password must be 6 to 10 letters or digits, so abc123 passes and abc-12 fails.
	 */
	public boolean checkInput() {
		if (!checkPhone()) {
			return false;
		}
		pwdString = mPwd.getText().toString();
		if (pwdString.equals("")) {
			ToastUtils.show(activity, "密码不能为空");
		} else if (!pwdString.matches("[a-z0-9A-Z]{6,10}$")) {
			ToastUtils.show(activity, "请输入由数字、英文字母组成的六到十位数密码,区分大小写");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login2RegisterTextView:
			startActivity(new Intent(activity, MobileReg.class));
			break;
		case R.id.login2ForgetTextView:
			// Forgot password needs a valid number first, which is passed on as the phone extra.
			if (checkPhone()) {
				Intent intent = new Intent(activity, ForgetPasswordActivity.class);
				intent.putExtra("phone", userString);
				startActivity(intent);
			}
			break;
		case R.id.login2LoginButton:
			ConnectivityManager mobMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfoActivity = mobMan.getActiveNetworkInfo();
			// No active network, or one that reports it is not available, stops the login before
			// any input check.
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
				ToastUtils.show(activity, "请连接网络，否则无法登录");
			} else if (checkInput()) {
				newnewDialog.show();
				DisplayUtils.getLayoutParams(newnewDialog, activity);
				TimeDownUtils.startTimeDown(newnewDialog);
				XinSerManager.login(activity, userString, pwdString,
						new XinSerManager.onSuccess() {
							@Override
							public void run(JSONObject response)
									throws JSONException {
								// Runs on the main thread, and only when the server replied with
								// parseable JSON.
								newnewDialog.dismiss();
								if (response.getString("ret").equals("Ok")) {
									ShareUtils.setFirstIn(activity, false);
									ShareUtils.setIfRefresh(activity, true);
									ShareUtils.setUserId(activity,
											response.getString("userid"));
									ShareUtils.setNickName(activity,
											response.getString("usernickname"));
									ShareUtils.setUserName(activity, userString);
									ShareUtils.setUserPwd(activity, pwdString);
									if (response.has("portrait")) {
										ShareUtils.setPortrait(activity,
												response.getString("portrait"));
									}
									// Marks the session as a mobile-number login, the same value
									// SplashActivity sets for a saved user.
									Global_Data.loginType = 1;
									// A usertype of new sets both new-user flags to true, and any
									// other value sets both to false.
									boolean isNew = response.getString("usertype")
											.equals("new");
									ShareUtils.setIsNew(activity, isNew);
									ShareUtils.setIsNewTwo(activity, isNew);
									toDevices();
								} else {
									ToastUtils.show(activity,
											response.getString("errmsg"));
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}

	private void toDevices() {
		startActivity(new Intent(activity, DevicesActivity.class));
		// Finishing this screen removes it from the back stack, so Back from the device list does
		// not return to login.
		activity.finish();
	}
}
