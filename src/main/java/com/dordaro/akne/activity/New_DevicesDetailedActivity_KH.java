/*
 * Shows and controls one purifier chosen by the "position" extra, an index into the first home's
 * device list. It draws the PM2.5 dial, the mode buttons, fan speed and timer, and sends each
 * change through XinSerManager. While resumed it registers CommandReceiver and starts MyService,
 * and each broadcast JSON status redraws the controls. User taps and incoming broadcasts write the
 * same flag fields, so each toggle takes a 500 ms tap lock plus a roughly 3 s lock that keeps
 * broadcasts from overwriting a fresh choice. onPause stops the service and unregisters the
 * receiver, so onResume must register it again.
 */
package com.dordaro.akne.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordaro.akne.CustomView.Custom_RotateView_KH;
import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.adapter.XinSerManager.onSuccess;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.ControlActivityManager;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.service.MyService;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick and one onTouch serve every view in the layout, and both pick their branch by view
 * id, so a new control needs its own case in the matching switch.
 */
public class New_DevicesDetailedActivity_KH extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Holds this activity so that anonymous callbacks and the inner receiver can start activities,
	 * show toasts and finish without an outer-class qualifier.
	 */
	Activity activity;
	ImageView backButton;
	private ImageView DetailedRefresh,
			bottomImage1Speed, bottomImage2Power,bottomImage3Timing;
	private ImageView imageView1, imageView2, imageView3,imageView3_2, imageView4, imageView5, imageView6,
			imageView7, imageView8;
	private TextView newSpeedTextView, newTimingTextView;
	TextView	devicesNameTextView,beatPercentTextView;
	ImageView	beatPercentCloseImageView;
	LinearLayout backgroundLayout;
	RelativeLayout	topLayout;
	Custom_RotateView_KH rotateView;
	AlertDialog buildler2;


	/**
	 * Created in onCreate, registered in each onResume and unregistered in each onPause; the
	 * register and unregister calls must stay paired.
	 */
	CommandReceiver cmdReceiver;
	/**
	 * Intent for MyService, started in onResume after the current sn and id are published to
	 * Global_Data, and stopped in onPause.
	 */
	Intent startIntent;
	ControlActivityManager manager;
	/**
	 * The same list object as AppInforBean.homes.get(0).xiaoxins, so writes to speed or switchOn
	 * here also change the shared cache seen by other screens.
	 */
	List<Device> devices;
	
	String sn, userid;
	/**
	 * Index into devices, read from the intent; onCreate finishes the activity unless it falls
	 * inside the list.
	 */
	int position;
	/**
	 * Tap counters for the current lock window. The first tap starts a thread that sleeps count
	 * times 3000 ms, reading the count when it starts sleeping, then clears the lock flag and
	 * resets the count to 0.
	 */
	int timeHitNum = 0, speedHitNum = 0, sleepHitNUm = 0, znHitNum = 0,
			virusHitNum = 0;
	/**
	 * flag is true only when the last broadcast had status "1"; taps send commands only while it
	 * holds. flagUV is the local ion or UV state toggled by new_Image4 and overwritten from
	 * d_virus.
	 */
	boolean flag = true, flagUV = false;
	boolean isShare = true;
	/**
	 * When the power screen starts this activity with false, a thread in onCreate sets it back to
	 * true after 3 s, and until then the receiver will not leave for the power screen.
	 */
	boolean isAuto;// 是否可以切自由模式

	/**
	 * Current fan speed in 1..6, seeded from the cached device and advanced by the speed button.
	 */
	int speed = 1;
	int modelIndex = 0;
	/**
	 * Both must be true for the speed and timer buttons to change their values.
	 */
	boolean clickAble = true;
	boolean otherClick = true;
	boolean rotateClickAble = true;
	/**
	 * Gates the share dialog opened from the lower half of the dial; runnable2 sets it back to
	 * true 2 s after each use.
	 */
	boolean refreshClickAble = true;
	boolean refreshAble = true;
	/**
	 * The receiver handles a broadcast only while this is true. It is cleared in onPause and just
	 * before leaving for the power screen, so late broadcasts cannot start a second navigation.
	 */
	boolean isRun = true;
	private View view = null;
	public boolean xiaoXin_exisit = true;
	/**
	 * Counts non-"Ok" broadcasts within a 5 s window; a third one sends the user back to the
	 * device list.
	 */
	private int disappearAccount = 0;

	boolean canClick = true;

	/**
	 * Index into times, kept in 0..4 by the timer button and set to d_ds / 2 by the receiver.
	 */
	int timingCount = 0;

	private void judgeTextView() {

	}
	/**
	 * Global tap lock. onClick ignores every click until runnable3 sets it back to true 500 ms
	 * after the last accepted one.
	 */
	boolean ifAllButtonCanClick = true;
	/**
	 * The one value sent by every setter call the receiver makes when local state and a broadcast
	 * disagree.
	 */
	String setNull = "9";
	/**
	 * Current level label. It picks the background color and decides what a tap on the lower half
	 * of the dial does. Broadcasts set it from d_ctrl2.
	 */
	String judeStringX="空气质量1级";
	/**
	 * Umeng social service, handed to ShareDialog and used in onActivityResult to finish
	 * third-party login callbacks.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	int gcCount = 0;

	/**
	 * Maps the current level label to its background color, with any unknown label falling back to
	 * the level-1 color. The receiver calls this only when no gradient animation is running.
	 */
	private void judgeBackground() {
		if (judeStringX.equals("空气质量1级")) {
			backgroundLayout.setBackgroundColor(Color.parseColor("#52BB30"));
		} else if (judeStringX.equals("空气质量2级")) {
			backgroundLayout.setBackgroundColor(Color.parseColor("#4169E1"));
		} else if (judeStringX.equals("空气质量3级")) {
			backgroundLayout.setBackgroundColor(Color.parseColor("#87CEEB"));
		} else if (judeStringX.equals("空气质量4级")) {
			backgroundLayout.setBackgroundColor(Color.parseColor("#A020F0"));
		} else if (judeStringX.equals("空气质量5级")) {
			backgroundLayout.setBackgroundColor(Color.parseColor("#FDDC2F"));
		} else if (judeStringX.equals("空气质量6级")) {
			backgroundLayout.setBackgroundColor(Color.parseColor("#FF0000"));
		} else {
			backgroundLayout.setBackgroundColor(Color.parseColor("#52BB30"));
		}
	}

	private void judgeBackgroundEnd() {

	}

	/**
	 * Fills the name and dial from the cached device without any network call. The pm25 string is
	 * parsed as a float and truncated, so "35.8" gives 35, which seeds oldD and olderD. An empty
	 * pm25 leaves the dial as it was. Also runs on handler message 1.
	 */
	private void initView2() {
		if (AppInforBean.homes != null) {
			devicesNameTextView.setText(devices.get(position).name);
			if(!devices.get(position).pm25.equals("")){
			// Float.parseFloat throws NumberFormatException for a non-numeric string, which this
			// method does not catch.
			float pmf = Float.parseFloat(devices.get(position).pm25);
			int pmi = (int) pmf;
			oldD=pmi;
			olderD=pmi;
		
			rotateView.initData2(pmi,"空气质量1级");
			judeStringX="空气质量1级";
			backgroundLayout.setBackgroundColor(Color.parseColor("#52BB30"));
			 judgeTextView();
			}
			switchOn = devices.get(position).switchOn;
		}
	}


	@Override
	@SuppressLint({"SimpleDateFormat", "SdCardPath"})
	public void onClick(View v) {
		if (ifAllButtonCanClick) {
			ifAllButtonCanClick = false;
			stop = new Thread(runnable3);
			stop.start();
			switch (v.getId()) {
			case R.id.newDevicesDetailedBackLayout:
				this.finish();
				break;
			case R.id.newDevicesDetailedRefreshLayout:
				// Takes a screenshot of the root view and drops the status bar rows: with a
				// 1920-pixel-tall cache and frame.top of 75 the copy starts at y = 75 and is 1845
				// pixels tall. If the drawing cache is null, ShareDialog receives a null bitmap.
				if (!PresentHit.isFastClick()) {
					view = v.getRootView(); // 获取根试图
					view.setDrawingCacheEnabled(true);
					view.buildDrawingCache();
					Bitmap bitmap1 = view.getDrawingCache();
					Bitmap bitmap = null;
					if (bitmap1 != null) {
						// 获取状态栏的高度
						Rect frame = new Rect();
						activity.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						int statusBarHeight = frame.top;
						// 截屏
						int width = bitmap1.getWidth();
						int height = bitmap1.getHeight();
						bitmap = Bitmap.createBitmap(bitmap1, 0, statusBarHeight,
								width, height - statusBarHeight);
						// The source bitmap is recycled only after createBitmap has copied the
						// cropped region.
						bitmap1.recycle();
						view.destroyDrawingCache();
						view.setDrawingCacheEnabled(false);
					}
					// The dialog reports share results to handler with messages 0, -101, 11 and
					// 96.
					dialog = new ShareDialog(activity, R.style.dialog2, handler,
							bitmap, mController);
					WindowManager.LayoutParams layoutParams = dialog.getWindow()
							.getAttributes();
					layoutParams.gravity = Gravity.RIGHT;
					dialog.getWindow().setWindowAnimations(R.anim.share_null);
					dialog.show();
					DisplayUtils.getLayoutParams(dialog, activity);
				}
				break;
			// onClick gets no coordinates, so this uses distance and touchY, which onTouch stored
			// on ACTION_DOWN. Taps farther than radius from the circle center do nothing.
			case R.id.rotateView:
				if (distance<=radius) {
					// The upper half of the dial opens the PM2.5 chart with the latest reading,
					// oldD.
					if (touchY<circleY) {
						//跳转pm25曲线图
						Intent toBarChartIntent = new Intent(this, BarChartActivity.class);
						toBarChartIntent.putExtra("position", position);
						toBarChartIntent.putExtra("type", "pm");
						toBarChartIntent.putExtra("current_pm", oldD);
						startActivity(toBarChartIntent);
					}else {
						// On level 1 the lower half opens the same share dialog, limited to once
						// per 2 s by refreshClickAble. On levels 2 to 6 it sends that level's
						// number as the fan speed and does not update speed or its label.
						if (judeStringX.equals("空气质量1级")) {
							if (refreshClickAble) {
								refreshClickAble = false;
								new Thread(runnable2).start();
								view = v.getRootView(); // 获取根试图
								view.setDrawingCacheEnabled(true);
								view.buildDrawingCache();
								Bitmap bitmap1 = view.getDrawingCache();
								Bitmap bitmap = null;
								if (bitmap1 != null) {
									// 获取状态栏的高度
									Rect frame = new Rect();
									activity.getWindow().getDecorView()
											.getWindowVisibleDisplayFrame(frame);
									int statusBarHeight = frame.top;
									// 截屏
									int width = bitmap1.getWidth();
									int height = bitmap1.getHeight();
									bitmap = Bitmap.createBitmap(bitmap1, 0, statusBarHeight,
											width, height - statusBarHeight);
									bitmap1.recycle();
									view.destroyDrawingCache();
									view.setDrawingCacheEnabled(false);
								}
								dialog = new ShareDialog(activity, R.style.dialog2, handler,
										bitmap, mController);
								WindowManager.LayoutParams layoutParams = dialog.getWindow()
										.getAttributes();
								layoutParams.gravity = Gravity.RIGHT;
								dialog.getWindow().setWindowAnimations(R.anim.share_null);
								dialog.show();
							}
						} else if (judeStringX.equals("空气质量2级")) {
							XinSerManager.setxiaoxin_speed(this,
									userid, sn, "2", null);
						} else if (judeStringX.equals("空气质量3级")) {
							XinSerManager.setxiaoxin_speed(this,
									userid, sn, "3", null);
						} else if (judeStringX.equals("空气质量4级")) {
							XinSerManager.setxiaoxin_speed(this,
									userid, sn, "4", null);
						} else if (judeStringX.equals("空气质量5级")) {
							XinSerManager.setxiaoxin_speed(this,
									userid, sn, "5", null);
						} else if (judeStringX.equals("空气质量6级")) {
							XinSerManager.setxiaoxin_speed(this,
									userid, sn, "6", null);
						}
					}
				}
				break;
			case R.id.new_Image1:
				// 手动装置
				if (flagZn11) {
					flagZn1 = false;
					flagZn11 = false;
					znHitNum++;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flagZn11 = true;
						}
					}).start();
					if (znHitNum == 1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(znHitNum * 3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagZn1 = true;
								znHitNum = 0;
							}
						}).start();
					}
					imageView1.setImageResource(R.drawable.shoudong02);
					imageView2.setImageResource(R.drawable.zidong01);
					imageView3.setImageResource(R.drawable.shuimian01);
					autoFlag = true;
					if (flag) {
						XinSerManager.setxiaoxin_zn(activity, userid,
								sn, "0", new onSuccess() {
							@Override
							public void run(JSONObject response)
									throws JSONException {
								if (response.getString("ret").equals(
										"Ok")) {
									imageView2.setImageResource(R.drawable.zidong01);
									imageView3.setImageResource(R.drawable.shuimian01);
								} else {
									imageView1.setImageResource(R.drawable.shoudong01);
								}
							}
						});
					}
				}
				break;
			// Auto toggle. autoFlag false means auto is on, so the selected image and value "1" go
			// with false, matching d_zn 1 in broadcasts. Entering auto also switches quick purify
			// off locally. flagZn2 stays false for about 3 s so the receiver's mode sync leaves
			// this choice alone.
			case R.id.new_Image2:
				if (flagZn22) {
					flagZn2 = false;
					flagZn22 = false;
					autoHitNum++;
					autoFlag = !autoFlag;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flagZn22 = true;
						}
					}).start();
					if (autoHitNum == 1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(autoHitNum * 3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagZn2 = true;
								autoHitNum = 0;
							}
						}).start();
					}
					if (!autoFlag) {
						imageView2.setImageResource(R.drawable.zidong02);
					} else {
						imageView2.setImageResource(R.drawable.zidong01);
					}
					// Quick purify and auto exclude each other in this screen, so any active quick
					// purify is shown as off when auto is toggled.
					if (!flagclean) {
						imageView3_2.setImageResource(R.drawable.jisujingyan01);
						flagclean = true;
					}
					String value = autoFlag ? "0" : "1";
					if (flag) {
						XinSerManager.setxiaoxin_zn(activity, userid, sn, value,
								new onSuccess() {
									@Override
									public void run(JSONObject response)
											throws JSONException {
									}
								});
					}
				}
				break;
			case R.id.new_Image3:
				if (flagZn33) {
					flagZn3 = false;
					flagZn33 = false;
					// canFlag false means sleep mode, sent as "2"; flagOff flips along with it. In
					// sleep mode every other control except power is disabled and its image reset.
					canFlag = !canFlag;
					flagOff = !flagOff;
					flagOffNum++;
					// 睡眠
					if (!canFlag) {
						imageView3.setImageResource(R.drawable.shuimian02);
						imageView1.setImageResource(R.drawable.shoudong01);
						imageView2.setImageResource(R.drawable.zidong01);
						imageView4.setImageResource(R.drawable.fulizi01);
						imageView5.setImageResource(R.drawable.v01);
						imageView3_2.setImageResource(R.drawable.jisujingyan01);
					} else {
						imageView3.setImageResource(R.drawable.shuimian01);
					}
					String value = canFlag ? "0" : "2";
					imageView1.setEnabled(canFlag);
					imageView2.setEnabled(canFlag);
					imageView3_2.setEnabled(canFlag);
					imageView4.setEnabled(canFlag);
					imageView5.setEnabled(canFlag);
					bottomImage1Speed.setEnabled(canFlag);
					bottomImage3Timing.setEnabled(canFlag);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flagZn33 = true;
						}
					}).start();
					if (flagOffNum == 1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(flagOffNum * 3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagZn3 = true;
								flagOffNum = 0;
							}
						}).start();
					}
					// Caps the counter at 3, which bounds the sleep in the reset thread.
					if (flagOffNum > 3) {
						flagOffNum -= 1;
					}
					if (flag) {
						XinSerManager.setxiaoxin_zn(activity, userid, sn, value,
								new onSuccess() {
									@Override
									public void run(JSONObject response)
											throws JSONException {
									}
								});
					}
				}
				break;
			case R.id.new_Image4:
				// Toggles flagUV and sends "1" or "0"; the counter is capped at 2 and flagVirus
				// holds off broadcast sync for about 3 s.
				if (flagVirus1) {
					flagVirus = false;
					flagVirus1 = false;
					virusHitNum++;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flagVirus1 = true;
						}
					}).start();
					if (virusHitNum == 1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(virusHitNum * 3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagVirus = true;
								virusHitNum = 0;
							}
						}).start();
					}
					if (virusHitNum > 2) {
						virusHitNum -= 1;
					}
					flagUV = !flagUV;
					if (flagUV) {
						imageView4.setImageResource(R.drawable.fulizi02);
					} else {
						imageView4.setImageResource(R.drawable.fulizi01);
					}
					String value = flagUV ? "1" : "0";
					if (flag) {
						XinSerManager.setxiaoxin_virus(activity, userid, sn, value,
								new onSuccess() {
									@Override
									public void run(JSONObject response)
											throws JSONException {
									}
								});
					}
				}
				break;
			case R.id.new_Image5:

				// Toggles the sleep field and sends "1" or "0" through setxiaoxin_sleep, a
				// separate call from the sleep mode set by new_Image3.
				if (flagSleep1) {
					flagSleep = false;
					flagSleep1 = false;
					sleepHitNUm++;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flagSleep1 = true;
						}

					}).start();

					if (sleepHitNUm == 1) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(sleepHitNUm * 3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagSleep = true;
								sleepHitNUm = 0;
							}
						}).start();
					}
					if (sleepHitNUm > 2) {
						sleepHitNUm -= 1;
					}
					sleep = !sleep;
					if (sleep) {
						imageView5.setImageResource(R.drawable.v02);
					} else {
						imageView5.setImageResource(R.drawable.v01);
					}
					String value = sleep ? "1" : "0";
					if (flag) {
						XinSerManager.setxiaoxin_sleep(activity, userid, sn,
								value, new onSuccess() {
									@Override
									public void run(JSONObject response)
											throws JSONException {

									}

								});
					}
				}
				break;
			// The three detail screens each receive the same device position.
			case R.id.new_Image6:
				Intent toDalilyLogIntent = new Intent(this,
						Dalily_LogActivity.class);
				toDalilyLogIntent.putExtra("position", position);
				startActivity(toDalilyLogIntent);
				break;
			case R.id.new_Image7:
				Intent toChartsIntent = new Intent(this, ChartsActivity.class);
				toChartsIntent.putExtra("position", position);
				toChartsIntent.putExtra("type", "temp");
				startActivity(toChartsIntent);
				break;
			case R.id.new_Image8:
				Intent toLvCaiIntent = new Intent(this, SuppliesActivity.class);
				toLvCaiIntent.putExtra("position", position);
				startActivity(toLvCaiIntent);
				break;
			// Cycles speed 1..6 and wraps, so a tap at 6 goes to 7 and resets to 1. A tap while in
			// auto sets autoFlag back to true locally without sending a mode command. The new
			// speed is also written into the shared device cache.
			case R.id.new_speedImageView:
				if (flagSpeed1) {
					flagSpeed = false;
					flagSpeed1 = false;
					speedHitNum++;

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flagSpeed1 = true;
						}

					}).start();
					if (speedHitNum == 1) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(speedHitNum * 3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagSpeed = true;
								speedHitNum = 0;
							}
						}).start();
					}

					// Caps the counter at 4, which bounds the sleep in the reset thread.
					if (speedHitNum > 4) {

						speedHitNum -= 1;
					}
					if (!autoFlag) {
						imageView2.setImageResource(R.drawable.zidong01);
						autoFlag = true;
					}
					if (clickAble && otherClick) {
						speed++;
						if (speed > 6) {
							speed = 1;
						}
						newSpeedTextView.setText("风量" + speed);
						devices.get(position).speed = speed;// 更新gloal里存储的speed的值
						XinSerManager.setxiaoxin_speed(this, userid, sn,
								speed + "", null);
					}
				}

				break;
			// Sends switch "0", then clears isRun so no further broadcast is handled, and marks
			// the cached device as off. It opens the power screen with isAuto false and closes
			// this and every activity the manager holds.
			case R.id.new_powerImageView:
				XinSerManager.setxiaoxin_switch(this, userid, sn, "0", null);
				isRun = false;
				devices.get(position).switchOn = 0;
				Intent toPower1Intent = new Intent(this,
						New_DevicesPowerActivity.class);
				toPower1Intent.putExtra("position", position);
				toPower1Intent.putExtra("isAuto", false);
				toPower1Intent.putExtra("antivityNum", 2);
				activity.startActivity(toPower1Intent);
				activity.finish();
				manager.finishAllActivity();
				break;
			// timingCount cycles 0..4 over times {0,2,4,6,8}: from index 4 a tap gives 5, which
			// resets to 0, shows the off text and sends "0"; from index 1 a tap gives 2, shows
			// "4小时" and sends "4".
			case R.id.new_vImageView:

				if (flagTime1) {

					flagTime = false;
					flagTime1 = false;
					timeHitNum++;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flagTime1 = true;
						}
					}).start();
					if (timeHitNum == 1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(timeHitNum * 3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagTime = true;
								timeHitNum = 0;
							}
						}).start();
					}
					if (timeHitNum > 4) {
						timeHitNum -= 1;
					}
					if (clickAble && otherClick) {

						timingCount++;
						if (timingCount >= 5) {
							timingCount = 0;
						}
						if (timingCount == 0) {
							newTimingTextView.setText("关");

						} else {
							newTimingTextView.setText(times[timingCount] + "小时");

						}
						if (flag) {
							XinSerManager.setxiaoxin_ds(activity, userid, sn,
									times[timingCount] + "", new onSuccess() {
										@Override
										public void run(JSONObject response)
												throws JSONException {
										}
									});
						}
					}
				}
				break;
			case R.id.beatPercentPeopleClose_ImageView:
				// Broadcasts change only the banner text, never its visibility, so a closed banner
				// stays hidden while this activity lives.
				beatPercentCloseImageView.setVisibility(View.GONE);
				beatPercentTextView.setVisibility(View.GONE);
				break;
			case R.id.new_Image3_2:
				//急速净化
				if (flagQuick1) {
					flagQuick = false;
					flagQuick1 = false;
					flagclean=!flagclean;
					quickHitNum++;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flagQuick1 = true;
						}
					}).start();
					if (quickHitNum == 1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(quickHitNum * 3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagQuick = true;
								quickHitNum = 0;
							}
						}).start();
					}
					if (quickHitNum > 2) {
						quickHitNum -= 1;
					}
					if (!autoFlag) {
						imageView2.setImageResource(R.drawable.zidong01);
						autoFlag = true;
					}
					if (!flagclean) {
						imageView3_2.setImageResource(R.drawable.jisujingyan02);
					} else {
						imageView3_2.setImageResource(R.drawable.jisujingyan01);
					}
					String value = flagclean ? "0" : "1";
					if (flag) {
						XinSerManager.setxiaoxin_ctrl1(activity, userid, sn, value,
								null);
					}
				}
				break;
			}
		}
	}

	/**
	 * Started by the receiver after 20 identical broadcasts in a row, and stopped when a broadcast
	 * differs or in onPause.
	 */
	WorkThread workThread;
	boolean workFlag = true;



	/**
	 * In each pair the first flag is the roughly 3 s lock and the second the 500 ms tap lock.
	 * Before overwriting a control, the receiver checks flagZn2, flagZn3, flagQuick, flagSpeed,
	 * flagTime, flagSleep and flagVirus.
	 */
	boolean flagZn1 = true,flagZn11 = true;
	boolean flagZn2 = true,flagZn22 = true;
	boolean flagZn3 = true,flagZn33 = true;
	/**
	 * True when quick purify is off; d_ctrl1 0 in a broadcast sets it to true.
	 */
	boolean flagclean=true;
	boolean flagSleep = true,flagSleep1 = true;
	boolean flagVirus = true,flagVirus1 = true;
	boolean flagTime = true,flagTime1 = true;
	boolean flagSpeed = true,flagSpeed1 = true;

	boolean sleep = false;
	/**
	 * True when auto mode is off. Broadcast d_zn 1 sets it to false, and the speed and quick
	 * purify buttons set it to true.
	 */
	boolean autoFlag = true;
	boolean flagQuick = true,flagQuick1 = true;
	int flagOffNum = 0;
	int quickHitNum=0;
	int autoHitNum = 0;
	/**
	 * False only in sleep mode (d_zn 2), when most controls are disabled.
	 */
	boolean canFlag = true;

	/**
	 * False in sleep mode. The receiver then skips syncing quick purify, sleep and UV, and shows
	 * all three as off.
	 */
	boolean flagOff = true;

	/**
	 * Maps timingCount to hours. The receiver maps back with d_ds / 2, so a reported 6 gives index
	 * 3.
	 */
	int[] times={0,2,4,6,8};

	Dialog dialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initView2();
				break;
			case 0:
				ToastUtils.show(activity, "分享成功");
				break;
			case -101:
				dialog = null;
				break;
			case 11:
				dialog = null;
				ToastUtils.show(activity, "正在分享");
				break;
			case 96:
				String path = (String) msg.obj;
				File file = new File(path);
				Intent intent = new Intent(Intent.ACTION_SEND);
				// If the file is missing, the chooser still opens, but the intent carries only the
				// subject and text, with no type or stream.
				if (file != null && file.exists() && file.isFile()) {
					intent.setType("image/png");
					Uri u = Uri.fromFile(file);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, "小新家庭空气指数");
				intent.putExtra(Intent.EXTRA_TEXT, "小新家庭空气指数");
				// Adds a new-task flag to the inner share intent before it is wrapped in a
				// chooser.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(Intent.createChooser(intent, "小新家庭空气指数"));
				break;
			case 20:
				// Each step message paints the entry at currentColorIndex in the precomputed
				// gradient.
				backgroundLayout.setBackgroundColor(gradientColorsInt[currentColorIndex]);
				break;
			case 21:
				judgeBackgroundEnd();
				// Ending the gradient lets the receiver repaint the background from the level
				// label again.
				isChangeingColor = false;
				break;
			}
		}
	};

	/**
	 * Loops while workFlag is true, flipping Global_Data.serviceUseful each pass.
	 */
	class WorkThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (workFlag) {
				Global_Data.serviceUseful = !Global_Data.serviceUseful;
				// After the flip, true holds for 2 s and false for 5 s, so the value alternates on
				// a 7 s cycle. A cleared workFlag takes effect only after the current sleep ends.
				long time = 1000*(Global_Data.serviceUseful?2:5);
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// isRun is set before registering so the first broadcast after resuming is handled, and
		// the sn and id are published before the service starts.
		isRun = true;
		Global_Data.serviceUseful = true;

		IntentFilter filter1 = new IntentFilter("com.justel.serviceDetail");
		activity.registerReceiver(cmdReceiver, filter1);

		Global_Data.currentSn = devices.get(position).sn;// 为service全局变量赋值
		Global_Data.currentXiaoxinId = devices.get(position).id;// 为service全局变量赋值

		startService(startIntent);
		super.onResume();
	}

	int switchOn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_devices_detailed_kh);

		Global_Data.ourOrKH =1;

		// Every color string is parsed once into gradientColorsInt, which the handler reads for
		// message 20.
		for (int i = 0; i < gradientColors.length; i++) {
			gradientColorsInt[i] = Color.parseColor(gradientColors[i]);
		}
		activity = this;
		manager = ControlActivityManager.getInstance();
		manager.pushOneActivity(activity);
		Intent intent = getIntent();
		// The default of -1 is rejected by the range check below.
		position = intent.getIntExtra("position", -1);
		isAuto = intent.getBooleanExtra("isAuto", true);
		cmdReceiver = new CommandReceiver();
		startIntent = new Intent(this, MyService.class);


		// Any of these conditions finishes the activity at once. A finish inside onCreate goes
		// straight to onDestroy without onResume or onPause, so the code below may assume devices
		// is set and position is in range.
		if (AppInforBean.homes == null || AppInforBean.homes.size() == 0
				|| AppInforBean.homes.get(0).xiaoxins.size() == 0 || position <= -1
				|| position >= AppInforBean.homes.get(0).xiaoxins.size()) {
			activity.finish();
			return;
		} else {
			devices = AppInforBean.homes.get(0).xiaoxins;
		}

		userid = ShareUtils.getUserId(this);
		sn = devices.get(position).sn;
		// Only when opened with isAuto false does this start the 3 s delay before power-off
		// redirects are allowed.
		if (!isAuto) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isAuto = true;
				}
			}).start();
		}
		// initView must run first because initView2 writes to the views it looks up.
		initView();
		initView2();
		ShareUtils.setIfRefresh(this, false);

		//计算数据
		circleX = Global_ScreenData.getScreen_width()/2;
		circleY = Global_ScreenData.getScreen_width()/4+Global_ScreenData.getScreen_height()/15+topLayout.getHeight();
		radius = Global_ScreenData.getScreen_width()/4;
	}
	/**
	 * Latest non-zero PM2.5 value. It feeds the dial on each level update and the chart extra.
	 */
	int oldD=0;

	/**
	 * Looks up the views, attaches click listeners to every control, and gives the three bottom
	 * buttons and the dial touch listeners as well. It also hides the comparison banner when the
	 * device status is "0" and shows the cached speed.
	 */
	private void initView() {

		backgroundLayout = (LinearLayout) findViewById(R.id.newDetailedBack);
		topLayout = (RelativeLayout) findViewById(R.id.newDetailedTopLayout);
		backButton = (ImageView) findViewById(R.id.newDevicesDetailedBackLayout);
		devicesNameTextView = (TextView) findViewById(R.id.newDevicesDetailedDevicesNameTextView);

		rotateView = (Custom_RotateView_KH) findViewById(R.id.rotateView);
		backButton.setOnTouchListener(this);
		rotateView.setOnTouchListener(this);

		DetailedRefresh = (ImageView) findViewById(R.id.newDevicesDetailedRefreshLayout);

		backButton.setOnClickListener(this);

		rotateView.setOnClickListener(this);
		imageView1 = (ImageView) findViewById(R.id.new_Image1);

		imageView2 = (ImageView) findViewById(R.id.new_Image2);
		imageView3 = (ImageView) findViewById(R.id.new_Image3);

		imageView4 = (ImageView) findViewById(R.id.new_Image4);

		imageView5 = (ImageView) findViewById(R.id.new_Image5);

		imageView6 = (ImageView) findViewById(R.id.new_Image6);
		imageView7 = (ImageView) findViewById(R.id.new_Image7);

		imageView8 = (ImageView) findViewById(R.id.new_Image8);
		bottomImage1Speed = (ImageView) findViewById(R.id.new_speedImageView);

		bottomImage2Power = (ImageView) findViewById(R.id.new_powerImageView);

		bottomImage3Timing = (ImageView) findViewById(R.id.new_vImageView);

		beatPercentTextView = (TextView) findViewById(R.id.beatPercentPeopleTextView);
		beatPercentTextView.setBackgroundResource(R.drawable.noback_all_round);
		beatPercentCloseImageView = (ImageView) findViewById(R.id.beatPercentPeopleClose_ImageView);
		beatPercentCloseImageView.setOnClickListener(this);
		if (devices.get(position).status.equals("0")) {
			beatPercentTextView.setVisibility(View.GONE);
			beatPercentCloseImageView.setVisibility(View.GONE);
		}
		judgeTextView();

		imageView3_2 = (ImageView)findViewById(R.id.new_Image3_2);
		imageView3_2.setOnClickListener(this);
		imageView1.setOnClickListener(this);

		imageView2.setOnClickListener(this);

		imageView3.setOnClickListener(this);

		imageView4.setOnClickListener(this);

		imageView5.setOnClickListener(this);

		imageView6.setOnClickListener(this);

		imageView7.setOnClickListener(this);

		imageView8.setOnClickListener(this);

		bottomImage1Speed.setOnClickListener(this);

		bottomImage2Power.setOnClickListener(this);

		bottomImage3Timing.setOnClickListener(this);

		DetailedRefresh.setOnClickListener(this);

		bottomImage1Speed.setOnTouchListener(this);
		bottomImage2Power.setOnTouchListener(this);
		bottomImage3Timing.setOnTouchListener(this);


		newSpeedTextView = (TextView) findViewById(R.id.new_speedTextView);

		newTimingTextView = (TextView) findViewById(R.id.new_vTextView);
		speed = devices.get(position).speed;
		newSpeedTextView.setText("风量" + speed);
	}

	/**
	 * 121 entries, indexes 0 to 120, matching the bounds that currentColorRunnable clamps to.
	 */
	public String[] gradientColors = {
			"#0099FF", "#00a9ff", "#00b9ff", "#00fff7", "#00c9ff", "#00d9ff",
			"#00e9ff", "#00f9ff", "#00fff9", "#00ffe9", "#00ffd9", "#00ffc9",
			"#00ffb9", "#00ffa9", "#00ff99", "#00ff89", "#00ff79", "#00ff69",
			"#00ff59", "#00ff49", "#00ff39", "#00ff29", "#00ff19",

			"#13CA3E", "#23CA3E", "#33CA3E", "#43CA3E", "#53CA3E", "#63CA3E",
			"#73CA3E", "#83CA3E", "#88CA3E", "#8cCA3E", "#8fCA3E", "#83CA3E",
			"#98CA3E", "#9cCA3E", "#9fCA3E", "#a3CA3E", "#a8CA3E", "#acCA3E",
			"#afCA3E", "#b3CA3E", "#b8CA3E", "#bcCA3E", "#bfCA3E", "#c3CA3E",
			"#c8CA3E", "#ccCA3E", "#cfCA3E", "#d3CA3E", "#d8CA3E", "#dcCA3E",
			"#dfCA3E", "#e3CA3E", "#e8CA3E", "#ecCA3E", "#f3CA3E", "#f8CA3E",

			"#fcDC3E", "#FDDC2F", "#fdda2f", "#fdd82f", "#fdd52f", "#fdd22f",
			"#fdcc2f", "#fdca2f", "#fdc82f", "#fdc52f", "#fdc22f", "#fdbc2f",
			"#fdba2f", "#fdb82f", "#fdb52f", "#fdb22f", "#fdac2f", "#fdaa2f",
			"#fda82f", "#fda52f", "#fda22f", "#fd9c2f", "#fd9a2f", "#fd982f",
			"#fd952f", "#fd922f", "#fd8c2f", "#fd8a2f", "#fd882f", "#fd852f",
			"#fd822f",

			"#FF8C53", "#ff8a53", "#ff8853", "#ff8653", "#ff8453", "#ff8253",
			"#ff8053", "#ff7c53", "#ee7a46", "#ee7846", "#ff7653", "#ff7453",
			"#ff7253", "#ff7053",

			"#FF6C53", "#ff6a53", "#ff6853", "#ff6653", "#ff6453", "#ff6253",
			"#ff6053", "#ff5f53", "#ff5e53", "#ff5d53", "#ff5c53", "#ff5b53",
			"#ff5a53", "#ff5953", "#ff5853", "#ff5853","#EE5746"};
	/**
	 * Sized from gradientColors, which is declared earlier and so is initialized first; onCreate
	 * fills it.
	 */
	public int[] gradientColorsInt = new int[gradientColors.length];
	/**
	 * While true, the receiver skips judgeBackground so an animation in progress is not
	 * overwritten; message 21 clears it.
	 */
	boolean isChangeingColor = false;
	int olderD = 0;
	int startColorIndex = 0;
	int endColorIndex = 0;
	int currentColorIndex = 0;
	int upOrDown = 0;

	Thread changeColorThread;

	int colorSleepTime = 30;

	/**
	 * Moves currentColorIndex one step toward endColorIndex every colorSleepTime ms, upward when
	 * upOrDown is 0 and downward otherwise. From 10 to 13 it posts 20 at 11 and 12, then 21 at 13,
	 * taking about 90 ms. An index past 0..120 jumps straight to the end.
	 */
	Runnable currentColorRunnable = new Runnable() {
		@Override
		public void run() {
			while (currentColorIndex != endColorIndex) {
				try {
					Thread.sleep(colorSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (upOrDown == 0) {
					currentColorIndex++;
				}else{
					currentColorIndex--;
				}
				if (currentColorIndex >120) {
					currentColorIndex = endColorIndex;
				}else if (currentColorIndex <0) {
					currentColorIndex = endColorIndex;
				}
				if (currentColorIndex!=endColorIndex) {
					handler.sendEmptyMessage(20);
				}else{
					handler.sendEmptyMessage(21);
				}
			}
			if (changeColorThread!=null) {
				changeColorThread.interrupt();
			}
		}
	};
	/**
	 * Holds the most recent thread started for runnable3 by onClick.
	 */
	Thread stop;
	/**
	 * Sets rotateClickAble back to true after 800 ms.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			rotateClickAble = true;
		}
	};

	/**
	 * Sets refreshAble back to true after 800 ms.
	 */
	Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			refreshAble = true;
		}
	};
	/**
	 * Sets refreshClickAble back to true after 2 s, the lock for sharing from the dial.
	 */
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			refreshClickAble = true;
		}
	};
	/**
	 * Ends the global click lock 500 ms after each accepted click.
	 */
	Runnable runnable3 = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ifAllButtonCanClick = true;
		}
	};



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.rotateView:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchY = (int)event.getY();
					int curr_x= (int) event.getX();
					int curr_y = (int) event.getY();
					// Squared distance from the circle center: a touch at (640, 400) with center
					// (540, 300) gives 100² + 100² = 20000, so distance is about 141.4.
					float s = ((curr_x-circleX)*(curr_x-circleX))+((curr_y-circleY)*(curr_y-circleY));
					distance = (float) Math.sqrt(s);
				}
				break;
			case R.id.new_speedImageView:
				// Press swaps in the pressed image and release swaps it back; only ACTION_DOWN and
				// ACTION_UP change it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bottomImage1Speed.setImageResource(R.drawable.fengsu01);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bottomImage1Speed.setImageResource(R.drawable.fengsu02);
				}
				break;
			case R.id.new_powerImageView:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bottomImage2Power.setImageResource(R.drawable.big02);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bottomImage2Power.setImageResource(R.drawable.big01);
				}
				break;
			case R.id.new_vImageView:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bottomImage3Timing.setImageResource(R.drawable.dingshi01);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bottomImage3Timing.setImageResource(R.drawable.dingshi02);
				}
				break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// Clears isRun and serviceUseful first, then stops the service and unregisters the
		// receiver registered in onResume. The work thread ends after its current sleep once
		// workFlag is false.
		isRun = false;
		Global_Data.serviceUseful = false;
		activity.stopService(startIntent);
		activity.unregisterReceiver(cmdReceiver);

		if (workThread != null) {
			workFlag = false;
			workThread = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the cached month data and daily log list held in Global_Data.
		super.onDestroy();
		Global_Data.dataMonth = null;
		Global_Data.dailyLogList = null;
	}

	@Override
	public void onBackPressed() {
		dialog = null;
		super.onBackPressed();
	}

	/**
	 * Splits on "°" and puts "℃" after the first two pieces: "20°~25°" gives "20" and "~25", so
	 * the result is "20℃~25℃". A string with no "°" comes back unchanged.
	 */
	public String cutString(String string) {
		String[] s = string.split("°");
		if (s.length > 1) {
			string = s[0] + "℃" + s[1] + "℃";
		}
		return string;
	}

	public String replaceString(String string) {
		// Replaces every occurrence, not just the first.
		string = string.replace("ºC", "℃");
		return string;
	}

	// 微信，facebook等回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the Umeng SSO handler for this request code; a null handler means
		// the request did not come from a social login.
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives device status pushed as JSON in the "infor" extra. Null or unparsable payloads are
	 * ignored, and handling runs under a lock on the class only while isRun holds. A ret of "Ok"
	 * syncs the controls; anything else counts toward leaving the screen.
	 */
	class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String infoJson = intent.getStringExtra("infor");
			JSONObject response = null;
			if (infoJson != null) {
				try {
					response = new JSONObject(infoJson);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(response!=null){
					synchronized(New_DevicesDetailedActivity_KH.class){
						if(isRun){
							String ret = XinSerManager.getJsonString(response, "ret");
							if (ret.equals("Ok")) {
								try {
									//新变量start
									int dSwitch = response.getInt("d_switch");
									int speedValue = Integer.valueOf(response.getString("d_speed"));
									String statusValue = response.getString("status");
									int pm25Value = response.getInt("pm25");
									String  beatString0 = response.getString("pm25percent");
									// Splitting on a literal dot keeps the integer part and the
									// decimals apart.
									String beatString[] = beatString0.split("\\.");

									// A reading of 0 keeps the previous oldD.
									if (pm25Value != 0) {
										oldD = pm25Value;
										if (!isChangeingColor) {
											judgeBackground();
										}
									}
									int ctrl1I = Integer.valueOf(response.getString("d_ctrl1"));
									int ctrl2I = Integer.valueOf(response.getString("d_ctrl2"));
									int d_ds = Integer.valueOf(response.getString("d_ds"));
									int d_sleep = Integer.valueOf(response.getString("d_sleep"));
									int d_virus = Integer.valueOf(response.getString("d_virus"));
									int d_mode = Integer.valueOf(response.getString("d_zn"));
									// 新变量end

									if(d_modeOld==d_mode&&d_virusOld==d_virus&& d_sleepOld==d_sleep
											&& d_dsOld== d_ds&&ctrl1IOld==ctrl1I&& d_speedOld== speedValue&&statusOld.equals(statusValue)){
										// Reached when mode, UV, sleep, timer, ctrl1, speed and
										// status all match the last broadcast; after 20 such
										// repeats in a row WorkThread starts. pm25 and ctrl2 take
										// no part in the comparison. Because the stored values
										// start at -1, the first broadcast counts as a change.
										keepAccout++;
										if(keepAccout>=20){
											workFlag=true;
											if (workThread == null) {
												workThread = new WorkThread();
												workThread.start();
											}
										}
									}else{
										// A change stops WorkThread, resets the repeat count, sets
										// serviceUseful to true and stores the new values for the
										// next comparison.
										if(workThread!=null){
											workFlag=false;
											workThread=null;
										}
										keepAccout=0;
										Global_Data.serviceUseful=true;
										d_modeOld=d_mode;
										d_virusOld=d_virus;
										d_sleepOld=d_sleep;
										d_dsOld= d_ds;
										ctrl1IOld=ctrl1I;
										d_speedOld= speedValue;
										statusOld=  statusValue;
									}
									
									// The default is "93%". One piece such as "85" is used as is,
									// with no "%" added. "85.37" gives "85.3%". Zero pieces happen
									// only for a string of dots, which is cut to 4 characters plus
									// "%".
									String resultBeatString = "93%";
									if (beatString.length==1) {
										resultBeatString=beatString[0];
									}else if (beatString.length>1) {
										resultBeatString = beatString[0]+"."+beatString[1].charAt(0)+"%";
									}else if (beatString.length==0) {
										if (beatString0.length()>4) {
											resultBeatString = beatString0.substring(0, 4)+"%";
										}else if (beatString0.length()>0) {
											resultBeatString = beatString0;
										}
									}
									beatPercentTextView.setText("你的空气质量击败全国 " + resultBeatString + "的用户");
									// Only a status of "1" lets the steps below sync the controls
									// or let taps send commands.
									flag = statusValue.equals("1");
									if(flag){
										// 切自由的问题
										if (isAuto && isRun) {
											// With the device switched off, this leaves for the
											// power screen and closes every managed activity,
											// clearing isRun first. With it on, the switch setter
											// is called once per activity instance, guarded by
											// onceOpen.
											if (dSwitch == 0) {
												isRun = false;
												Intent i1 = new Intent(activity,New_DevicesPowerActivity.class);
												i1.putExtra("position", position);
												i1.putExtra("antivityNum", 2);
												activity.startActivity(i1);
												activity.finish();
												manager.finishAllActivity();
											} else if (dSwitch == 1) {
												if (!onceOpen) {
													XinSerManager.setxiaoxin_switch(activity,userid, sn, setNull,
															null);
													onceOpen = true;
												}
											}
										}
										// Syncs quick purify only outside sleep mode, with no
										// recent quick tap and with auto off. A command goes out
										// only when the local state disagrees with d_ctrl1.
										if (flagOff) {
											synchronized (New_DevicesDetailedActivity_KH.class) {
												if (flagQuick && autoFlag) {
													if (ctrl1I == 0) {
														if (!flagclean) {
															XinSerManager.setxiaoxin_ctrl1(activity, userid, sn, setNull,null);
														}
														flagclean = true;
														imageView3_2.setImageResource(R.drawable.jisujingyan01);
													} else {
														if (flagclean) {
															XinSerManager.setxiaoxin_ctrl1(activity, userid, sn, setNull,null);
														}
														flagclean = false;
														imageView3_2.setImageResource(R.drawable.jisujingyan02);
														imageView2.setImageResource(R.drawable.zidong01);
													}
												}
											}
										} else {
											imageView3_2.setImageResource(R.drawable.jisujingyan01);
										}
										synchronized (New_DevicesDetailedActivity_KH.class) {
											// d_ctrl2 sets the level label, dial and background,
											// with 0 and 1 both meaning level 1. Other values
											// change nothing. This overrides any color animation
											// without ending it.
											switch (ctrl2I) {
												case 0:
													rotateView.initData2(oldD, "空气质量1级");
													System.out.println("就是你搞的鬼");
													backgroundLayout.setBackgroundColor(Color.parseColor("#52BB30"));
													judeStringX = "空气质量1级";
													judgeTextView();
													break;
												case 1:
													rotateView.initData2(oldD, "空气质量1级");
													backgroundLayout.setBackgroundColor(Color.parseColor("#52BB30"));
													judeStringX = "空气质量1级";
													judgeTextView();
													break;
												case 2:
													rotateView.initData2(oldD, "空气质量2级");
													backgroundLayout.setBackgroundColor(Color.parseColor("#4169E1"));
													judeStringX = "空气质量2级";
													judgeTextView();
													break;
												case 3:
													rotateView.initData2(oldD, "空气质量3级");
													backgroundLayout.setBackgroundColor(Color.parseColor("#87CEEB"));
													judeStringX = "空气质量3级";
													judgeTextView();
													break;
												case 4:
													rotateView.initData2(oldD, "空气质量4级");
													backgroundLayout.setBackgroundColor(Color.parseColor("#A020F0"));
													judeStringX = "空气质量4级";
													judgeTextView();
													break;
												case 5:
													rotateView.initData2(oldD, "空气质量5级");
													backgroundLayout.setBackgroundColor(Color.parseColor("#FDDC2F"));
													judeStringX = "空气质量5级";
													judgeTextView();
													break;
												case 6:
													rotateView.initData2(oldD, "空气质量6级");
													backgroundLayout.setBackgroundColor(Color.parseColor("#FF0000"));
													judeStringX = "空气质量6级";
													judgeTextView();
													break;
											}
										}
										synchronized (New_DevicesDetailedActivity_KH.class) {
											// Skipped for about 3 s after a speed tap. Reported
											// values 1..6 replace speed, and the setter runs only
											// when they differ; other values leave speed as it is.
											if (flagSpeed) {
												if (speedValue == 1) {
													if (speed != speedValue) {
														XinSerManager.setxiaoxin_speed(
																New_DevicesDetailedActivity_KH.this, userid,
																sn, setNull, null);
													}
													speed = 1;
													newSpeedTextView.setText("风量1");
												} else if (speedValue == 2) {
													if (speed != speedValue) {
														XinSerManager.setxiaoxin_speed(
																New_DevicesDetailedActivity_KH.this, userid,
																sn, setNull, null);
													}
													speed = 2;
													newSpeedTextView.setText("风量2");
												} else if (speedValue == 3) {
													if (speed != speedValue) {
														XinSerManager.setxiaoxin_speed(
																New_DevicesDetailedActivity_KH.this, userid,
																sn, setNull, null);
													}
													speed = 3;
													newSpeedTextView.setText("风量3");
												} else if (speedValue == 4) {
													if (speed != speedValue) {
														XinSerManager.setxiaoxin_speed(
																New_DevicesDetailedActivity_KH.this, userid,
																sn, setNull, null);
													}
													speed = 4;
													newSpeedTextView.setText("风量4");
												} else if (speedValue == 5) {
													if (speed != speedValue) {
														XinSerManager.setxiaoxin_speed(
																New_DevicesDetailedActivity_KH.this, userid,
																sn, setNull, null);
													}
													speed = 5;
													newSpeedTextView.setText("风量5");
												} else if (speedValue == 6) {
													if (speed != speedValue) {
														XinSerManager.setxiaoxin_speed(
																New_DevicesDetailedActivity_KH.this, userid,
																sn, setNull, null);
													}
													speed = 6;
													newSpeedTextView.setText("风量6");
												}
											}
										}
										synchronized(New_DevicesDetailedActivity_KH.class){
											// A reported 0 shows the off text and index 0;
											// otherwise the index becomes d_ds / 2 and the label
											// shows the reported hours.
											if (flagTime) {
												if (d_ds == 0) {
													if (times[timingCount] != d_ds) {
														XinSerManager.setxiaoxin_ds(
																activity, userid,
																sn, setNull, null);
													}
													timingCount=0;
													newTimingTextView.setText("关");
												} else{
													if (times[timingCount] != d_ds) {
														XinSerManager.setxiaoxin_ds(
																activity, userid,
																sn, setNull, null);
													}
													timingCount=d_ds/2;
													newTimingTextView.setText(d_ds+ "小时");
												}
											}
										}
										
										// d_zn 0 is manual, 1 auto and 2 sleep mode, each guarded
										// by the locks for the buttons that change that mode. Auto
										// also waits on the speed and quick purify locks, because
										// those taps leave auto locally.
										switch (d_mode) {
											case 0:
												// 手动
												if (flagZn3 && flagZn2) {
													if (!canFlag || !autoFlag) {
														XinSerManager.setxiaoxin_zn(activity, userid,
																sn, setNull, null);
													}
													canFlag = true;
													flagOff = true;
													autoFlag = true;
													imageView1.setEnabled(canFlag);
													imageView2.setEnabled(canFlag);
													imageView3_2.setEnabled(canFlag);
													imageView4.setEnabled(canFlag);
													imageView5.setEnabled(canFlag);
													bottomImage1Speed.setEnabled(canFlag);
													bottomImage3Timing.setEnabled(canFlag);
													if (flagZn2) {
														imageView2.setImageResource(R.drawable.zidong01);
													}
													imageView3.setImageResource(R.drawable.shuimian01);
												}
												break;
											case 1:
												// 自动
												if (flagZn3 && flagZn2 && flagSpeed && flagQuick) {
													if (autoFlag) {
														XinSerManager.setxiaoxin_zn(activity, userid,
																sn, setNull, null);
													}
													canFlag = true;
													flagOff = true;
													autoFlag = false;
													imageView1.setEnabled(canFlag);
													imageView2.setEnabled(canFlag);
													imageView3_2.setEnabled(canFlag);
													imageView4.setEnabled(canFlag);
													imageView5.setEnabled(canFlag);
													bottomImage1Speed.setEnabled(canFlag);
													bottomImage3Timing.setEnabled(canFlag);
													imageView2.setImageResource(R.drawable.zidong02);
													imageView3.setImageResource(R.drawable.shuimian01);
												}
												break;
											case 2:
												if (flagZn3) {
													if (canFlag) {
														XinSerManager.setxiaoxin_zn(activity, userid,
																sn, setNull, null);
													}
													canFlag = false;
													flagOff = false;
													imageView3.setImageResource(R.drawable.shuimian02);
													imageView1.setImageResource(R.drawable.shoudong01);
													imageView2.setImageResource(R.drawable.zidong01);
													imageView4.setImageResource(R.drawable.fulizi01);
													imageView5.setImageResource(R.drawable.v01);
													imageView3_2
															.setImageResource(R.drawable.jisujingyan01);
													imageView1.setEnabled(canFlag);
													imageView2.setEnabled(canFlag);
													imageView3_2.setEnabled(canFlag);
													imageView4.setEnabled(canFlag);
													imageView5.setEnabled(canFlag);
													bottomImage1Speed.setEnabled(canFlag);
													bottomImage3Timing.setEnabled(canFlag);
												}
												break;
										}
										// Sleep and UV follow d_sleep and d_virus only outside
										// sleep mode and after their 3 s locks, calling the setter
										// when local state differs. In sleep mode both images are
										// forced off.
										if (flagOff) {
											if (flagSleep) {
												if(d_sleep==0){
													if (sleep) {
														XinSerManager.setxiaoxin_sleep(activity, userid,
																sn, setNull, null);
													}
													sleep = false;
													imageView5.setImageResource(R.drawable.v01);
												}else{
													if (!sleep) {
														XinSerManager.setxiaoxin_sleep(activity, userid,
																sn, setNull, null);
													}
													sleep = true;
													imageView5.setImageResource(R.drawable.v02);
												}
											}
										} else {
											imageView5.setImageResource(R.drawable.v01);
										}
										if (flagOff) {
											if (flagVirus) {
												if(d_virus==0){
													if (flagUV) {
														XinSerManager.setxiaoxin_virus(activity, userid,
																sn, setNull, null);
													}
													flagUV = false;
													imageView4.setImageResource(R.drawable.fulizi01);
												}else{
													if (!flagUV) {
														XinSerManager.setxiaoxin_virus(activity, userid,
																sn, setNull, null);
													}
													flagUV = true;
													imageView4.setImageResource(R.drawable.fulizi02);
												}
											}
										} else {
											imageView4.setImageResource(R.drawable.fulizi01);
										}
									}
								
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// The first failure starts a 5 s window that resets the count. A
								// third failure inside it, for example at 0 s, 1 s and 2 s, opens
								// the device list, finishes this screen and sets the refresh flag.
								disappearAccount++;
								if (disappearAccount == 1) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(5000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											disappearAccount = 0;
										}
									}).start();
								}
								if (disappearAccount > 2) {
									Intent tent = new Intent(activity,
											DevicesActivity.class);
									activity.startActivity(tent);
									activity.finish();
									ShareUtils.setIfRefresh(activity, true);
								}
							}
						}
					}

				}
			}
		}

	}
	/**
	 * Count of consecutive unchanged broadcasts; it reaches 20 before WorkThread starts.
	 */
	int keepAccout = 0;
	/**
	 * Set after the first switch call from the receiver, so it is sent at most once per activity
	 * instance.
	 */
	boolean onceOpen;
	/**
	 * Distance from the circle center to the last ACTION_DOWN on the dial, read by onClick.
	 */
	float distance;
	
	/**
	 * Values from the last broadcast that differed, used for change detection; -1 and "" mean none
	 * yet.
	 */
	int d_modeOld = -1;
	int d_virusOld = -1 ;
	int d_sleepOld = -1 ;
	int d_dsOld = -1;
	int ctrl1IOld = -1;
	int d_speedOld = -1;
	String statusOld = "";
	
	/**
	 * Circle geometry computed in onCreate and compared with touches on the dial.
	 */
	int radius;
	int circleX;
	int touchY;
	int circleY;

}
