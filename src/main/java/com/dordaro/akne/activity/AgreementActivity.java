/*
 * Shows the agreement screen and returns the user's choice to the caller as a boolean extra named
 * result, then closes.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dordaro.akne.R;

/**
 * 用户协议：同意或不同意后把结果交回注册页
 */
public class AgreementActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agreement);
		findViewById(R.id.agreementAgreeButton).setOnClickListener(this);
		findViewById(R.id.agreementDisagreeButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The Intent is built before the switch, so a click from an unlisted view returns it
		// without a result extra.
		Intent data = new Intent();
		switch (v.getId()) {
		case R.id.agreementAgreeButton:
			data.putExtra("result", true);
			break;
		case R.id.agreementDisagreeButton:
			data.putExtra("result", false);
			break;
		}
		// Both buttons report RESULT_OK, so the caller must read the result extra to tell agreeing
		// from refusing.
		setResult(RESULT_OK, data);
		finish();
	}
}
