/*
 * Registers a new account from a mobile number and password. onCreate wires the views, and text
 * watchers switch each field's icon and clear button depending on whether the field is empty. The
 * agreement checkbox drives both the flag field and whether the register button is enabled. A
 * register tap checks connectivity, then checkInput, then shows a progress dialog and calls
 * XinSerManager.mobileReg. A successful reply stores the user details through ShareUtils, writes
 * the credentials to a file and closes the screen, while the agreement screen is opened for a
 * result that sets the checkbox back here.
 */
package com.dordaro.akne.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.MyActivityManager;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;
import com.dordaro.akne.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileReg extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	Activity activity;
	CheckBox agreeClause;
	/**
	 * Mirrors the agreement checkbox and starts true; checkInput refuses to proceed while it is
	 * false.
	 */
	boolean flag = true;
	private TextView backButton;
	private TextView mobile_reg_titleTextView, regButton;
	EditText mUser, mPwd, mPwdAgain;
	TextView agreementContent;
	ImageView userNameImage, cleanUserNameImage, userPwdImage,
			cleanUserPwdImage, userPwdAgainImage, cleanUserPwdAgainImage;
	Dialog newnewDialog;
	MyActivityManager myActivityManager;
	/**
	 * Network state at creation; the register click reads it again before using it.
	 */
	NetworkInfo mobNetInfoActivity;
	/**
	 * Filled by checkInput from the three fields and later read by the server callback, so they
	 * hold the values that passed validation.
	 */
	String userString, pwdString, pwdAgainString;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile_reg);

		ConnectivityManager mobMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobNetInfoActivity = mobMan.getActiveNetworkInfo();

		activity = this;
		mobile_reg_titleTextView = (TextView) findViewById(R.id.mobile_reg_titleTextView);
		backButton = (TextView) findViewById(R.id.mobileRegBackLayout);
		backButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);
		// Registers the click listener for the register button, which is the same view kept below
		// as regButton.
		findViewById(R.id.MobileReg).setOnClickListener(this);
		regButton = (TextView) findViewById(R.id.MobileReg);
		mUser = (EditText) findViewById(R.id.MobileRegUser);
		mPwd = (EditText) findViewById(R.id.MobileRegPwd);
		mPwdAgain = (EditText) findViewById(R.id.MobileRegPwdAgain);

		userNameImage = (ImageView) findViewById(R.id.newReg_userImage);
		cleanUserNameImage = (ImageView) findViewById(R.id.newReg_clearUserNameEditImageView);
		cleanUserNameImage.setOnClickListener(this);
		userPwdImage = (ImageView) findViewById(R.id.newReg_passwordImage);
		cleanUserPwdImage = (ImageView) findViewById(R.id.newReg_clearPasswordEditImageView);
		agreementContent = (TextView) findViewById(R.id.newTopLayoutT4);
		agreementContent.setOnClickListener(this);
		cleanUserPwdImage.setOnClickListener(this);
		userPwdAgainImage = (ImageView) findViewById(R.id.newReg_passwordImage1);
		cleanUserPwdAgainImage = (ImageView) findViewById(R.id.newReg_clearPasswordEditImageView1);
		cleanUserPwdAgainImage.setOnClickListener(this);

		agreeClause = (CheckBox) findViewById(R.id.newTopLayoutC1);
		// Enables the register button only while the box is checked. onActivityResult calls
		// setChecked, which fires this listener when the state changes, so the agreement screen's
		// answer also reaches flag this way.
		agreeClause
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						flag = isChecked;
						if (!flag) {
							regButton.setEnabled(false);
						} else {
							regButton.setEnabled(true);
						}
					}
				});
		mUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field shows the plain icon and hides its clear button; any text
				// highlights the icon and shows the clear button, which the matching onClick case
				// empties again.
				if (mUser.getText().toString().equals(""))
					{
				userNameImage.setImageResource(R.drawable.login_user);
				cleanUserNameImage.setVisibility(View.GONE);
			} else {
				userNameImage
						.setImageResource(R.drawable.login_user_hightlighted);
				cleanUserNameImage.setVisibility(View.VISIBLE);
			}
		}});

		mPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same empty or filled switch as the user field, using the same two drawables.
				if (mPwd.getText().toString().equals("")
				) {
					userPwdImage.setImageResource(R.drawable.login_user);
					cleanUserPwdImage.setVisibility(View.GONE);
				} else {
					userPwdImage
							.setImageResource(R.drawable.login_user_hightlighted);
					cleanUserPwdImage.setVisibility(View.VISIBLE);
				}
			}
		});

		mPwdAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same switch for the repeat field, again with the user icon drawables.
				if (mPwdAgain.getText().toString().equals("")
				) {
					userPwdAgainImage.setImageResource(R.drawable.login_user);
					cleanUserPwdAgainImage.setVisibility(View.GONE);
				} else {
					userPwdAgainImage
							.setImageResource(R.drawable.login_user_hightlighted);
					cleanUserPwdAgainImage.setVisibility(View.VISIBLE);
				}
			}
		});
		// Builds the progress dialog once so each register tap can reuse it.
		initDialog();
	}

	/**
	 * Inflates the circular progress layout into a dialog styled R.style.dialog; afterwards the
	 * dialog is only shown and dismissed.
	 */
	public void initDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_circle, null);
		newnewDialog = new Dialog(this, R.style.dialog);
		newnewDialog.setContentView(view);
	}

	/**
	 * Validates in a fixed order and shows a toast for the first failure only, returning true only
	 * when every check passes; it also copies the field texts into the shared strings.
	 */
	@SuppressLint("DefaultLocale")
	public boolean checkInput() {

		userString = mUser.getText().toString();
		pwdString = mPwd.getText().toString();
		pwdAgainString = mPwdAgain.getText().toString();
		if (!flag) {
			ToastUtils.show(activity, "请同意条款");
		} else if (userString.equals("") || userString == null) {
			ToastUtils.show(activity, "用户名不能为空");
		} else if (!userString.matches("^1([0-9]{10})$")) {
			ToastUtils.show(activity, "请输入正确的手机号码");
		} else if (pwdString.equals("") || pwdString == null) {
			ToastUtils.show(activity, "密码不能为空");
		} else if (!pwdString.matches("[a-z0-9A-Z]{6,10}$")) {
			ToastUtils.show(activity, "请输入由数字、英文字母组成的六到十位数密码,不区分大小写");
		} else if (!pwdAgainString.toLowerCase().equals(pwdString.toLowerCase())) {
			ToastUtils.show(activity, "两次密码输入不一致");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobileRegBackLayout:
			finish();
			break;
		case R.id.newReg_clearUserNameEditImageView:
			mUser.setText("");
			break;
		case R.id.newReg_clearPasswordEditImageView:
			mPwd.setText("");
			break;
		case R.id.newReg_clearPasswordEditImageView1:
			mPwdAgain.setText("");
			break;

		// Opens the agreement screen with request code 1; its answer comes back through
		// onActivityResult.
		case R.id.newTopLayoutT4:
			Intent itent = new Intent(activity, AgreementActivity.class);
			startActivityForResult(itent, 1);
			break;
		case R.id.MobileReg:
			// Read at each tap, so a connection made after the screen opened counts.
			mobNetInfoActivity = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Without an active, available network, registration is refused before any validation
			// runs.
			if (mobNetInfoActivity == null||!mobNetInfoActivity.isAvailable()) {
				ToastUtils.show(activity, "请连接网络，否则无法注册");
			} else{

				if (checkInput()) {
				
					// The dialog stays up during the server call. TimeDownUtils is handed the
					// dialog, and each reply branch below dismisses it.
					newnewDialog.show();
					DisplayUtils.getLayoutParams(newnewDialog, activity);
					TimeDownUtils.startTimeDown(newnewDialog);
					XinSerManager.mobileReg(activity, userString, pwdString,
							new XinSerManager.onSuccess() {
								@Override
								public void run(JSONObject response)
										throws JSONException {
									// A ret of "Ok" with both usertype and userid counts as
									// success. "Ok" without them is reported as a taken name, and
									// any other ret shows the server's errmsg.
									if (response.getString("ret").equals("Ok")) {
										if (response.has("usertype")
												&& response.has("userid")) {
											newnewDialog.dismiss();
											String mUserType = response
													.getString("usertype");
											String mUserId = response
													.getString("userid");
											// usernickname is read with getString, so a reply
											// lacking it throws JSONException out of this
											// callback.
											String mNickName = response
													.getString("usernickname");
											ShareUtils.setFirstIn(activity,
													false);
											ShareUtils.setIfRefresh(activity,
													true);
									
											ShareUtils.setUserId(
													activity, mUserId);
											ShareUtils.setNickName(activity,
													mNickName);
											ShareUtils.setUserName(activity, userString);
											// Marks the session as a type 1 login in shared global
											// state.
											Global_Data.loginType=1;	
											// A usertype of "new" sets both new-user flags true;
											// any other value sets both false.
											if (mUserType.equals("new")) {
												ShareUtils.setIsNew(activity,
														true);
												ShareUtils.setIsNewTwo(
														activity, true);
											} else {
												ShareUtils.setIsNew(activity,
														false);
												ShareUtils.setIsNewTwo(
														activity, false);
											}
											// Writes the number and the password exactly as typed,
											// not lowercased.
											writeNameAndPasswordToSDCard(
													userString, pwdString);

											ToastUtils
													.show(activity, "恭喜你注册成功");

											activity.finish();
										} else {
											newnewDialog.dismiss();
											ToastUtils.show(activity, "用户名已经存在");
										}
									} else {
										newnewDialog.dismiss();
										ToastUtils.show(activity,
												response.getString("errmsg"));
									}
								}
							});

				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "result" extra, defaulting to false, sets the checkbox; a null Intent leaves the box
		// unchanged.
		if (data != null) {
			Bundle bd = data.getExtras();
			boolean flag = bd.getBoolean("result", false);
			agreeClause.setChecked(flag);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.mobileRegBackLayout:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				backButton.setTextColor(Color.parseColor("#9A9A9A"));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				backButton.setTextColor(Color.parseColor("#DEDEDE"));
			}
			break;
		}
		return false;
	}

	/**
	 * 将用户名和密码写入到应用私有目录的文档，其他应用无法读取
	 * 
	 * @param userName
	 * @param userPassword
	 */
	public void writeNameAndPasswordToSDCard(String userName, String userPassword) {
		// Writes only when external storage reports mounted; the path itself is built from
		// getFilesDir.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String FileAllAllFileName = getFilesDir().getPath();
			String FileAllFileName = FileAllAllFileName + "/" + "xiaoxinair";
			// The target is the files dir plus xiaoxinair/data/xiaoxinlog.lsc, and mkdirs creates
			// both directories if they are missing.
			String filename = FileAllFileName + "/" + "data";
			File file = new File(filename);
			if (!file.exists()) {
				file.mkdirs();
			}

			filename = filename + "/" + "xiaoxinlog.lsc";
			File file1 = new File(filename);
			if (file1.exists()) {// 如果文件存在,就先删除再创建
				file1.delete();
			}
			try {
				file1.createNewFile();
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						new FileOutputStream(file1), "UTF-8");
				try {
					// The content is the name and password joined by &, e.g. 13800000000&abc123.
					// Any IOException is printed, and the method returns without rethrowing.
					outputStreamWriter.write(userName + "&" + userPassword);
					outputStreamWriter.flush();
				} finally {
					outputStreamWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
