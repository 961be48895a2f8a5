/*
 * Writes debug messages at error level under one tag while DE_BUG is true; the varargs form
 * applies String.format first.
 */
package com.pellarel.perfect.utils;

import android.util.Log;

public class LogUtil {
	
	private final static String TAG = "freeiplogutil";

    private static boolean DE_BUG = true;
    
    public static void debugLog(String msg) {
        if(DE_BUG) {
        	Log.e(TAG, msg) ;
        }
    }
    
    public static void debugLog(String format, Object... args){
    	debugLog(String.format(format, args));
    }

}
