/*
 * Base for app screens: on creation it drops the title bar, builds a progress dialog that a touch
 * outside cannot dismiss, registers itself with the shared application object and binds to the
 * network-check service. onDestroy undoes both the registration and the binding. Subclasses show
 * and hide the dialog with showProgress and DismissPro. They report lost connectivity with
 * notifyNetError, which routes a message through netWorkHandler to a short toast.
 */
package com.pellarel.perfect.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.service.CheckNetWorkService;
import com.pellarel.perfect.utils.ShowDialog;
import com.pellarel.perfect.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;

public class BaseActivity extends FragmentActivity{
	protected Context context;
	private Dialog prodialog;
	private int color=R.color.login_top;
	public final static int NET_WORK_ERROR=1;
	/**
	 * Created during construction, so it is tied to the thread that builds the activity, normally
	 * the main thread; notifyNetError can then be called from worker threads while the toast still
	 * appears there.
	 */
	public Handler netWorkHandler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case NET_WORK_ERROR:
				ToastUtils.showToast(getApplicationContext(), getStringResouce(R.string.netError), Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};
	
	public Handler getNetWorkHandler() {
		return netWorkHandler;
	}

	public void setNetWorkHandler(Handler netWorkHandler) {
		this.netWorkHandler = netWorkHandler;
	}



	/**
	 * Sends NET_WORK_ERROR to whichever handler is current, so after setNetWorkHandler the
	 * replacement must handle that code itself.
	 */
	public void notifyNetError(){
		Message msg=netWorkHandler.obtainMessage();
		msg.what=NET_WORK_ERROR;
		netWorkHandler.sendMessage(msg);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the subclass sets its content view, since window features cannot be
		// requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		
		prodialog=ShowDialog.getDialog(this,R.style.dialog,R.layout.dialog_layout);
		prodialog.setCanceledOnTouchOutside(false);
		// Relies on PfApplication.onCreate having already set PfContext.application.
		PfContext.application.addActivity(this);
		Intent intent=new Intent(this , CheckNetWorkService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public void showProgress(){
		// The isShowing check makes repeated calls harmless; DismissPro uses the same guard.
		if(prodialog!=null&&!prodialog.isShowing()){
			prodialog.show();
		}
	}
	
	public Dialog getBaseDialog(){
		return prodialog;
	}
	
	public void DismissPro(){
		if(prodialog!=null&&prodialog.isShowing()){
			prodialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mConnection);
		PfContext.application.removeActivity(this);
	}

	private String getStringResouce(int id){
		return getResources().getString(id);
	}
	
	private CheckNetWorkService checkNetWorkService;
	boolean mBound = false;
	private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
        	// The cast depends on the service being bound in-process and returning its own
        	// LocalBindler.
        	CheckNetWorkService.LocalBindler localBindler=(CheckNetWorkService.LocalBindler) binder; 
            checkNetWorkService = localBindler.getService();
            mBound = true;
        }
    };
	/**
	 * 获取当前手机的状态栏的高度
	 */
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// Reads the platform's internal dimension id by reflection, then resolves it to
			// pixels; any failure is printed and leaves the result at 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	
	private void setSystemBarColor(Activity activity){
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		// Applies whatever resource id setSystemBarColor(int) last stored, which defaults to
		// R.color.login_top.
		tintManager.setStatusBarTintResource(color);
	}
	
	public void setSystemBarColor(int color){
		this.color=color;
	}
	
}
