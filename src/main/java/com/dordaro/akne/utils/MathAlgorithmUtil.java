/*
 * Rotates an int array right by its count of trailing zeros, so those zeros move to the front.
 */
package com.dordaro.akne.utils;

/**
 * 数学运算工具
 */
public class MathAlgorithmUtil {
	
	/**
	 * 把尾部的零放到前面
	 * @param beforeDatas
	 * @return
	 */
	public static int[] change0ToArrayFront(int[] beforeDatas){
		int[] resultDatas=new int[beforeDatas.length];
		// 1:找到尾部零的个数
		int end0Count=0;
		// The counter resets on every nonzero value, so it ends as the trailing-zero count:
		// {5,0,3,0,0} gives 2 and the result {0,0,5,0,3}.
		for(int i=0;i<beforeDatas.length;i++){
			if(beforeDatas[i]==0){
				end0Count+=1;
			}else{
				end0Count=0;
			}
		}
		// 2：如果尾部有零，就把尾部的零放到最前面，否则直接返回源数组
		if(end0Count>0){
			// 把尾部的零放到最前面
			for(int i=0;i<resultDatas.length;i++){
				if(i<end0Count){
					resultDatas[i]=0;
				}else{
					resultDatas[i]=beforeDatas[i-end0Count];
				}
			}
		}else{
			// Without trailing zeros, an empty array included, the input array itself is returned.
			resultDatas=beforeDatas;
		}
		return resultDatas;
	}

}
