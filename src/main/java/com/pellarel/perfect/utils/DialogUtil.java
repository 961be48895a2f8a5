/*
 * Static helpers that build dialogs from the given strings and context: two show an alert with a
 * single button, and one returns a progress dialog without showing it.
 */
package com.pellarel.perfect.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	
	public static void showDialogWithPositivBnt(String title, String message, String positiveName, Context context){
		// The button's listener does nothing, so pressing it only closes the dialog, as
		// AlertDialog buttons do by default.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).
				setTitle(title).
				setMessage(message).
				setPositiveButton(positiveName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		builder.create().show() ;
	}
	
	/**
	 * Despite the parameter name, negName labels the only button, and that button is a positive
	 * button that just closes the dialog.
	 */
	public static void showDialogWithPositivAndNavgBnt(String title, String message, String negName, Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context).
				setTitle(title).
				setMessage(message).
				setPositiveButton(negName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show() ;
	}
	
	/**
	 * The dialog is set up but not shown; the caller must call show().
	 */
	public static ProgressDialog showPrograssDialog(String title, String message , Context context){
		ProgressDialog progressDialog = new ProgressDialog(context) ;
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		return progressDialog ;
	}

}
