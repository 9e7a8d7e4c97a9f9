/*
 * Stand-in for the Umeng social SDK's UMSocialService: it shares nothing. postShare tells the
 * listener it started, then (on the main looper) that it completed with NOT_SHARED.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** The completion code of a share that was not made (200 would mean shared). */
	public static final int NOT_SHARED = -1;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Takes the content for the next share. The stand-in sends nothing, so it is not kept. */
	public void setShareMedia(BaseShareContent media) {
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, NOT_SHARED, entity);
			}
		});
	}
}
