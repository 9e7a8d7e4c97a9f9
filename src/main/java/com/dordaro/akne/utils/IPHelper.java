/*
 * Reads this device's network addresses: getLocalIpAddress scans all network interfaces, and the
 * other methods read the WifiManager's DHCP and connection info for the Wi-Fi address, gateway,
 * netmask and MAC.
 */
package com.dordaro.akne.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * IP处理工具
 */
public class IPHelper {
	/**
	 * 获取本地的IP
	 */
	public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv6 or
            // belong to a non-Wi-Fi interface; with none found or on SocketException it returns
            // the fixed text below, never null, so callers cannot test for null.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "无法获取ip";
    }
	/**
	 * Return IP Address.
	 */
	   public static String getIPAddress(Context ctx) {
		   // ctx must give access to WIFI_SERVICE; DhcpInfo holds each address as an int, which
		   // Formatter.formatIpAddress prints as dotted IPv4, an int of 0 printing as 0.0.0.0.
		   WifiManager wifi_service=(WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		   DhcpInfo dhcpInfo =wifi_service.getDhcpInfo();
		   wifi_service.getConnectionInfo();
		   return Formatter.formatIpAddress(dhcpInfo.ipAddress);
		}
	   /**
	    * 获取网关IP地址
	    * @param ctx
	    * @return
	    */
	   public static String getGateway(Context ctx){
		   WifiManager wifi_service=(WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		   DhcpInfo dhcpInfo =wifi_service.getDhcpInfo();
		   return Formatter.formatIpAddress(dhcpInfo.gateway);
	   }
	   /**
	    * 获取子网掩码
	    * @param ctx
	    * @return
	    */
	   public static String getNetmask(Context ctx){
		   WifiManager wifi_service=(WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		   DhcpInfo dhcpInfo =wifi_service.getDhcpInfo();
		   return Formatter.formatIpAddress(dhcpInfo.netmask);
	   }
	   public static String getLocalMacAddress(Context context) {  
	        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo info = wifi.getConnectionInfo();  
	        return info.getMacAddress();  
	    }  
}
