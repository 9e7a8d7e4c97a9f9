/*
 * Lets the user change their nickname in a dialog. When it opens it shows the stored nickname with
 * the cursor after it. Confirm checks that the input is not empty and that a network is active,
 * then sends the name with the stored user id through XinSerManager. The reply sends message 2 to
 * the caller's Handler on "Ok", then saves the name, sets the refresh flag and closes; any other
 * reply sends message 3. Cancel sends -101 and closes. The Context is cast to Activity for the
 * request, so it must be an Activity.
 */
package com.dordaro.akne.CustomView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EditDialog extends Dialog implements View.OnClickListener {
	Context context;
	/**
	 * Set only by the three-argument constructor; both buttons send messages to it.
	 */
	Handler handler;
	EditText personNick;
	NetworkInfo mobNetInfoActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name);
		ConnectivityManager connectivityManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		 // Network state is read here and again on confirm, so a connection made meanwhile counts.
		 mobNetInfoActivity = connectivityManager
				.getActiveNetworkInfo();
		TextView sure = (TextView) findViewById(R.id.EditDialogT2);
		TextView quit = (TextView) findViewById(R.id.EditDialogT3);
		personNick = (EditText) findViewById(R.id.EditDialogE1);
		personNick.setText(ShareUtils.getNickName(context));
		sure.setOnClickListener(this);
		quit.setOnClickListener(this);
		Editable etext = personNick.getText();  
		// Puts the cursor after the current name, so typing appends to it.
		personNick.setSelection(etext.length()); 
		personNick.requestFocus();
	}

	public EditDialog(Context context) {
		super(context);
		this.context = context;
	}

	public EditDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.EditDialogT2:
			String nickName = personNick.getText().toString();
			// An empty input shows a toast and sends no request.
			if(!nickName.equals("")&&nickName!=null){
				// Asks for the active network again, so the check uses the state at the moment of
				// the tap.
				mobNetInfoActivity = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (mobNetInfoActivity == null
						|| !mobNetInfoActivity.isAvailable()) {	
					// 网络不可用
					ToastUtils.show(context, "请连接网络，否则无法修改昵称");
				} else {
					XinSerManager.setuser_nickname(
							(Activity) context,
							ShareUtils.getUserId(context), nickName,
							new XinSerManager.onSuccess() {

								@Override
								public void run(JSONObject result)
										throws JSONException {
									// Only the exact string "Ok" counts as success. If the "ret"
									// key is missing, org.json throws a JSONException, which run
									// declares.
									if (result.getString("ret").equals("Ok")) {
										handler.sendEmptyMessage(2);
										// The local nickname and refresh flag change only after
										// the success message is sent, and only on success.
										ShareUtils.setNickName(context, nickName);
										ShareUtils.setIfRefresh(context, true);
										EditDialog.this.dismiss();
									} else {
										handler.sendEmptyMessage(3);
									}

								}
							});
				}
		}else{
			ToastUtils.show(context, "请输入昵称");
		}
			break;
		case R.id.EditDialogT3:
			handler.sendEmptyMessage(-101);
			dismiss();
			break;
		default:
			break;
		}
	}

	

}
