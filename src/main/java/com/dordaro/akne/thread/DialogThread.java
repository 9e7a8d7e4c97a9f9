/*
 * Writes a bitmap as a PNG into xiaoxinair/image on external storage, meant to run off the UI
 * thread, and posts the saved path to the given Handler. run names the file by the time to the
 * second plus position, creates the folder if needed, saves at quality 100, recycles the bitmap
 * and sends what=1 with the full path as obj.
 */
package com.dordaro.akne.thread;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片存储工具
 * @功能：截屏的图片使用工具
 */
public class DialogThread implements Runnable {
	Handler handler;
	Bitmap bitmap;
	/**
	 * Appended to the timestamp in the file name; stays 0 with the two-argument constructor.
	 */
	int position;
	// 构造函数
	public DialogThread(Bitmap bitmap,Handler handler) {
		this.handler = handler;
		this.bitmap=bitmap;
	}
	public DialogThread(Bitmap bitmap,Handler handler,int position) {
		this.handler = handler;
		this.bitmap=bitmap;
		this.position=position;
	}
	@Override
	public void run() {
		// 1：设置保存图片的路径和图片名称
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/xiaoxinair/image";
		String name=sdf.format(new Date())+position+".png";
		if(bitmap!=null)
		{
			// 2：创建存储图片的文件夹
			File mfilePath=new File(path);
			if(!mfilePath.exists())
			{
				mfilePath.mkdirs();// 创建一个多级文件夹
			}
			
			File file=new File(path+"/"+name);
			// If the name is already taken, for example by two saves in the same second with the
			// same position, nothing is written and no message is sent; an exception is only
			// printed and also sends nothing.
			if(!file.exists())
			{
				try
				{
					// 3：创建某张图片的文件名字
					file.createNewFile();
					//4：创建输出流
					FileOutputStream out=new FileOutputStream(file);
					// 存储
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					//保存
					out.flush();
					out.close();
					bitmap.recycle();
					// 把路径返回出去
					Message msg=handler.obtainMessage();
					msg.what=1;
					msg.obj=path+"/"+name;
					msg.sendToTarget();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

}
