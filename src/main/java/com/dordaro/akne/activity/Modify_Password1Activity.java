/*
 * Changes the signed-in user's password in one step. initView wires the back and next controls,
 * and a tap on next runs checkInput, which fills the three password strings. Only if that check
 * passes does the screen show a progress dialog and call XinSerManager.modifypwd with the user
 * name stored in ShareUtils. An "Ok" reply saves the new password through ShareUtils and closes
 * the screen, any other reply reports a wrong old password, and both paths dismiss the dialog.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.utils.DialogUtils;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;
import com.dordaro.akne.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码第一步
 */
public class Modify_Password1Activity extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	ImageView backImageView;

	TextView titleTextView, nextTextView;
	EditText oldPasswordEditText, newPasswordEditText,
			newAgainPasswordEditText;
	/**
	 * Set by checkInput and read by the server call and its callback, so they are meaningful only
	 * after a passing check.
	 */
	String oldPasswordString, newPasswordString, newAgainPasswordString;
	private Dialog newnewDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.modify_password1);
		initView();
		initDialog();
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.modifyPassword1BackImageView);
		titleTextView = (TextView) findViewById(R.id.modifyPassword1TitleTextView);
		oldPasswordEditText = (EditText) findViewById(R.id.modifyPassword1OldPasswordEditText);
		newPasswordEditText = (EditText) findViewById(R.id.modifyPassword1newPasswordEditText);
		newAgainPasswordEditText = (EditText) findViewById(R.id.modifyPassword1newAgainPasswordEditText);
		nextTextView = (TextView) findViewById(R.id.modifyPassword1NextTextView);

		backImageView.setOnClickListener(this);
		nextTextView.setOnClickListener(this);

		backImageView.setOnTouchListener(this);
		nextTextView.setOnTouchListener(this);
	}

	public void initDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_circle, null);
		newnewDialog = new Dialog(Modify_Password1Activity.this,
				R.style.dialog);
		newnewDialog.setContentView(view);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the next button changes its background here, pressed versus released; the back
		// image also has this listener but matches no case. Returning false lets onClick still
		// run.
		switch (v.getId()) {
		case R.id.modifyPassword1NextTextView:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.cray_round_background2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.cray_round_background);
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyPassword1BackImageView:
			finish();
			break;

		case R.id.modifyPassword1NextTextView:

			if (checkInput()) {
				// Shows the progress dialog and hands it to TimeDownUtils before the request
				// starts; the reply callback dismisses it through DialogUtils.
				newnewDialog.show();
				DisplayUtils.getLayoutParams(newnewDialog, this);
				TimeDownUtils.startTimeDown(newnewDialog);

				XinSerManager.modifypwd(this, ShareUtils.getUserName(this),
						oldPasswordString, newPasswordString,
						new XinSerManager.onSuccess() {
							@Override
							public void run(JSONObject response)
									throws JSONException {
								if (response.getString("ret").equals("Ok")) {
									Toast.makeText(
											Modify_Password1Activity.this,
											"修改密码成功", Toast.LENGTH_SHORT)
											.show();
									// Saves the new password locally only after the server answers
									// "Ok".
									ShareUtils.setUserPwd(
											Modify_Password1Activity.this,
											newPasswordString);
									Modify_Password1Activity.this.finish();
								} else {
									Toast.makeText(
											Modify_Password1Activity.this,
											"旧密码不正确，请确认!",
											Toast.LENGTH_SHORT).show();
								}
								DialogUtils.dissmissDialog(
										Modify_Password1Activity.this,
										newnewDialog);
							}
						});
			}
			break;
		}
	}

	/**
	 * Checks in this order: each of the three fields is non-empty, the repeat equals the new value
	 * exactly (case matters), then all three must be 6 to 10 letters or digits. The first failure
	 * shows a toast and returns false; for example, new abc123 with repeat ABC123 fails the
	 * sameness check.
	 */
	private boolean checkInput() {
		oldPasswordString = oldPasswordEditText.getText().toString();
		newPasswordString = newPasswordEditText.getText().toString();
		newAgainPasswordString = newAgainPasswordEditText.getText().toString();

		if (oldPasswordString.equals("") || oldPasswordString == null) {
			ToastUtils.show(this, "旧密码不能为空");
		} else if (newPasswordString.equals("") || newPasswordString == null) {
			ToastUtils.show(this, "新密码不能为空");
		} else if (newAgainPasswordString.equals("")
				|| newAgainPasswordString == null) {
			ToastUtils.show(this, "请再次输入新密码");
		} else if (!newAgainPasswordString.equals(newPasswordString)) {
			ToastUtils.show(this, "请输入相同的新密码");
		} else if (!oldPasswordString.matches("[a-z0-9A-Z]{6,10}$")) {
			ToastUtils.show(this, "请输入由数字、英文字母组成的六到十位数密码,区分大小写");
		} else if (!newPasswordString.matches("[a-z0-9A-Z]{6,10}$")) {
			ToastUtils.show(this, "请输入由数字、英文字母组成的六到十位数密码,区分大小写");
		} else if (!newAgainPasswordString.matches("[a-z0-9A-Z]{6,10}$")) {
			ToastUtils.show(this, "请输入由数字、英文字母组成的六到十位数密码,区分大小写");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * If the progress dialog exists, dismisses it and shows a toast about an unstable network.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (newnewDialog != null) {
				DialogUtils.dissmissDialog(Modify_Password1Activity.this,
						newnewDialog);
				Toast.makeText(Modify_Password1Activity.this, "网络不稳定，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

}
