/*
 * Shows a toast for the given duration, and does nothing when context is null.
 */
package com.pellarel.perfect.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context , String msg , Integer time){
		if(context != null){
			Toast toast = Toast.makeText(context, msg, time) ;
			toast.show() ;
		}
	}
	
}
