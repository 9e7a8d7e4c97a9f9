/*
 * Finds and connects to a device on the local network in three calls, in this order:
 * getNearFieldDeviceIP broadcasts the SN over UDP port 9999 and reads back its IP,
 * startSocketConnection opens a TCP socket to it on port 9998 in Global_Data, and getSocketStream
 * sends the SN there and reads the switch state. The static UDP socket and packet persist between
 * passes until discovery succeeds or gives up.
 */
package com.dordaro.akne.utils;

import com.dordaro.akne.data.APKInfor;
import com.dordaro.akne.data.Global_Data;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 近场连接能匹配的Utils
 */
public class NearFieldConnectionMatchUtils {
	private static DatagramPacket mDP=null;
	private static DatagramSocket mDS=null;
	
	private NearFieldConnectionMatchUtils(){
		
	}
	/**
	 * 得到WIFI连接的设备的IP地址
	 */
	public static String getNearFieldDeviceIP(String sn){
		int mSendBroadCastNum=4;	// 广播最多超时的次数
		byte[] data=("&Find Device?&sn="+sn+"&").getBytes();
		String mIPAddress=null;
		
		while(mSendBroadCastNum>0){
			try {
				if(mDS==null){
					mDS=new DatagramSocket(null);
				}
				if(mDP==null){
					// The target host comes from the akne.discovery.host system property, by
					// default the limited broadcast address.
					mDP=new DatagramPacket(data,data.length,InetAddress.getByName(System.getProperty("akne.discovery.host", "255.255.255.255")), 9999);
				}
				if(APKInfor.mControlSystemOut){
					System.out.println("mSendBroadCastNum = "+mSendBroadCastNum);
				}
				mDS.send(mDP);				// 发送数据
				mDS.setSoTimeout(250);		// 回复超时为250毫秒
				byte[] buf = new byte[1024];	// 接收返回回来的数据
				DatagramPacket mDPt=new DatagramPacket(buf,1024);	// 接收返回的包数据
				mDS.receive(mDPt);		// 阻塞检测，如果有返回就跳出来，没有就等待250毫秒之后抛出异常
				String result=new String(buf,0,mDPt.getLength());
				if(result.length()>0&&result.length()<19){
					String[] mResult=result.split("\\=");
					if(mResult.length==2){
						if(mResult[0].equals("ip")){
								mIPAddress=mResult[1];
								mDS.close();
								mDS=null;	// 重置为空
								mDP=null;	// 重置为空
								break;
						}
					}
				}
			} catch (SocketException e1) {
				e1.printStackTrace();
				// A send that fails (e.g. no network) uses up a try as a timeout does.
				mSendBroadCastNum--;
				if(mSendBroadCastNum==0){
					if(mDS!=null){
						mDS.close();
					}
					mDS=null;	// 重置为空
					mDP=null;	// 重置为空
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// A receive that times out after 250 ms lands here; after 4 of these the static
				// socket and packet are reset and null is returned.
				mSendBroadCastNum--;
				if(mSendBroadCastNum==0){
					mDS.close();
					mDS=null;	// 重置为空
					mDP=null;	// 重置为空
					break;
				}
			}
		}
		return mIPAddress;
	}
	/**
	 * 启动Socket的连接
	 * @return
	 */
	public static int startSocketConnection(String mIPAddress){
		// Up to 10 attempts of 200 ms each; on success the socket gets a 3-second read timeout and
		// 1 is returned, after the tenth failure -1.
		int mConnectionNum=10;
		while(mConnectionNum>0){
			try
			{
				Global_Data.socket=new Socket();
				Global_Data.socket.connect(new InetSocketAddress(mIPAddress, 9998),200);
				if(Global_Data.socket.isConnected()){
					Global_Data.socket.setSoTimeout(3000);
					return 1;
				}
			}catch(IOException e){
				mConnectionNum--;
				if(mConnectionNum==0){
					return -1;
				}
			}
		}
		return 0;
	}
	/**
	 * 获取Socket连接的数据流
	 * @return
	 */
	public static int getSocketStream(String mDeviceSN){
		try {
			Global_Data.write=new PrintWriter(new OutputStreamWriter(Global_Data.socket.getOutputStream()));
			Global_Data.write.println(mDeviceSN);		// 把设备的SN发送出去
			Global_Data.write.flush();
			
			Global_Data.reader=Global_Data.socket.getInputStream();
			byte[] buffer=new byte[1024];
			int mMessageLength=0;
			// One read of at most 1024 bytes is split into &-separated key=value pairs:
			// dev_switch=1 gives 1001, dev_switch=0 gives 1000, any other reply 0, and an
			// IOException, the 3-second read timeout included, gives -1.
			mMessageLength=Global_Data.reader.read(buffer);
			if(mMessageLength>0){
				String[] ss=new String(buffer,0,mMessageLength).split("\\&");
				for(String s:ss){
					String[] b=s.split("\\=");
					if(b.length==2){
						if(b[0].equals("dev_switch")){
							if(b[1].equals("1")){
								return 1001;
							}else if(b[1].equals("0")){
								return 1000;
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
}
