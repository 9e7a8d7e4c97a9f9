/*
 * Decides whether an update is due: isUpdate compares two dot-separated version strings part by
 * part, and isUpdateHardware returns true when any device of the first cached home in AppInforBean
 * has update "1" and isOwn 1.
 */
package com.dordaro.akne.utils;

import com.dordaro.akne.entitys.AppInforBean;

/**
 * 更新检查工具类
 * 
 */
public class CheckUtils {

	/**
	 * 判断是否需要更新
	 * 
	 * @return
	 */
	public static boolean isUpdate(String news, String olds) {
		boolean flag = false;
		String[] value1;
		String[] value2;

		if (news != null && olds != null) {
			if (!news.equals("") && !olds.equals("")) {
				// 2.切割并获取要检查所有版本号的信息
				value1 = news.split("\\.");

				value2 = olds.split("\\.");
				int[] i1 = new int[value1.length];
				int[] i2 = new int[value1.length];
				// Walks only the parts of news, and the first unequal part decides: "1.2" against
				// "1.10" stops at 2 < 10 and gives false, and extra parts in olds are ignored, so
				// "1.0" against "1.0.5" also gives false. Null, empty or equal versions give
				// false; a non-numeric part throws NumberFormatException.
				for (int i = 0; i < value1.length; i++) {
					i1[i] = Integer.valueOf(value1[i].trim());
					// A part the old version lacks counts as 0, so 1.0.1 is newer than 1.0.
					i2[i] = i < value2.length ? Integer.valueOf(value2[i].trim()) : 0;
					if (i1[i] > i2[i]) {
						flag = true;
						break;
					} else if (i1[i] < i2[i]) {
						flag = false;
						break;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 是否需要更新硬件
	 */
	public static boolean isUpdateHardware() {
		if (AppInforBean.homes != null && AppInforBean.homes.size() != 0) {
			if (AppInforBean.homes.get(0).xiaoxins.size() != 0) {
				for (int i = 0; i < AppInforBean.homes.get(0).xiaoxins.size(); i++) {
					if (AppInforBean.homes.get(0).xiaoxins.get(i).update.equals("1")) {
						if (AppInforBean.homes.get(0).xiaoxins.get(i).isOwn == 1) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
