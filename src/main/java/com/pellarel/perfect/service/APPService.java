/*
 * Android service that can be both started and bound. On creation it initializes the shared
 * GroupManager singleton with the application context. It returns one binder that hands bound
 * clients this service object, and getGroupManager gives them the same singleton.
 */
package com.pellarel.perfect.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pellarel.perfect.manger.GroupManager;
import com.pellarel.perfect.utils.LogUtil;

public class APPService extends Service {
	
	public static final int HTTP_MANAGER_TAG = 0;
	
	/**
	 * A single binder instance is returned to every client, and its getServcie returns this
	 * service object directly.
	 */
	private APPServiceBinder binder = new APPServiceBinder();
	
    @Override
    public IBinder onBind(Intent intent) {

    	LogUtil.debugLog("");
    	return binder;
    }
    
    public class APPServiceBinder extends Binder {
    	public APPService getServcie(){
    		return APPService.this;
    	}
    }

    @Override
    public void onCreate() {

    	LogUtil.debugLog("");
    	
    	Context ctx = getApplicationContext();

    	// Runs in onCreate, which the system calls before onBind, so GroupManager is already
    	// initialized when any client gets the binder.
    	GroupManager.getInstance().init(ctx);
    	
    	super.onCreate();
    }

    public GroupManager getGroupManager(){
    	
    	return GroupManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	LogUtil.debugLog("");
    	
    	getApplicationContext();
    	
		// START_STICKY asks the system to restart the service after it is killed, possibly with a
		// null intent; this method never reads the intent.
		return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
    	
    	LogUtil.debugLog("");
    	
        super.onDestroy();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	
    	LogUtil.debugLog("");
    	
    	return super.onUnbind(intent);
    }
}
