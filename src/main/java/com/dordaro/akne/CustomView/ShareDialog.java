/*
 * Shows a grid of share targets for a bitmap passed in by the owner, and sends each tap either to
 * a post through a social-sharing SDK or to a background save of the image. onClick dismisses the
 * dialog, posts a numeric code to the private shareHandler, and sends 11 to the owner's handler.
 * shareHandler then builds that platform's share content around the bitmap and calls postShare on
 * the supplied UMSocialService. For the save choice, a DialogThread is started with the bitmap and
 * shareHandler, shareHandler code 1 stores the path carried in msg.obj, and waitForSavedPath polls
 * that path and forwards it to the owner as message 96. A finished share or the back key nulls the
 * shared fields, so each instance serves a single share.
 */
package com.dordaro.akne.CustomView;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.data.APKInfor;
import com.dordaro.akne.thread.DialogThread;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ShareDialog  extends Dialog implements android.view.View.OnClickListener{
	Context context;
	Handler handler;
	Bitmap bitmap;
	/**
	 * Stays empty until shareHandler case 1 stores a saved-image path. It is volatile because
	 * waitForSavedPath reads it on delayThread while shareHandler writes it on its looper thread.
	 */
	volatile String path = "";
	File file;
	Animation animation;
	/**
	 * Supplied by the owner, and every share case in shareHandler posts through it. Case 1,
	 * onBackPressed and most onComplete callbacks set it back to null.
	 */
	UMSocialService mController;
	/**
	 * Rebuilt from bitmap by each share case just before the content object that carries it is
	 * created.
	 */
	UMImage mUMImgBitmap;
	/**
	 * bitThread, thread and delayThread are set only by the ShareDialog9 click: thread runs
	 * bitThread, and delayThread runs waitForSavedPath.
	 */
	DialogThread bitThread;
	Thread thread;
	Thread delayThread;
	/**
	 * handler, bitmap and mController stay null with this constructor, and onClick and shareHandler
	 * dereference them.
	 */
	public ShareDialog(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	public void onBackPressed() {
		if(bitmap != null){
			bitmap.recycle();
		}
		context = null;
		handler = null;
		shareHandler = null;
		bitmap = null;
		mController = null;
		mUMImgBitmap = null;
		super.onBackPressed();
	
	}
	
	 View view;
	

	/**
	 * theme goes to Dialog. handler receives 11, -101 and 96 from this dialog, map is the image
	 * that every share and the save use, and sociaService is the SDK controller that shareHandler
	 * posts through.
	 */
	public ShareDialog(Context context,int theme,Handler handler,Bitmap map,UMSocialService sociaService) {
		super(context,theme);
		this.context = context;
		this.handler = handler;
		bitmap = map;
		mController = sociaService;
	}

	/**
	 * Built in a field initializer, so it binds to the Looper of the thread that constructs the
	 * dialog; construction throws if that thread has no Looper. Messages run on that looper after
	 * onClick has returned and the dialog is dismissed. Returning false lets Handler also call its
	 * own handleMessage, which does nothing here.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Each share case follows the same order: register the platform handler, wrap bitmap
			// in a UMImage, build the content, set it on mController, then call postShare. Most
			// onComplete callbacks then recycle the bitmap and null the fields.
			switch (msg.what) {
			case 1:
				// Storing a non-empty path ends waitForSavedPath's polling loop. The save flow's
				// references are then dropped, and the bitmap reference is dropped without
				// recycling it.
				path = (String)msg.obj;
				bitmap = null;
				mController = null;
				mUMImgBitmap = null;
				thread = null;
				bitThread = null;
				break;
			case 5://微信好友
				UMWXHandler wxHandler = new UMWXHandler(context,
						APKInfor.mUMWXAPPKey);
				wxHandler.addToSocialSDK();
				mUMImgBitmap = new UMImage(context,bitmap);
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setTitle("艾可尼尔空气净化专家");
				weixinContent.setTargetUrl("http://www.purifier.example");
				weixinContent.setShareImage(mUMImgBitmap);
				mController.setShareMedia(weixinContent);
				mController.postShare(context, SHARE_MEDIA.WEIXIN,
						new SnsPostListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
								// Runs for any eCode, so a post that does not succeed also
								// recycles the bitmap and leaves this instance with a null handler
								// and controller.
								if (bitmap != null) {
									bitmap.recycle();
								}
								context = null;
								handler = null;
								shareHandler = null;
								bitmap = null;
								mController = null;
								mUMImgBitmap = null;
							}
						});
				break;
			case 2:// 新浪微博
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				mUMImgBitmap = new UMImage(context,bitmap);
				SinaShareContent sinaShareContent = new SinaShareContent(mUMImgBitmap);
				sinaShareContent.setShareContent("艾可尼尔空气净化专家");
				mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
				mController.setShareMedia(sinaShareContent);
				mController.postShare(context, SHARE_MEDIA.SINA,
						new SnsPostListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
								file = null;
								if (bitmap != null) {
									bitmap.recycle();
								}
								context = null;
								handler = null;
								shareHandler = null;
								bitmap = null;
								mController = null;
								mUMImgBitmap = null;
							}
						});
				break;
			case 3:// 腾讯微博
				mUMImgBitmap = new UMImage(context,bitmap);
				TencentWbShareContent tencentContent = new TencentWbShareContent(mUMImgBitmap);
				mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
				mController.setShareMedia(tencentContent);
				tencentContent.setShareContent("艾可尼尔空气净化专家");
				mController.postShare(context, SHARE_MEDIA.TENCENT,
						new SnsPostListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
								file = null;
								if (bitmap != null) {
									bitmap.recycle();
								}
								context = null;
								handler = null;
								shareHandler = null;
								bitmap = null;
								mController = null;
								mUMImgBitmap = null;
							}
						});
				break;
			case 4:// QQZONE
				mUMImgBitmap = new UMImage(context,bitmap);
				//设置QQ空间分享内容
				QZoneShareContent qzone = new QZoneShareContent(mUMImgBitmap);
				qzone.setShareContent("本软件可控制艾可尼尔空气净化器，远程查看家中空气质量。");
				qzone.setTargetUrl("http://www.purifier.example");
				qzone.setTitle("艾可尼尔空气净化专家");
				qzone.setShareImage(mUMImgBitmap);
			
				//添加QQZone平台
				QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity)context,APKInfor.mUMQQAPPId,APKInfor.mUMQQAPPSecret);
				qZoneSsoHandler.addToSocialSDK();
				mController.setShareMedia(qzone);
				mController.postShare(context, SHARE_MEDIA.QZONE, new SnsPostListener() {
				
					@Override
					public void onStart() {
				
					}
				
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						// The file at path is deleted only when eCode is 200. path is set only by
						// case 1, so this removes an image left by an earlier save in this dialog,
						// if there was one.
						if(eCode == 200){
							file = new File(path);
							if(file.exists() && file.isFile()){
								file.delete();
							}
						}
						
					  	if(bitmap != null){
					  		bitmap.recycle();
					  	}
						context = null;
						handler = null;
						shareHandler = null;
						bitmap = null;
						mController = null;
						mUMImgBitmap = null;
					}
				});
				break;
				//QQ
			case 7:
				//添加QQ平台
				UMQQSsoHandler qqSsoHandler = new  UMQQSsoHandler((Activity)context,APKInfor.mUMQQAPPId,APKInfor.mUMQQAPPSecret);
				qqSsoHandler.addToSocialSDK();
				mUMImgBitmap = new UMImage(context,bitmap);
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setTitle("艾可尼尔空气净化专家");
				qqShareContent.setShareImage(mUMImgBitmap);
				qqShareContent.setTargetUrl("http://www.purifier.example");
				mController.setShareMedia(qqShareContent);
				mController.postShare(context, SHARE_MEDIA.QQ, new SnsPostListener() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						if(bitmap != null){
					  		bitmap.recycle();
					  	}
						context = null;
						handler = null;
						shareHandler = null;
						bitmap = null;
						mController = null;
						mUMImgBitmap = null;
					}
				});
				break;
			case 8://邮箱
				mUMImgBitmap = new UMImage(context,bitmap);
				MailShareContent mail = new MailShareContent(mUMImgBitmap);
				mail.setShareContent("艾可尼尔空气净化专家");
				//添加邮箱
				EmailHandler emailHandler = new EmailHandler();
				emailHandler.addToSocialSDK();
				mController.setShareMedia(mail);
				mController.postShare(context, SHARE_MEDIA.EMAIL, new SnsPostListener() {
					
					@Override
					public void onStart() {
					
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						// Follows the same rule as QZone: the file at path is deleted only when
						// eCode is 200.
						if (eCode == 200) {
							file = new File(path);
							if (file.exists() && file.isFile()) {
								file.delete();
							}
						}
						
						if (bitmap != null) {
							bitmap.recycle();
						}
						context = null;
						handler = null;
						shareHandler = null;
						bitmap = null;
						mController = null;
						mUMImgBitmap = null;
					}
				});
				break;
			case 9://短信
				//添加短信平台
				mUMImgBitmap = new UMImage(context,bitmap);
				SmsShareContent sms = new SmsShareContent(mUMImgBitmap);
				sms.setShareContent("艾可尼尔空气净化专家");
				SmsHandler smsHandler = new SmsHandler();
				smsHandler.addToSocialSDK();
				mController.setShareMedia(sms);
				mController.postShare(context, SHARE_MEDIA.SMS, new SnsPostListener() {
					
					@Override
					public void onStart() {
						
					}
					
					// Unlike the other cases, this completion clears nothing, so the bitmap stays
					// unrecycled and the fields stay set.
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
					
					}
				});
				break;
			case 6://微信朋友圈
				UMWXHandler wxCircleHandler = new UMWXHandler(context,
						APKInfor.mUMWXAPPKey);
				// setToCircle(true) is what separates this handler from the one in case 5, and it
				// pairs with SHARE_MEDIA.WEIXIN_CIRCLE below.
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
				mUMImgBitmap = new UMImage(context,bitmap);
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setTitle("艾可尼尔空气净化专家");
				circleMedia.setShareImage(mUMImgBitmap);
				circleMedia.setTargetUrl("http://www.purifier.example");
				mController.setShareMedia(circleMedia);
				mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE,
						new SnsPostListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {

								if (bitmap != null) {
									bitmap.recycle();
								}
								context = null;
								handler = null;
								shareHandler = null;
								bitmap = null;
								mController = null;
								mUMImgBitmap = null;
							}
						});
				break;

			default:
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareDialog7 and ShareDialog8 are hidden, leaving seven share or save targets plus the
		// close icon. View 1 gets no animation, while views 2 to 6 and 9 each load their own
		// slide-in resource.
		setContentView(R.layout.share_dialog);
		ImageView imageView = (ImageView) findViewById(R.id.ShareDialogI);
		imageView.setOnClickListener(this);
		View view1 = findViewById(R.id.ShareDialog1);
		View view2 = findViewById(R.id.ShareDialog2);
		View view3 = findViewById(R.id.ShareDialog3);
		View view4 = findViewById(R.id.ShareDialog4);
		View view5 = findViewById(R.id.ShareDialog5);
		View view6 = findViewById(R.id.ShareDialog6);
		View view7 = findViewById(R.id.ShareDialog7);
		View view8 = findViewById(R.id.ShareDialog8);
		View view9 = findViewById(R.id.ShareDialog9);
		view7.setVisibility(View.GONE);
		view8.setVisibility(View.GONE);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.dialog1_slide_in_from_top);
		view2.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.dialog2_slide_in_from_top);
		view3.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.dialog3_slide_in_from_top);
		view4.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.dialog4_slide_in_from_top);
		view5.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.dialog5_slide_in_from_top);
		view6.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.dialog6_slide_in_from_top);
		view9.startAnimation(animation);
		// The field is reused for each load and nulled after the last startAnimation, so each
		// animation is then held only by its view.
		animation = null;
		TextView view = (TextView) findViewById(R.id.ShareDialogT1);
		TextView view10 = (TextView) findViewById(R.id.ShareDialogT2);
		TextView view11 = (TextView) findViewById(R.id.ShareDialogT3);
		TextView view12 = (TextView) findViewById(R.id.ShareDialogT4);
		TextView view13 = (TextView) findViewById(R.id.ShareDialogT5);
		TextView view14 = (TextView) findViewById(R.id.ShareDialogT6);
		TextView view15 = (TextView) findViewById(R.id.ShareDialogT7);
		TextView view16 = (TextView) findViewById(R.id.ShareDialogT8);
		TextView view17 = (TextView) findViewById(R.id.ShareDialogT9);
		view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
		view4.setOnClickListener(this);
		view5.setOnClickListener(this);
		view6.setOnClickListener(this);
		view7.setOnClickListener(this);
		view8.setOnClickListener(this);
		view9.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// View ids map to shareHandler codes: ShareDialog1 → 6 (WeChat circle), 2 → 5 (WeChat friend),
		// 3 → 2 (Sina Weibo), 4 → 7 (QQ), 5 → 3 (Tencent Weibo), 6 → 4 (QZone). ShareDialog9 saves
		// the image instead. Every share choice also sends 11 to the owner's handler.
		switch (v.getId()) {
		case R.id.ShareDialogI:
			// The close icon sends -101, unlike the 11 that every target sends.
			handler.sendEmptyMessage(-101);
			dismiss();
			break;
		case R.id.ShareDialog1:
			dismiss(); 
			shareHandler.sendEmptyMessage(6);
			handler.sendEmptyMessage(11);
			
			break;
		case R.id.ShareDialog2:
			dismiss();
			shareHandler.sendEmptyMessage(5);
			handler.sendEmptyMessage(11);
			break;
		case R.id.ShareDialog3:
			dismiss();
			shareHandler.sendEmptyMessage(2);
			handler.sendEmptyMessage(11);
			break;
		case R.id.ShareDialog4:
			dismiss();
			shareHandler.sendEmptyMessage(7);
			handler.sendEmptyMessage(11);
			break;
		case R.id.ShareDialog5:
			shareHandler.sendEmptyMessage(3);
			dismiss();
			handler.sendEmptyMessage(11);
			break;
		case R.id.ShareDialog6:
			dismiss();
			shareHandler.sendEmptyMessage(4);
			handler.sendEmptyMessage(11);
			break;
		// ShareDialog7 and ShareDialog8 are hidden in onCreate. If they were shown, they would
		// only dismiss and send 11.
		case R.id.ShareDialog7:
			dismiss();
			handler.sendEmptyMessage(11);
			break;
		case R.id.ShareDialog8:
			dismiss();
			handler.sendEmptyMessage(11);
			break;
		case R.id.ShareDialog9:
			// The save runs on its own thread. waitForSavedPath polls until shareHandler case 1 has stored the
			// resulting path, then forwards it as message 96.
			bitThread = new DialogThread(bitmap,shareHandler);
			thread = new Thread(bitThread);
			thread.start();
			delayThread = new Thread(waitForSavedPath);
			delayThread.start();
			dismiss();
			handler.sendEmptyMessage(11);
			break;
		default:
			break;
		}
	}
	// Waits until the saved image path is known, then hands it to the owner's handler.
	Runnable waitForSavedPath = new Runnable() {
		
		@Override
		public void run() {
			// An interrupt is caught and the loop continues, so the thread ends only once path
			// becomes non-empty. If no path is ever stored, it keeps checking every 300 ms.
			while ("".equals(path)) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// handler is read here, before it is nulled below. obtainMessage and sendToTarget
			// deliver 96 with the path to the owner's looper from this background thread.
			Message msg = handler.obtainMessage();
			msg.what = 96;
			msg.obj = path;
			file = null;
			msg.sendToTarget();
			// Once these are cleared, this instance can no longer send messages to the owner or to
			// shareHandler.
			context = null;
			handler = null;
			shareHandler = null;
		}
	};
	/**
	 * Filled and then cleared inside initShareIntent(String) on each call.
	 */
	List<ResolveInfo> resInfo = null;
	/**
	 * Returns true when an installed activity accepts ACTION_SEND for image/jpeg and its package
	 * name, lowercased, equals type exactly. For example, type "com.example.app" matches package
	 * "Com.Example.App", but an uppercase type never matches. An empty query result returns false.
	 */
	private boolean initShareIntent(String type)
	 {
		 boolean result = false;
		 Intent share = new Intent(Intent.ACTION_SEND);
		 share.setType("image/jpeg");
		 resInfo = context.getPackageManager().queryIntentActivities(share,0);
		 if(!resInfo.isEmpty()){
			 for(ResolveInfo info:resInfo){
				 if(info.activityInfo.packageName.toLowerCase().equals(type)){
					 result = true;
					 break;
				 }
				
			 }
		 }
		 resInfo = null;
		 return result;
	 }
	/**
	 * Sends the image at path, with fixed text, straight to the activity pkg/cls and bypasses the
	 * chooser. path must already hold the saved file. startActivity throws
	 * ActivityNotFoundException if that component is not installed.
	 */
	private void initShareIntent(String pkg,String cls){
		Intent share = new Intent(Intent.ACTION_SEND);
		
		ComponentName comp = new ComponentName(pkg, cls);
		share.setComponent(comp);
		share.setAction(Intent.ACTION_SEND);
		share.setType("image/*");
		
		share.putExtra(Intent.EXTRA_TEXT, "艾可尼尔空气净化专家");
		share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(path))); 
		context.startActivity(share);
	}
}
