/*
 * Lets a user set a new password for the phone number passed in the "phone" extra. checkInput
 * validates the two fields and also stores their text in pwd and pwdAgain. onClick then sends pwd
 * with the phone through XinSerManager.resetPwd. Whatever the reply, a toast reports the outcome
 * and the screen closes.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.adapter.XinSerManager.onSuccess;
import com.dordaro.akne.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements OnClickListener, OnTouchListener{
	
	TextView titleTextView,nextStepTextView;
	ImageView backImageView;
	EditText codeEditText,newPasswordEditText;
	Context context;
	String pwd = "", pwdAgain = "";
	
	String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		context = this;
		Intent intent=getIntent();
		// Null if the starting intent carried no "phone" extra; the value is passed on to resetPwd
		// as it is.
		phone = intent.getStringExtra("phone");
		initView();
	}

	private void initView() {
		
		backImageView = (ImageView) findViewById(R.id.forgetPasswordBackImageView);
		titleTextView = (TextView) findViewById(R.id.forgetPasswordTitleTextView);
		codeEditText = (EditText) findViewById(R.id.forgetPasswordCodeEditText);
		newPasswordEditText = (EditText) findViewById(R.id.forgetPasswordnewPasswordEditText);
		nextStepTextView = (TextView) findViewById(R.id.forgetPasswordNextTextView);
		
		backImageView.setOnClickListener(this);
		nextStepTextView.setOnClickListener(this);
		nextStepTextView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId())
		{
		case R.id.forgetPasswordNextTextView:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// The pressed and released backgrounds are swapped here to give touch feedback.
				v.setBackgroundResource(R.drawable.cray_round_background2);
			} else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(R.drawable.cray_round_background);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the same tap still reaches onClick.
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.forgetPasswordBackImageView:
			finish();
			break;
		case R.id.forgetPasswordNextTextView://跳转到下一步
			if (checkInput()) {
				// pwd was filled by checkInput just above, so the check must run before this call.
				XinSerManager.resetPwd((Activity) context, phone, pwd, new onSuccess() {
					@Override
					public void run(JSONObject result) throws JSONException {
						// Only a ret of "Ok" counts as success; both branches close the screen.
						if (result.getString("ret").equals("Ok"))
						{
							ToastUtils.show(context, "恭喜你更改密码成功");
							((Activity) context).finish();
						} else {
							ToastUtils.show(context, "找回密码失败");
							((Activity) context).finish();
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	public boolean checkInput(){
		// The first field is read as the new password and the second as its confirmation.
		pwd = codeEditText.getText().toString();
		pwdAgain = newPasswordEditText.getText().toString();
		if ("".equals(pwd))
		{
			ToastUtils.show(context, "请输入密码");
		} else if (!pwd.matches("[a-z0-9A-Z]{6,10}$")) {
			ToastUtils.show(context, "请输入由数字、英文字母组成的六到十位数密码,区分大小写");
		} else if (!pwd.equals(pwdAgain)) {
			ToastUtils.show(context, "两次密码输入不一致");
		} else {
			return true;
		}
		return false;
	}

}
