/*
 * Links a caller to APPService in two parts that report through one EventActionListener. It
 * registers one receiver for a caller-supplied list of broadcast actions and forwards each
 * matching broadcast to listener.action. It also binds to APPService and, once connected, stores
 * the service and calls onIMServiceConnected. connect sets the listener before binding so the
 * connection callback has it, and disconnect undoes both the registration and the binding.
 */
package com.pellarel.perfect.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pellarel.perfect.utils.LogUtil;

import java.util.List;

/**
 * service辅助类
 * <p/>
 * 1. 启动
 * 2. 绑定
 * 3. 服务连接回调
 * 4. 注册广播接收器
 * 5. 解绑
 * 6. 停止service
 */
public class ServiceHelp {

    /**
     * Equals Integer.MAX_VALUE, the highest filter priority; passing INTENT_NO_PRIORITY instead
     * leaves the filter at its default priority.
     */
    public static final int INTENT_MAX_PRIORITY = 2147483647;
    public static final int INTENT_NO_PRIORITY = -1;

    public interface EventActionListener {

        public abstract void onIMServiceConnected();
        public abstract void action(String actionString, Intent intent, BroadcastReceiver receiver);
    }

   /**
    * im接收意图广播
    */
   private class IMBroadcastReceiver extends BroadcastReceiver {
 
           @Override
           public void onReceive(Context ctx, Intent intent) {
 
                   String action = intent.getAction();
                   LogUtil.debugLog("", action);
                   
                   // Reads an int extra keyed by the action name itself, -1 when absent; the value
                   // is only logged.
                   int code = intent.getIntExtra(action, -1);
                   LogUtil.debugLog("ServiceHelp debug##onReceive system error start code = " + code);
                   
                   LogUtil.debugLog("ServiceHelp debug##onReceive call action");
                   // Passes this receiver along with the action, so the listener sees which
                   // receiver delivered it.
                   ServiceHelp.this.listener.action(action, intent, this);
           }
   }
   
    // im 服务连接回调
    private ServiceConnection serviceConn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                
            	LogUtil.debugLog("");
            }
            
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                
            	LogUtil.debugLog("");
            	
            	if(service != null){
            		
            		// The cast only succeeds for the in-process binder returned by
            		// APPService.onBind.
            		APPService.APPServiceBinder imServiceBinder = (APPService.APPServiceBinder) service;
            		
            		if(imServiceBinder != null){
            			// Binding is asynchronous, so getService returns null until this callback
            			// has run.
            			ServiceHelp.this.appService = imServiceBinder.getServcie();
            			ServiceHelp.this.listener.onIMServiceConnected();
            		}
            	}
            }
    };
    
    private APPService appService;
    private IMBroadcastReceiver imReceiver = new IMBroadcastReceiver();
    /**
     * Guards unregisterActions, so it can run repeatedly or without a prior registration without
     * unregistering the receiver twice.
     */
    private boolean registered = false;
    public EventActionListener listener;
    
    public APPService getService(){
    	return this.appService;
    }

    // 初始化BroadcastReceiver
    public boolean connect(Context ctx, List<String> actions, int intentPriority, EventActionListener actionlistener){
    	
    	registerActions(ctx, actions, intentPriority, actionlistener);
    	return bindService(ctx);
    }
    // 取消
    public void disconnect(Context ctx){
    	
    	unregisterActions(ctx);
    	unbindService(ctx);
    }

    public void registerActions(Context ctx, List<String> actions, int intentPriority, EventActionListener actionlistener){
    	
    	// The listener is set even when actions is null; in that case nothing is registered and
    	// registered stays false, but the bind callback still reaches the listener.
    	this.listener = actionlistener;
    	
    	if(actions != null){
    		
            IntentFilter intentFilter = new IntentFilter();
            
            if(intentPriority != INTENT_NO_PRIORITY){
            	intentFilter.setPriority(intentPriority);
            }
            for(String action : actions){
            	intentFilter.addAction(action);
            }
            ctx.registerReceiver(imReceiver,intentFilter);
            this.registered = true;
    	}
    }
    
    public void unregisterActions(Context ctx){
    	
    	if(this.registered){
    		this.registered = false;
    		ctx.unregisterReceiver(imReceiver);
    	}
    }
    
    public boolean bindService(Context ctx){
    	
    	Intent intent = new Intent();
    	intent.setClass(ctx, APPService.class);
        // BIND_AUTO_CREATE creates APPService if it is not running; the result is false when the
        // bind cannot be started.
        return ctx.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
    }
    
    private void unbindService(Context ctx){
    	
    	ctx.unbindService(serviceConn); 
    }
    
    /**
     * Stops the service, but while clients are still bound the system keeps it running until they
     * unbind.
     */
    public void stopService(Context ctx){
    	
       	Intent intent = new Intent(ctx, APPService.class);
       	ctx.stopService(intent); 
    }
}
