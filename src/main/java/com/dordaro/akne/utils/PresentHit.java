/*
 * Rejects repeat clicks: isFastClick returns true within 2000 ms of the last accepted click, and
 * only a false result records the time, so calls at 0, 1500 and 2100 ms give false, true, false.
 */
package com.dordaro.akne.utils;

/**
 *连点过快工具
 */
public class PresentHit {
    
    private static long lastClickTime;
    private PresentHit(){
    }
    /**
     * 防止快速连点的情况的一种做法
     */
    public static synchronized boolean isFastClick(){
        Long time=System.currentTimeMillis();
        if((time-lastClickTime<2000)&&(time-lastClickTime>0)){
            return true;
        }else{
            lastClickTime=time;
            return false;
        }
    }
    
}
