/*
 * Maps a serial number to an activity number by its length and fixed parts; sn must not be null.
 */
package com.dordaro.akne.utils;

/**
 * 获取SN号
 */
public class MatchSNUtils {
	private MatchSNUtils() {
	}
	/**
	 * 匹配sn号
	 * @param sn
	 * @return 活动的序号
	 */
	public static int getActivityNum(String sn){
		
		// A 37-character sn must split on '-' into 8 parts, of which 0, 4 and 7 are not checked:
		// M-K1-KH-?-P1-TT gives 2, M-L1-LY-?-P1-DK gives 1, and anything else falls to the default
		// 1.
		if(sn.length()==37){
			String[] sns=sn.split("-");
			if(sns.length==8){
				if(sns[1].equals("M")&&sns[2].equals("K1")&&sns[3].equals("KH")&&sns[5].equals("P1")&&sns[6].equals("TT"))
					return 2;
				else if(sns[1].equals("M")&&sns[2].equals("L1")&&sns[3].equals("LY")&&sns[5].equals("P1")&&sns[6].equals("DK"))
					return 1;
			}
		}
		else if(sn.length()==8){
			// 1408开头的活动
			if(sn.startsWith("1408")){
				return 3;
			}else if(sn.startsWith("1409")){	// 1409开头的活动
				return 4;
			}
		}
		else if(sn.length()==19){	// 二维码扫描的1.0的就是一扫一
			return 1;
		}
		return 1;	// 无法识别，默认为1.0
	}
}
