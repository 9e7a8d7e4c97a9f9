/*
 * Holds one static lookup that returns 0 for every string, without reading it.
 */
package com.dordaro.akne.utils;

public class GetDrawableBaseDesc {
	private GetDrawableBaseDesc() {
	}
	public static int getDrawable(String str){
		return 0;
	}
}
