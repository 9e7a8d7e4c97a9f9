/*
 * Stores the installed version name in AppInforBean. After a 2 s delay it opens the login screen
 * when no user id is saved, or the device list otherwise, and finishes itself. The delayed
 * runnable is removed in onDestroy.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dordaro.akne.R;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.ShareUtils;

/**
 * 启动页：有已保存的用户就进入设备列表，否则进入登录页
 */
public class SplashActivity extends Activity {

	Activity activity;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		activity = this;

		// If the package lookup fails, the error is only logged and verName keeps its previous
		// value.
		try {
			AppInforBean.verName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The 2000 ms delay is the splash time before runnable chooses the next screen.
		handler.postDelayed(runnable, 2000);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Intent intent;
			// An empty saved user id means no user is signed in.
			if (ShareUtils.getUserId(activity).equals("")) {
				intent = new Intent(activity, Login2Activity.class);
			} else {
				// 保存的用户只能是用手机号注册或登录的
				Global_Data.loginType = 1;
				intent = new Intent(activity, DevicesActivity.class);
			}
			startActivity(intent);
			activity.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 按返回键离开启动页时不再跳转
		handler.removeCallbacks(runnable);
	}
}
