/*
 * Process-wide singleton that, on start, launches the app service, opens two private preference
 * files and publishes itself as PfContext.application. It also configures the image loader,
 * records the time-zone offset and initializes the native player and HTTP certificates. It then
 * serves as shared state for the screens: string and boolean preference accessors, two in-memory
 * key-value maps, and lists of activities that can be finished together.
 */
package com.pellarel.perfect.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.pellarel.perfect.service.APPService;
import com.pellarel.perfect.utils.FileUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PfApplication extends Application implements UncaughtExceptionHandler{
	/**
	 * Gates logd only; other methods here print through System.out directly.
	 */
	private static boolean DEBUG_PRINTLN = true;

	public static void logd(String log) {
		if (DEBUG_PRINTLN) {
			System.out.println(log);
		}
	}
	
	private SharedPreferences sp=null;
	private Editor editor =null;
	private SharedPreferences demoSp=null;
	private Editor demoEditor =null;
	private List<Activity> oldActivitys=new LinkedList<Activity>();
	private Map<String,Object> businessData=new HashMap<String,Object>();
	private Map<String,Object> oldBusinessData=new HashMap<String,Object>();
	private List<Activity> activitys=new LinkedList<Activity>();
	/**
	 * Overwritten in onCreate with the zone offset in seconds, so 8000 is seen only before that
	 * point.
	 */
	private int timeZoom=8000;
	
	@Override
	public void onCreate() {
		super.onCreate();
		startService( new Intent(this , APPService.class));
		sp=this.getSharedPreferences(PfContext.SHAREDPREFENCE, Context.MODE_PRIVATE);
		editor=sp.edit();
		demoSp= this.getSharedPreferences(PfContext.DEMODHARE, Context.MODE_PRIVATE);
		demoEditor=demoSp.edit();
		
		// Preferences are opened before this assignment, so any caller reaching the application
		// through PfContext finds the editors ready.
		PfContext.application=this;
		initImageLoaderCfg();
		timeZoom=this.getZoom();
		NativeMediaPlayer.JniInitClassToJni();
		OkHttpUtils.getInstance().setCertificates();
		
	}
	
	public void savePreference(String key,String value){
		editor.putString(key, value);
		// commit writes synchronously, blocking the caller until the file is saved.
		editor.commit();
	}
	
	public String getPreference(String key){
		// Returns an empty string, not null, for a key never saved; getDemoPreference behaves the
		// same on the demo file.
		return sp.getString(key, "");
	}
	
	public void saveDemoPreference(String key,String value){
		demoEditor.putString(key, value);
		demoEditor.commit();
	}
	
	public String getDemoPreference(String key){
		return demoSp.getString(key, "");
	}
	
	public boolean getBooleanPreference(String key){
		return sp.getBoolean(key, false);
	}
	
	public void saveBooleanPreference(String key,boolean isTarue){
		editor.putBoolean(key, isTarue);
		editor.commit();
	}
	
	 /**
	  * Called from BaseActivity.onCreate and undone by removeActivity in onDestroy, so the list
	  * holds the screens currently alive.
	  */
	 public void addActivity(Activity activity) {
		 System.out.println("activity is ::::::::::::::::"+activity.getLocalClassName());
		activitys.add(activity);
	 }
	 
	 public void removeActivity(Activity activity) {
		activitys.remove(activity);
	 }
	 
	 public void addOldActivity(Activity activity){
		 oldActivitys.add(activity);
	 }
	 
	 public void closeOldActivity(){
		 try {
			for(Activity activity:oldActivitys){
				 if(activity!=null)
					 activity.finish();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }
	 
	 public void closeAddActivity(){
		 try {
			for(Activity activity:activitys){
				 // Matches by name suffix, so any activity whose class name ends in
				 // AddDeviceActivity is finished, whatever its package.
				 if(activity!=null&&activity.getLocalClassName().endsWith("AddDeviceActivity"))
					 activity.finish();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }
	 
	 /**
	  * Finishing does not remove entries at once; each activity leaves the list later through its
	  * own onDestroy.
	  */
	 public void exist(){
		 try {
			for(Activity activity:activitys){
				 if(activity!=null)
					 activity.finish();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }
	  
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * Resolves a host name to its numeric address; on any failure, including the exception Android
	 * raises for network use on the main thread, the host is returned unchanged.
	 */
	public String GetInetAddress(String host){
        String IPAddress = host;
        InetAddress ReturnStr1 = null;
        try {
            ReturnStr1 = InetAddress.getByName(host);
            IPAddress =  ReturnStr1.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IPAddress;
    }

	private String getUUID(){
		TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId=tm.getDeviceId();
		System.out.println("deviceId:::"+deviceId);
		if(deviceId==null){
			// Without a device id, a fresh random seven-character value is made, so it differs
			// from call to call.
			deviceId=UUID.randomUUID().toString().substring(0,7);
		}
		return deviceId;
	}
	
	public int getLocalZoom(){
		
		return timeZoom;
	}
	
	/**
	 * ZONE_OFFSET is the raw offset in milliseconds without daylight saving; for UTC+8 it is
	 * 28800000, returned as 28800 seconds.
	 */
	private int getZoom(){
		Calendar calendar=new GregorianCalendar();
		TimeZone timeZone=calendar.getTimeZone();
		int zoom=calendar.get(Calendar.ZONE_OFFSET);
		System.out.print("时区："+timeZone.getID()+"  偏移量::"+zoom);
		return zoom/1000;
	}
	
	private void initImageLoaderCfg(){
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPriority(Thread.NORM_PRIORITY - 2) 
        .threadPoolSize(3) 
        .denyCacheImageMultipleSizesInMemory() 
        .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 70, null)
        .memoryCache(new LruMemoryCache(1)) 
        .memoryCacheSize(5 * 1024 * 1024)//内存缩冲区
        .discCacheFileNameGenerator(new Md5FileNameGenerator()) 
        .discCacheFileCount(200) 
        .tasksProcessingOrder(QueueProcessingType.LIFO) 
        .enableLogging()
		.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Values live only in memory and are lost when the process ends; a missing key reads back as
	 * null, in this map and in the old-data map alike.
	 */
	public void saveBusinessDate(String key,Object object){
		businessData.put(key, object);
	}
	
	public Object getBusinessDate(String key){
		return businessData.get(key);
	}
	
	public void saveOldBusinessDate(String key,Object object){
		oldBusinessData.put(key, object);
	}
	
	public Object getOldBusinessDate(String key){
		return oldBusinessData.get(key);
	}
	
	public void removeBusinessDate(String key){
		businessData.remove(key);
	}

	public void removeOldBusinessDate(String key){
		oldBusinessData.remove(key);
	}
	
	@Override
	public void onLowMemory() {
		System.out.println("系统内存不足");
		
		super.onLowMemory();
	}

	public void clearCatch(){
		// Deletes the files directly under the icon folder on external storage; a null or empty
		// listing leaves nothing to do.
		String path=Environment.getExternalStorageDirectory().getPath()+"/p2pIcon/";
		File dirFile=FileUtil.getDir(path);
		File[] files=dirFile.listFiles();
		if(files!=null&&files.length>0){
			for (File file : files) {
				file.delete();
			}
		}
	}
	
}
