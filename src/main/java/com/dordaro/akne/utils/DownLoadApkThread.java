/*
 * Downloads an APK over HttpURLConnection on a worker thread, copying it in 1 KB chunks to a fixed
 * file name while moving the given ProgressDialog with the running byte count. The result goes to
 * the Handler: what=10 with the File as obj on success, or an empty -10 message on any exception.
 * Streams and connection are closed in finally.
 */
package com.dordaro.akne.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载APK工具
 */
public class DownLoadApkThread implements Runnable {
	private ProgressDialog progressDialog;
	private String akpURL;
	private Context context;
	private Handler handler;

	// 构造函数
	public DownLoadApkThread(String apkURL, ProgressDialog pd, Handler handler,Context context) {
		this.akpURL = apkURL;
		this.progressDialog = pd;
		this.handler=handler;
		this.context=context;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			// 1:实例化一个url
			URL url = new URL(akpURL);
			// 2：根据url获取连接
			conn =(HttpURLConnection) url.openConnection();
			// 3:读取连接的数据
			int sum = 0;
			int temp;
			// getContentLength is -1 when the server sends no length, and that value then becomes
			// the progress maximum.
			int length = conn.getContentLength(); // 获取文件总长度
			progressDialog.setMax(length); // 设置文件总长度
			is = conn.getInputStream(); // 获取文件输入流
			File file=null;
			// With storage mounted the file goes to the root of external storage, otherwise into
			// the app's data folder, the parent of its files directory; the same name is
			// overwritten on every download.
			if (Environment.getExternalStorageState() // 判断SD卡是否挂载
					.equals(Environment.MEDIA_MOUNTED)) {
				file = new File(Environment // 实例化一个文件类
						.getExternalStorageDirectory()
						+ "/"
						+ "家庭空气指数"
						+ ".apk");
			} else {
				String apkName = "家庭空气指数"+".apk";
				file = new File(context.getFilesDir().getParent()+"/" +apkName);
			}

			byte[] buffer = new byte[1024]; // 下载文件的缓冲区
			os = new FileOutputStream(file);
			while ((temp = is.read(buffer)) != -1) {  // 输入流的遍历
				os.write(buffer, 0, temp);    			//输出流的写入
				// sum is the total of bytes written so far, e.g. three full reads give 3072, in
				// the same unit as the maximum.
				sum = sum + temp;            			// 获取每次写入的累计和
				progressDialog.setProgress(sum);  		// 把写入之后的输入和传递给进度条
			}

			is.close();       		// 关闭输入流
			os.close();				// 关闭输出流
			
			Message msg=handler.obtainMessage();
			msg.what=10;
			msg.obj=file;
			msg.sendToTarget();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-10);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-10);
		}catch (Exception e) {
			handler.sendEmptyMessage(-10);
		} finally {
			// Also on a failed download, so no stream or connection stays open.
			try {
				if (os != null) os.close();
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
	}
}
