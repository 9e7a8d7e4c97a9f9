/*
 * Shows an about screen with no title bar, made of a back image, link texts and contact fields.
 * Taps on the back image finish the activity. The link title and the newLinkContent text open a
 * fixed web address through ACTION_VIEW, and aboutUsLink opens whatever text it displays. The
 * touch listener gives pressed feedback by swapping the tapped view's background on ACTION_DOWN
 * and restoring it on ACTION_UP. It returns false, so the same tap still reaches onClick.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.akne.R;

public class AboutUsActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	TextView aboutUsTitleTextView;
	TextView aboutUsContent1TextView;
	TextView link;
	TextView aboutUsLinkTitle;

	TextView newLinkTitleTextView;
	TextView newLinkContentTextView;

	ImageView backButton;

	TextView emailContentTextView;
	TextView telephoneContentTextView;
	TextView emailTextView;
	TextView telephoneTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.aboutus);

		aboutUsTitleTextView = (TextView) this
				.findViewById(R.id.aboutUsTitleTextView);
		aboutUsContent1TextView = (TextView) this
				.findViewById(R.id.aboutUsContent1TextView);
		backButton = (ImageView) this.findViewById(R.id.aboutUsBackLayout);
		backButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);

		link = (TextView) this.findViewById(R.id.aboutUsLink);
		// setFlags replaces the paint's whole flag set with the underline flag rather than adding
		// to it.
		link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		link.setOnClickListener(this);
		link.setOnTouchListener(this);

		aboutUsLinkTitle = (TextView) this.findViewById(R.id.aboutUsLinkTitle);
		aboutUsLinkTitle.setOnClickListener(this);
		aboutUsLinkTitle.setOnTouchListener(this);

		newLinkTitleTextView = (TextView) this.findViewById(R.id.newLinkTitle);
		newLinkContentTextView = (TextView) this
				.findViewById(R.id.newLinkContent);
		emailContentTextView = (TextView) this.findViewById(R.id.emailDetailed);
		telephoneContentTextView = (TextView) this.findViewById(R.id.telDetailed);
		newLinkContentTextView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		// Underline plus blue text makes this entry look like a link.
		newLinkContentTextView.setTextColor(Color.BLUE);
		newLinkContentTextView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.aboutUsBackLayout: {
			finish();
			break;
		}
		case R.id.newLinkContent: {
			Intent urlIntent = new Intent();
			urlIntent.setAction(Intent.ACTION_VIEW);
			// Opens the address in whatever app handles ACTION_VIEW; startActivity throws
			// ActivityNotFoundException if no app does.
			Uri urlContent = Uri.parse("http://www.company.example");
			urlIntent.setData(urlContent);
			startActivity(urlIntent);
			break;
		}
		case R.id.emailDetailed: {
			Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
	        email.setData(Uri.parse("service@company.example"));
			startActivity(email);
			break;
		}
		case R.id.telDetailed: {
			// ACTION_CALL places the call without showing the dialer, and it needs the CALL_PHONE
			// permission or startActivity throws a SecurityException.
			Intent intent = new Intent(  
                    Intent.ACTION_CALL, Uri.parse("tel:010-00000000"));  
            startActivity(intent);
			break;
		}
		case R.id.aboutUsLinkTitle: {
			Intent moreIntent = new Intent();
			moreIntent.setAction(Intent.ACTION_VIEW);
			Uri content = Uri.parse("http://www.company.example");
			moreIntent.setData(content);
			startActivity(moreIntent);
			break;
		}
		case R.id.aboutUsLink: {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The target is parsed from the displayed text, so changing that text in the layout
			// changes where the tap leads; text without a scheme may match no activity.
			Uri content_url = Uri
					.parse(link.getText().toString());
			intent.setData(content_url);
			startActivity(intent);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.SettingBackLayout: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				backButton.setBackgroundColor(Color.parseColor("#0452B2"));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				backButton.setBackgroundColor(Color.parseColor("#00000000"));
			}
			break;
		}
		case R.id.aboutUsLinkTitle: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Switches to the pressed drawable while the finger is down and back to the normal
				// one on release.
				v.setBackgroundResource(R.drawable.cray_round_background2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.cray_round_background);
			}
			break;
		}
		case R.id.aboutUsLink: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.parseColor("#0452B2"));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.parseColor("#00000000"));
			}
			break;
		}
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's click handling still runs
		// after the background change.
		return false;
	}
}
