/*
 * Runs a started service that reads from the socket shared through Global_Data on a background
 * thread and relays what it reads to the app as "com.socket.serviceDetail" broadcasts carrying an
 * "infor" extra. onCreate starts the reader thread, and each onStartCommand posts an HTTP status
 * check whose response is broadcast as "status=" plus the body. The reader loop runs while either
 * powerSocketflag or detailSocketflag is set. Once both are clear, it closes and nulls the shared
 * reader, writer and socket and stops the service. onDestroy clears socketFlag so the loop ends,
 * and also closes the shared socket if it is still connected.
 */
package com.dordaro.akne.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordaro.akne.data.APKInfor;
import com.dordaro.akne.data.Global_Data;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;

public class SocketService extends Service {

	private Context context;
	private WifiManager manager;
	private android.net.wifi.WifiManager.MulticastLock lock;
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobNetInfoActivity;

	private Thread readerThread;
	InputStream reader;
	private boolean wifiFlag = true;

	private int size;

	/**
	 * Loop condition of the reader thread; cleared by onDestroy or by the thread itself once both
	 * socket flags in Global_Data are false.
	 */
	private boolean socketFlag = true;
	int connectNum = 4;

	int mSureNum = 0;
	/**
	 * Set with the first failure broadcast; while it is non-null, later socket failures send no
	 * further "fail=" broadcast.
	 */
	Intent intent = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("socketService", "onCreate() executed");
		context = getApplicationContext();
		manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();
		lock = manager.createMulticastLock("wifi");

		readerThread = new ReaderThread();
		readerThread.start();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Passes 3 tries, so a failing check is posted at most three times before giving up.
		checkXiaoxinStatus(Global_Data.currentXiaoxinId, Global_Data.currentSn, new onGetSuccess() {

			@Override
			public void run(String result) throws JSONException {
				Intent intent = new Intent("com.socket.serviceDetail");
				intent.putExtra("infor", "status=" + result);
				context.sendBroadcast(intent);

			}
		}, 3);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		socketFlag = false;

		// Closes the reader and writer before the socket, then nulls all three so other code sees
		// no open connection.
		if (Global_Data.socket != null && Global_Data.socket.isConnected()) {
			try {
				Global_Data.reader.close();
				Global_Data.write.close();
				Global_Data.socket.close();
				Global_Data.socket = null;
				Global_Data.reader = null;
				Global_Data.write = null;
			} catch (IOException e) {
			}
		}
	}

	class ReaderThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Each pass does at most one blocking read on the shared reader.
			while (socketFlag) {
				if (Global_Data.powerSocketflag || Global_Data.detailSocketflag) {
					try {
						byte[] buffer = new byte[4096];
						int s = -1;

						// A missing or closed socket only triggers the one-time failure broadcast;
						// the read below still runs if a reader exists.
						if (Global_Data.socket == null || Global_Data.socket.isClosed()) {
							synchronized ("") {
							if (intent == null) {
								intent = new Intent("com.socket.serviceDetail");
								intent.putExtra("infor", "fail=请检查手机及设备的WIFI网络是否在线");
								context.sendBroadcast(intent);
							}
							}

						}

						// s stays -1 when there is no reader, so nothing is relayed on that pass.
						if (Global_Data.reader != null)
							s = Global_Data.reader.read(buffer);

						if (s > 0) {
							String getData = new String(buffer, 0, s);
							// Keeps only the last '#'-separated segment, e.g. "a#b#c" gives "c".
							// Trailing empty parts are dropped, so "a#b#" gives "b", and only the
							// latest message in a read is relayed.
							String[] getDatas = getData.split("\\#");
							if (getDatas.length > 1)
								getData = getDatas[getDatas.length - 1];

							// Data read while pauseFlag is false is discarded rather than queued.
							if (Global_Data.pauseFlag) {
								if(APKInfor.mControlSystemOut)	System.out.println("----++--" + getData);
								Intent intent = new Intent("com.socket.serviceDetail");
								intent.putExtra("infor", getData);
								context.sendBroadcast(intent);

							}
						}


					} catch (IOException e1) {
						// A read error such as a timeout leads to the same one-time failure
						// broadcast.
						e1.printStackTrace();
						synchronized ("") {
						if(APKInfor.mControlSystemOut){
							System.out.println("连接超时");
							System.out.println(intent == null);
						}
						if (intent == null) {
							intent = new Intent("com.socket.serviceDetail");
							intent.putExtra("infor", "fail=请检查手机及设备的WIFI网络是否在线");
							context.sendBroadcast(intent);
						}
						}
					}
				} else {
					socketFlag = false;
					if (Global_Data.socket != null) {
						try {
							Global_Data.reader.close();
							Global_Data.write.close();
							Global_Data.socket.close();
							Global_Data.socket = null;
							Global_Data.reader = null;
							Global_Data.write = null;
						} catch (IOException e) {
						}
					}
					// onDestroy then finds the socket already null and skips its own close.
					stopSelf();
				}
			}
		}
	}

	/**
	 * 根据小信id和sn检查小信状态
	 */

	public void checkXiaoxinStatus(final String userid, final String sn, final onGetSuccess r, final int tries) {
		// Posts userid and sn with a 10 s timeout. On success, the raw body goes to r, and a
		// JSONException thrown by r is printed. On failure, it retries with tries - 1 while that
		// stays positive, so tries of 1 or less means a single attempt.
		RequestParams post_params = new RequestParams();
		post_params.put("userid", userid);
		post_params.put("sn", sn);
		AsyncHttpClient post_client = new AsyncHttpClient();
		post_client.setTimeout(10000);
		post_client.post("http://api.example/android/checkxiaoxin_exist", post_params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				try {
					if (r != null)
						r.run(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				int s = tries - 1;
				if (s > 0) {
					checkXiaoxinStatus(userid, sn, r, s);
				}
			}

		});
	}

	/**
	 * Callback for a raw response body; a JSONException it throws is caught by the response
	 * handler.
	 */
	public interface onGetSuccess {
		public void run(String result) throws JSONException;
	}
}
