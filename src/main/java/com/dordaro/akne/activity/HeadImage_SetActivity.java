/*
 * Lets the user pick one of twenty preset portrait images and saves the choice when they leave
 * through the back image. onCreate binds the views, builds a loading dialog, then reads the stored
 * portrait number to mark and preview the current choice. Tapping a thumbnail only changes the
 * in-memory newIndex, the one visible check mark and the large preview, and nothing is sent yet. A
 * tap on the back image uploads newIndex for the stored user id. The reply callback writes the
 * number to local storage only when the server answers "Ok", then closes the dialog and the
 * screen.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.utils.DialogUtils;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so a single onClick switch on the view id handles the
 * back image and all twenty thumbnails.
 */
public class HeadImage_SetActivity extends Activity implements
		View.OnClickListener {

	ImageView backImageView;
	TextView titleTextView;
	ImageView bigHead;

	/**
	 * Check-mark overlays, one for each thumbnail with the same number. setGone and every
	 * selection path keep at most one of them visible at a time.
	 */
	ImageView head_right1;
	ImageView head_right2;
	ImageView head_right3;
	ImageView head_right4;
	ImageView head_right5;
	ImageView head_right6;
	ImageView head_right7;
	ImageView head_right8;
	ImageView head_right9;
	ImageView head_right10;
	ImageView head_right11;
	ImageView head_right13;
	ImageView head_right12;
	ImageView head_right14;
	ImageView head_right15;
	ImageView head_right16;
	ImageView head_right17;
	ImageView head_right18;
	ImageView head_right19;
	ImageView head_right20;

	/**
	 * Clickable thumbnails. Thumbnail headN goes with drawable head_N and with check mark
	 * head_rightN, and the switch cases and initView2 rely on that numbering.
	 */
	ImageView head1;
	ImageView head2;
	ImageView head3;
	ImageView head4;
	ImageView head5;
	ImageView head6;
	ImageView head7;
	ImageView head8;
	ImageView head9;
	ImageView head10;
	ImageView head11;
	ImageView head13;
	ImageView head12;
	ImageView head14;
	ImageView head15;
	ImageView head16;
	ImageView head17;
	ImageView head18;
	ImageView head19;
	ImageView head20;

	/**
	 * oldIndex is the portrait number read from storage at start, and newIndex is the pending
	 * choice that the back tap uploads. Both start at 1, but initView2 overwrites them before any
	 * click can happen.
	 */
	int oldIndex = 1;
	int newIndex = 1;
	/**
	 * Set to this in initView and passed to DisplayUtils when the dialog is shown.
	 */
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.headimage_set);
		// Order matters here: initView2 and setGone use the check-mark fields that initView fills,
		// so initView must run first. initDialog must run before any back tap, because that tap
		// calls show on the dialog.
		initView();
		initDialog();
		initView2();

	}

	/**
	 * Loading dialog that covers the wait for the portrait upload. It is built once in initDialog
	 * and reused on every back tap.
	 */
	Dialog newnewDialog;

	/**
	 * Inflates the circle layout into a dialog styled with R.style.dialog. The dialog is only
	 * built here; the back click shows it.
	 */
	public void initDialog() {
		View loadingView = getLayoutInflater().inflate(R.layout.dialog_circle,
				null);
		newnewDialog = new Dialog(this, R.style.dialog);
		newnewDialog.setContentView(loadingView);

	}

	/**
	 * Looks up every view by id. Only the back image and the twenty thumbnails get this activity
	 * as their click listener; the check marks, the title and the large preview get none.
	 */
	private void initView() {

		activity = this;

		backImageView = (ImageView) findViewById(R.id.headImageSetBackImage);
		backImageView.setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.headImageSetTitleTextView);

		bigHead = (ImageView) findViewById(R.id.headImageViewBigHead);

		head1 = (ImageView) findViewById(R.id.headImageView1);
		head2 = (ImageView) findViewById(R.id.headImageView2);
		head3 = (ImageView) findViewById(R.id.headImageView3);
		head4 = (ImageView) findViewById(R.id.headImageView4);
		head5 = (ImageView) findViewById(R.id.headImageView5);
		head6 = (ImageView) findViewById(R.id.headImageView6);
		head7 = (ImageView) findViewById(R.id.headImageView7);
		head8 = (ImageView) findViewById(R.id.headImageView8);
		head9 = (ImageView) findViewById(R.id.headImageView9);
		head10 = (ImageView) findViewById(R.id.headImageView10);
		head11 = (ImageView) findViewById(R.id.headImageView11);
		head12 = (ImageView) findViewById(R.id.headImageView12);
		head13 = (ImageView) findViewById(R.id.headImageView13);
		head14 = (ImageView) findViewById(R.id.headImageView14);
		head15 = (ImageView) findViewById(R.id.headImageView15);
		head16 = (ImageView) findViewById(R.id.headImageView16);
		head17 = (ImageView) findViewById(R.id.headImageView17);
		head18 = (ImageView) findViewById(R.id.headImageView18);
		head19 = (ImageView) findViewById(R.id.headImageView19);
		head20 = (ImageView) findViewById(R.id.headImageView20);

		head_right1 = (ImageView) findViewById(R.id.headImageView1_select);
		head_right2 = (ImageView) findViewById(R.id.headImageView2_select);
		head_right3 = (ImageView) findViewById(R.id.headImageView3_select);
		head_right4 = (ImageView) findViewById(R.id.headImageView4_select);
		head_right5 = (ImageView) findViewById(R.id.headImageView5_select);
		head_right6 = (ImageView) findViewById(R.id.headImageView6_select);
		head_right7 = (ImageView) findViewById(R.id.headImageView7_select);
		head_right8 = (ImageView) findViewById(R.id.headImageView8_select);
		head_right9 = (ImageView) findViewById(R.id.headImageView9_select);
		head_right10 = (ImageView) findViewById(R.id.headImageView10_select);
		head_right11 = (ImageView) findViewById(R.id.headImageView11_select);
		head_right12 = (ImageView) findViewById(R.id.headImageView12_select);
		head_right13 = (ImageView) findViewById(R.id.headImageView13_select);
		head_right14 = (ImageView) findViewById(R.id.headImageView14_select);
		head_right15 = (ImageView) findViewById(R.id.headImageView15_select);
		head_right16 = (ImageView) findViewById(R.id.headImageView16_select);
		head_right17 = (ImageView) findViewById(R.id.headImageView17_select);
		head_right18 = (ImageView) findViewById(R.id.headImageView18_select);
		head_right19 = (ImageView) findViewById(R.id.headImageView19_select);
		head_right20 = (ImageView) findViewById(R.id.headImageView20_select);

		head1.setOnClickListener(this);
		head2.setOnClickListener(this);
		head3.setOnClickListener(this);
		head4.setOnClickListener(this);
		head5.setOnClickListener(this);
		head6.setOnClickListener(this);
		head7.setOnClickListener(this);
		head8.setOnClickListener(this);
		head9.setOnClickListener(this);
		head10.setOnClickListener(this);
		head11.setOnClickListener(this);
		head12.setOnClickListener(this);
		head13.setOnClickListener(this);
		head14.setOnClickListener(this);
		head15.setOnClickListener(this);
		head16.setOnClickListener(this);
		head17.setOnClickListener(this);
		head18.setOnClickListener(this);
		head19.setOnClickListener(this);
		head20.setOnClickListener(this);

	}

	private void initView2() {

		// The stored portrait comes back as a string. A null or non-numeric value makes
		// Integer.parseInt throw NumberFormatException, and onCreate then fails.
		oldIndex = Integer.parseInt(ShareUtils.getPortrait(this));
		// newIndex starts at the stored value, so a back tap with no thumbnail tapped uploads the
		// same number again.
		newIndex = oldIndex;
		// Clear every mark first, so that the branch below leaves only the matching one visible.
		setGone();

		// For example, a stored "7" makes head_right7 visible and puts head_7 in the preview. A
		// number outside 1 to 20 matches no branch, so every mark stays hidden and bigHead is not
		// set here.
		if (oldIndex == 1) {
			head_right1.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_1);
		} else if (oldIndex == 2) {
			head_right2.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_2);
		} else if (oldIndex == 3) {
			head_right3.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_3);
		} else if (oldIndex == 4) {
			head_right4.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_4);
		} else if (oldIndex == 5) {
			head_right5.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_5);
		} else if (oldIndex == 6) {
			head_right6.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_6);
		} else if (oldIndex == 7) {
			head_right7.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_7);
		} else if (oldIndex == 8) {
			head_right8.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_8);
		} else if (oldIndex == 9) {
			head_right9.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_9);
		} else if (oldIndex == 10) {
			head_right10.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_10);
		} else if (oldIndex == 11) {
			head_right11.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_11);
		} else if (oldIndex == 12) {
			head_right12.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_12);
		} else if (oldIndex == 13) {
			head_right13.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_13);
		} else if (oldIndex == 14) {
			head_right14.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_14);
		} else if (oldIndex == 15) {
			head_right15.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_15);
		} else if (oldIndex == 16) {
			head_right16.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_16);
		} else if (oldIndex == 17) {
			head_right17.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_17);
		} else if (oldIndex == 18) {
			head_right18.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_18);
		} else if (oldIndex == 19) {
			head_right19.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_19);
		} else if (oldIndex == 20) {
			head_right20.setVisibility(View.VISIBLE);
			bigHead.setImageResource(R.drawable.head_20);
		}

	}

	@Override
	public void onClick(View v) {
		// The cases are view ids, so any id without a case falls through the switch and does
		// nothing.
		switch (v.getId()) {

		case R.id.headImageSetBackImage:

			// Show the dialog before the request starts so it covers the wait. It is then passed
			// with the activity to DisplayUtils.getLayoutParams and to
			// TimeDownUtils.startTimeDown.
			newnewDialog.show();
			DisplayUtils.getLayoutParams(newnewDialog, activity);
			TimeDownUtils.startTimeDown(newnewDialog);
			// Fallback timeout runnable; the thread is created but never started
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					DialogUtils.dissmissDialog(HeadImage_SetActivity.this,
							newnewDialog);
					finish();
				}
			});

			// Sends newIndex as a decimal string, so 12 becomes "12", along with the stored user
			// id. The server reply does not change the outcome on screen: the dialog is dismissed
			// and the activity finishes either way.
			XinSerManager.setuserportrait(this, ShareUtils.getUserId(this), ""
					+ newIndex, new XinSerManager.onSuccess() {

				@Override
				public void run(JSONObject json) throws JSONException {
					String ret = XinSerManager.getJsonString(json, "ret");
					// String.equals is case-sensitive, so only an exact "Ok" saves the new number.
					// On any other reply the old stored portrait stays, and the next visit shows
					// the old choice again.
					if (ret.equals("Ok")) {
						ShareUtils.setPortrait(HeadImage_SetActivity.this, ""
								+ newIndex);
					}
					DialogUtils.dissmissDialog(HeadImage_SetActivity.this,
							newnewDialog);
					finish();
				}
			});

			break;

		// Each thumbnail case does the same four steps: clear all marks, show this thumbnail's
		// mark, record the pending number and swap the large preview. Storage is not touched until
		// the back tap.
		case R.id.headImageView1:
			setGone();
			head_right1.setVisibility(View.VISIBLE);
			newIndex = 1;
			bigHead.setImageResource(R.drawable.head_1);

			break;

		case R.id.headImageView2:
			setGone();
			head_right2.setVisibility(View.VISIBLE);
			newIndex = 2;
			bigHead.setImageResource(R.drawable.head_2);

			break;

		case R.id.headImageView3:
			setGone();
			head_right3.setVisibility(View.VISIBLE);
			newIndex = 3;
			bigHead.setImageResource(R.drawable.head_3);
			break;

		case R.id.headImageView4:
			setGone();
			head_right4.setVisibility(View.VISIBLE);
			newIndex = 4;
			bigHead.setImageResource(R.drawable.head_4);
			break;

		case R.id.headImageView5:
			setGone();
			head_right5.setVisibility(View.VISIBLE);
			newIndex = 5;
			bigHead.setImageResource(R.drawable.head_5);
			break;

		case R.id.headImageView6:
			setGone();
			head_right6.setVisibility(View.VISIBLE);
			newIndex = 6;
			bigHead.setImageResource(R.drawable.head_6);
			break;

		case R.id.headImageView7:
			setGone();
			head_right7.setVisibility(View.VISIBLE);
			newIndex = 7;
			bigHead.setImageResource(R.drawable.head_7);
			break;

		case R.id.headImageView8:
			setGone();
			head_right8.setVisibility(View.VISIBLE);
			newIndex = 8;
			bigHead.setImageResource(R.drawable.head_8);
			break;

		// For example, tapping headImageView9 sets newIndex to 9 and shows head_9 large. A later
		// tap on another thumbnail simply replaces both values.
		case R.id.headImageView9:
			setGone();
			head_right9.setVisibility(View.VISIBLE);
			newIndex = 9;
			bigHead.setImageResource(R.drawable.head_9);
			break;

		case R.id.headImageView10:
			setGone();
			head_right10.setVisibility(View.VISIBLE);
			newIndex = 10;
			bigHead.setImageResource(R.drawable.head_10);
			break;

		case R.id.headImageView11:
			setGone();
			head_right11.setVisibility(View.VISIBLE);
			newIndex = 11;
			bigHead.setImageResource(R.drawable.head_11);
			break;

		case R.id.headImageView12:
			setGone();
			head_right12.setVisibility(View.VISIBLE);
			newIndex = 12;
			bigHead.setImageResource(R.drawable.head_12);
			break;

		case R.id.headImageView13:
			setGone();
			head_right13.setVisibility(View.VISIBLE);
			newIndex = 13;
			bigHead.setImageResource(R.drawable.head_13);
			break;

		case R.id.headImageView14:
			setGone();
			head_right14.setVisibility(View.VISIBLE);
			newIndex = 14;
			bigHead.setImageResource(R.drawable.head_14);
			break;

		case R.id.headImageView15:
			setGone();
			head_right15.setVisibility(View.VISIBLE);
			newIndex = 15;
			bigHead.setImageResource(R.drawable.head_15);
			break;

		case R.id.headImageView16:
			setGone();
			head_right16.setVisibility(View.VISIBLE);
			newIndex = 16;
			bigHead.setImageResource(R.drawable.head_16);
			break;

		case R.id.headImageView17:
			setGone();
			head_right17.setVisibility(View.VISIBLE);
			newIndex = 17;
			bigHead.setImageResource(R.drawable.head_17);
			break;

		case R.id.headImageView18:
			setGone();
			head_right18.setVisibility(View.VISIBLE);
			newIndex = 18;
			bigHead.setImageResource(R.drawable.head_18);
			break;

		case R.id.headImageView19:
			setGone();
			head_right19.setVisibility(View.VISIBLE);
			newIndex = 19;
			bigHead.setImageResource(R.drawable.head_19);
			break;

		// This is the last thumbnail case, and it follows the same steps with 20. Adding a
		// twenty-first portrait needs a new field, a lookup and listener in initView, a hide line
		// in setGone, a branch in initView2 and a case here.
		case R.id.headImageView20:
			setGone();
			head_right20.setVisibility(View.VISIBLE);
			newIndex = 20;
			bigHead.setImageResource(R.drawable.head_20);
			break;

		}
	}

	/**
	 * Hides all twenty check marks with GONE. Every caller then makes exactly one mark visible, or
	 * none when the stored number is out of range, and that keeps the single-mark rule.
	 */
	private void setGone() {
		head_right1.setVisibility(View.GONE);
		head_right2.setVisibility(View.GONE);
		head_right3.setVisibility(View.GONE);
		head_right4.setVisibility(View.GONE);
		head_right5.setVisibility(View.GONE);
		head_right6.setVisibility(View.GONE);
		head_right7.setVisibility(View.GONE);
		head_right8.setVisibility(View.GONE);
		head_right9.setVisibility(View.GONE);
		head_right10.setVisibility(View.GONE);
		head_right11.setVisibility(View.GONE);
		head_right12.setVisibility(View.GONE);
		head_right13.setVisibility(View.GONE);
		head_right14.setVisibility(View.GONE);
		head_right15.setVisibility(View.GONE);
		head_right16.setVisibility(View.GONE);
		head_right17.setVisibility(View.GONE);
		head_right18.setVisibility(View.GONE);
		head_right19.setVisibility(View.GONE);
		head_right20.setVisibility(View.GONE);
	}
}
