/*
 * Hosts the main screen: a sliding left menu plus one visible content fragment, with title-bar
 * buttons that change depending on which menu page is selected. onCreate builds the views and
 * menu, starts a background registration through NativeMediaPlayer, and at most once per calendar
 * day starts a server version check that can lead to an APK download. The background threads only
 * report back through MyHandler, which runs on the main looper and owns the progress dialog and
 * update dialogs. Lifecycle callbacks re-register when needed, close video streams when the app
 * leaves the foreground, and restore the current fragment.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.ConnctInfo;
import com.pellarel.perfect.bean.VersionBean;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.fragment.BaseFragment;
import com.pellarel.perfect.fragment.DemoFragment;
import com.pellarel.perfect.fragment.DirectFragment;
import com.pellarel.perfect.fragment.DiscussFragment;
import com.pellarel.perfect.fragment.ImageFragment;
import com.pellarel.perfect.fragment.LeftFragment;
import com.pellarel.perfect.fragment.MuiltPlayerFragment;
import com.pellarel.perfect.fragment.PlayBackFragment;
import com.pellarel.perfect.fragment.SnLoginFragment;
import com.pellarel.perfect.fragment.VRFragment;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.service.APPService;
import com.pellarel.perfect.utils.FileUtil;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener{
	public static final String ACTION = "com.pellarel.brodcast";
	/**
	 * Message codes for MyHandler; they differ from the 0, 1 and 2 download codes so a single
	 * switch can route all of them.
	 */
	private static final int GETVERSION_SUCC = 7904;
	public static final String OrginAction = "com.pellarel.orign";
	private static final int UPFAILED = 0x2db;
	/**
	 * Time in milliseconds of the last back press that showed the "press again" toast; 0 means no
	 * press has been recorded yet.
	 */
	private long exist = 0;
	
	public int Width = 0;
	public int Height = 0;
	
	/**
	 * When this is 2, back presses ask the current player fragment to changeScreen instead of
	 * running the exit logic.
	 */
	public int screenTag = 1;
	
	/**
	 * Selected menu page number, set from outside. The code maps 1 to MuiltPlayerFragment, 2 to
	 * PlayBackFragment, 4 to DirectFragment, 7 to ImageFragment, 8 to DemoFragment or VRFragment,
	 * 9 to VRFragment and 10 to SnLoginFragment when it casts mContent.
	 */
	public int currSel = 1;
	
	private  BaseFragment mContent;
	
	public boolean isVrDemo = false;
	
	private ImageView topButton;
	private TextView topTextView;
	
	private LeftFragment leftFrag;
	
	private SlidingMenu sm = null;

	private ImageView deleteImg;
	private TextView textRight;
	
	public  boolean isManFristRefresh = true;
	
	public  volatile boolean isRegister = false;//是否已注册到平台
	
	public  volatile boolean isTempRegister = false;//是否往平台临时注册
	
	/**
	 * Stops a second registration thread from starting while one is still running. onCreate,
	 * onResume and onRestart can all call RegisterToJni close together.
	 */
	private volatile boolean registering = false;// a registration thread is running
	
	public  TextView vrText;
	
	/**
	 * Total size from the HTTP Content-Length header, written by the download thread and read by
	 * MyHandler case 0. It is -1 when the server sends no length.
	 */
	private  int fileLength;
	
	private ProgressDialog downLoadDialog;
	/**
	 * Bytes written so far, updated by the download thread and shown by MyHandler case 1. It is
	 * reset to 0 at the start of each download and again when the download finishes.
	 */
	private  int dowmloadFileLength = 0;
	
	private MyHandler handler;
	
	private View titleView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before super.onCreate and setContentView, or
		// the window will reject it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		getScreenPlexis();
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PfContext.application.addActivity(this);
		topButton = (ImageView) findViewById(R.id.topButton);
		topButton.setOnClickListener(this);
		topTextView = (TextView) findViewById(R.id.topTv);
		
		deleteImg = (ImageView) findViewById(R.id.DirdeleteImage);
		leftFrag = new LeftFragment();
		
        initSlidingMenu(savedInstanceState);
        titleView = findViewById(R.id.headTitle);
        
        textRight = (TextView) findViewById(R.id.textRight);
        vrText = (TextView) findViewById(R.id.vrText);
        
        // onCreate runs on the main thread, so this handler delivers worker-thread messages on the
        // UI thread where the dialogs can be touched.
        handler = new MyHandler(Looper.myLooper());
        downLoadDialog = new ProgressDialog(this);
        
        downLoadDialog.setCanceledOnTouchOutside(false);
        downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downLoadDialog.setTitle(getResources().getString(R.string.uptitle));
        
		// The installed versionName, which isneedUpdata later compares with the server version; it
		// can be null if the lookup fails.
		version = getVersion();
		
		//到平台注册
		RegisterToJni();
        
        // The saved date of the last completed check. The server is only contacted when it differs
        // from today's yyyy-MM-dd, so a check that was finished earlier today is skipped.
        String saveData = PfContext.application.getPreference("checkVersion");
       
        if(!saveData.equals(getCurrData())){
        	new Thread(new Runnable() {
				@Override
				public void run() {
					checkVersionFromServer();
				}
			}).start();
        }
        
	}
	
	/**
	 * Assumes the current content is MuiltPlayerFragment; any other fragment makes the cast throw
	 * ClassCastException.
	 */
	public void closeAllPreviewView(){
		System.out.println("is close all video............");
		 ((MuiltPlayerFragment)mContent).closeAllVideo();
		 ((MuiltPlayerFragment)mContent).clearPlayerCreash();
	}
	
	/**
	 * Registers only when the "islogin" preference is true and no other registration is in
	 * progress. The result goes into isRegister: a negative return from JniAppInit leaves it
	 * false, so the next onResume or onRestart tries again.
	 */
	@SuppressWarnings("deprecation")
	private void RegisterToJni() {
		if (PfContext.application.getBooleanPreference("islogin") && !registering) {
			registering = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A temporary registration is torn down first, followed by a 200 ms pause
					// before the new JniAppInit call.
					if (isTempRegister) {
						NativeMediaPlayer.JniAppExit();
						isTempRegister = false;
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					String userName = PfContext.application.getPreference("userName");
					String IPAddress;
					try {
						// Resolves the platform host name to an IP string. If the lookup fails,
						// the raw host string is passed on unchanged.
						IPAddress = InetAddress.getByName(PfContext.reginPlatform)
								.getHostAddress();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						IPAddress = PfContext.reginPlatform;
					}
					int resukt = NativeMediaPlayer.JniAppInit(IPAddress, userName);
					System.out.println("start register app to JNI............");
					if (resukt < 0) {
						isRegister = false;
					} else {
						isRegister = true;
					}
					// Clearing the flag last means a later RegisterToJni call can start a fresh
					// attempt.
					registering = false;
				}
			}).start();
		}
	}
	
	public boolean isJniRegister(){
		return isRegister;
	}
	
	/**
	 * Refreshes only after the first refresh has happened, that is once isManFristRefresh is
	 * false. It assumes the current content is DiscussFragment.
	 */
	public void isManRefresh(){
		if (!isManFristRefresh) {
			((DiscussFragment)mContent).RefreshManData();
		}
		
	}
	
	/**
	 * Hiding the title bar also switches the window to fullscreen, and showing it switches
	 * fullscreen back off.
	 */
	public void isShowTitleView(boolean show){
		if (show) {
			full(false);
			titleView.setVisibility(View.VISIBLE);
		}else {
			full(true);
			titleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * FLAG_FULLSCREEN is set or cleared through the layout params, and FLAG_LAYOUT_NO_LIMITS is
	 * added or removed alongside it, so the two flags always change together.
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	
	@Override
	public void onLowMemory() {
		System.out.println("onLowMemory .................");
		super.onLowMemory();
	}
	/**
	 * Landscape mode: the title is hidden and edge swipes are turned off so the menu cannot be
	 * dragged open over the content.
	 */
	public void setToLand(){
		titleView.setVisibility(View.GONE);
		if(sm != null){
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
	
	public View  getTitleView(){
		return titleView;
	}
	
	/**
	 * Portrait mode: the title is shown again and margin swipes can open the menu.
	 */
	public void setToProport(){
		titleView.setVisibility(View.VISIBLE);
		if(sm != null){
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
	}
	
	@Override
	protected void onResume() {
		System.out.println("MainActivity-----onResume............isRegister is.." + isRegister);
		if (!isRegister) {
			RegisterToJni();
		}
		
		// Pages 3, 7, 8 and 10 are locked to portrait. Every other page follows the sensor.
		if (currSel == 3 || currSel == 7 || currSel == 8 || currSel == 10) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		
		super.onResume();
	}
	
	public void showRightDemo(){
		deleteImg.setVisibility(View.GONE);
	}
	
	
	/**
	 * Fills Width and Height in pixels from the default display. The values are taken once, before
	 * the layout is set.
	 */
	private void getScreenPlexis() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;
	}
	
	
	/**
	 * Switches the right side of the title to the text button. On page 7 the listener cancels the
	 * image selection in ImageFragment.
	 */
	public void setRightTextShow(){
		 System.out.println("444444444444444444444444444444444");
		deleteImg.setVisibility(View.GONE);
		vrText.setVisibility(View.GONE);
		textRight.setVisibility(View.VISIBLE);
		setRightImageResAndListener(R.drawable.icon_delete_on_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (leftFrag!=null) {
						if (leftFrag.getCurlCel() == 7) {
								((ImageFragment)mContent).cancleSelectImage();
						}
					}
			}
		});
	}
	
	/**
	 * With isHide true, page 3 gets an add-device button that opens CaptureActivity, and every
	 * other page gets the delete icon, which deletes images only on page 7. With isHide false,
	 * both right-side views are hidden.
	 */
	public void hidTitleRight(boolean isHide){
		vrText.setVisibility(View.GONE);
		System.out.println("5555555555555555555555555555555555");
		if (isHide) {
			if (leftFrag!=null) {
				if (leftFrag.getCurlCel() == 3) {
					setRightImageResAndListener(R.drawable.btn_add_device_list_selector, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
					        MainActivity.this.startActivity(intent);
					        overridePendingTransition(R.anim.scale_rotate, R.anim.alpha_action);
						}
					});
				}else {
					setRightImageResAndListener(R.drawable.icon_delete_on_new, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								if (leftFrag!=null) {
									if (leftFrag.getCurlCel() == 7) {
											((ImageFragment)mContent).deleteImage();
									}
								}
						}
					});
				}
			}
		}else {
			deleteImg.setVisibility(View.GONE);
			textRight.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Has an effect only on page 8: it shows vrText in place of the other right-side views and
	 * attaches the listener if one is given.
	 */
	public void setRightTRextAndListener(View.OnClickListener listener){
		if (leftFrag!=null) {
			System.out.println("666666666666666666666666");
			int curSel = leftFrag.getCurlCel();
			if (curSel == 8) {
				deleteImg.setVisibility(View.GONE);
				textRight.setVisibility(View.GONE);
				vrText.setVisibility(View.VISIBLE);
				if (listener!=null) {
					vrText.setOnClickListener(listener);
				}
				
			}
		}
		
	}
	
	/**
	 * Page 7 shows the text view in place of the image and ignores RId. Every other page shows the
	 * image with RId. A null listener keeps whatever listener the view already has.
	 */
	public void setRightImageResAndListener(int RId,View.OnClickListener listener){
		if (leftFrag!=null) {
			int cur = leftFrag.getCurlCel();
			if (cur == 7) {
				deleteImg.setVisibility(View.GONE);
				textRight.setVisibility(View.VISIBLE);
				if (listener!=null) {
					textRight.setOnClickListener(listener);
				}
			}else {
				deleteImg.setVisibility(View.VISIBLE);
				textRight.setVisibility(View.GONE);
				deleteImg.setImageResource(RId);
				if (listener!=null) {
					deleteImg.setOnClickListener(listener);
				}
			}
		}
		
	}
	
	
	/**
	 * After a restart, the fragment saved by onSaveInstanceState under "mContent" is restored.
	 * Otherwise the multi-preview fragment is created and shown as the first content.
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			mContent = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		if (mContent == null){
			mContent = new MuiltPlayerFragment();
			String title = getString(R.string.left_preview);
			LogUtil.debugLog("switch###preview 111111111111111");
			switchConent(mContent, title, "MuiltPlayerFragment");
		}
		
		// set the Behind View
		setBehindContentView(R.layout.menu_frame_left);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame,
						leftFrag).commit();

		// customize the SlidingMenu
		sm = getSlidingMenu();
		// Left-side menu that opens from the screen margin. A behind scroll scale of 0 keeps the
		// menu still while the content slides over it.
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setBehindScrollScale(0);
	}

	/**
	 * Saves mContent under the same "mContent" key that initSlidingMenu reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}
	
	/**
	 * Stops playback on the given page by casting mContent to that page's fragment. It assumes
	 * mContent matches selectPage; only page 1 checks the type first.
	 */
	public void getCurrent(int selectPage) {
		if (selectPage == 1) {
			System.out.println("1111111111start close all video......");
			if(mContent instanceof MuiltPlayerFragment)
				((MuiltPlayerFragment) mContent).closeAllVideo();
		} else if (selectPage == 2) {
			((PlayBackFragment) mContent).closeAllVideo();
		} else if (selectPage == 4) {
			((DirectFragment) mContent).closeAllVideo();
		} else if (selectPage == 8) {
			// Page 8 holds either the VR demo or the plain demo fragment, and isVrDemo decides
			// which cast and close call are used.
			if (isVrDemo) {
				((VRFragment)mContent).closePlayer(1);
			} else {
				((DemoFragment) mContent).closeAllVideo();
			}
		} else if (selectPage == 9) { // VR
			((VRFragment) mContent).closePlayer(1);
		}else if (selectPage == 7) {
			((ImageFragment) mContent).onBackPress();
		}
	}

	/**
	 * Fragments are cached by tag. A new tag adds the fragment and hides the old one. A known tag
	 * hides the current fragment and shows the cached one, calling the switchHide and switchShow
	 * hooks. Either way the menu closes and the title changes unless title is null.
	 */
	public void switchConent(final BaseFragment fragment, final String title, String tag) {
		BaseFragment fg = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
		// Hiding is skipped when the same instance is passed in, so the fragment being added is
		// not hidden straight away.
		if(fg==null){
			if(mContent != null && mContent != fragment)
				{ftr.hide(mContent);mContent.switchHide();}
			ftr.add(R.id.content_frame, fragment, tag).commit();
			mContent = fragment;
		}else{
			// Uses the cached instance and discards the fragment passed in.
			ftr.hide(mContent).show(fg).commit();
			mContent.switchHide();
			mContent = fg;
			mContent.switchShow();
		}

		getSlidingMenu().showContent();
		if (title != null) {
			topTextView.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		// The top button toggles the menu, and it also dismisses the VR or SN-login popups on
		// pages 9 and 10.
		switch (v.getId()) {
		case R.id.topButton:
			toggle();
			if (currSel == 9) {
				((VRFragment)mContent).Dissmiss();
			}else if (currSel == 10) {
				((SnLoginFragment)mContent).Dissmiss();
			}
			break;
		case R.id.DirdeleteImage:
			if (leftFrag != null) {
				if (leftFrag.getCurlCel() == 7) {
					((ImageFragment)mContent).deleteImage();
				}
			}
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("cap onActivityResult 111111..............requestCode is ::::" + requestCode);
	    // Screens launched for a result can have locked the orientation, so it goes back to sensor
	    // mode before the result is handled.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
	    switch (requestCode) {
        // Request code 1 carries a list of ConnctInfo, which is converted to ChooseItems.
        // DirectFragment's startVideo is called even when the list is empty or missing.
        case 1:
         	 if (resultCode == Activity.RESULT_OK) {
         	  System.out.println("RESULT_OK............");
         	  List<ChooseItem>  chooseItems  = new ArrayList<ChooseItem>();
         	  @SuppressWarnings("unchecked")
         	  List<ConnctInfo>  directInfos = (List<ConnctInfo>) data.getSerializableExtra("direct_data");
         	  if (directInfos!=null) {
					for(ConnctInfo info : directInfos){
						chooseItems.add(info.toChooseItem());
						System.out.println("direct 222 playchannel is " + info.getPlayChann());
					}
         	  }
         	  ((DirectFragment)mContent).startVideo(chooseItems);
         	 }
              break;
          // Codes 2 to 5 read a ChooseItem list from the "devices" bundle and act only when it is
          // not empty. Code 5 plays only the first item.
          case 2:
         	 if (resultCode == Activity.RESULT_OK) {
         		Bundle bundle = data.getBundleExtra("devices");
         		if (bundle != null) {
         			@SuppressWarnings("unchecked")
         			List<ChooseItem> list = (List<ChooseItem>) bundle.getSerializable("devices");
         			if (list.size() > 0) {
         				for (int i = 0; i < list.size(); i++) {
         					System.out.println("result modle is :::" + list.get(i).mode);
         				}
         			((MuiltPlayerFragment)mContent).startVideo(list);
         			}
         		}
         	 }
              break;
          case 3:
         	 if (resultCode == Activity.RESULT_OK) {
         		Bundle bundle = data.getBundleExtra("devices");
         		if (bundle != null) {
         			@SuppressWarnings("unchecked")
					List<ChooseItem> list = (List<ChooseItem>) bundle.getSerializable("devices");
         			if (list.size() > 0) {
         			((PlayBackFragment)mContent).StartPlayBack(list);
         			}
         		}
         	 }
              break;
          case 4:
         	 if (resultCode == Activity.RESULT_OK) {
         		Bundle bundle = data.getBundleExtra("devices");
         		if (bundle != null) {
         			@SuppressWarnings("unchecked")
					List<ChooseItem> list = (List<ChooseItem>) bundle.getSerializable("devices");
         			if (list.size() > 0) {
         			((DemoFragment)mContent).startVideo(list);
         			}
         		}
         	 }
              break; 
          case 5:
         	 if (resultCode == Activity.RESULT_OK) {
         		Bundle bundle = data.getBundleExtra("devices");
         		if (bundle != null) {
         			@SuppressWarnings("unchecked")
					List<ChooseItem> list = (List<ChooseItem>) bundle.getSerializable("devices");
         			if (list.size() > 0) {
         				((VRFragment)mContent).startPlay(list.get(0));
         			}
         		}
         	 }
         	  break;
         	  
            case 6:
           	 if (resultCode == Activity.RESULT_OK) {
           		   String scandeviceId = data.getStringExtra("scan_result");
           		   System.out.println("......................scandeviceId == " + scandeviceId);
           		   // Code 6 takes a scanned serial. matches() tests the whole string, so
           		   // "1234567890123" (13 digits) is accepted, while "12345" or any string
           		   // containing a letter shows the length error.
           		   Pattern p = Pattern.compile("[0-9]*");
                  Matcher m = p.matcher(scandeviceId);
               	 if(m.matches() && scandeviceId.length() == 13){
                  	((SnLoginFragment)mContent).setSnEdittext(scandeviceId);
               	 }else {
						ToastUtils.showToast(this, getResources().getString(R.string.lengthError), Toast.LENGTH_SHORT);
					}
           	 }
           	  break;   	  
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Stops APPService and removes this activity from the application's list of activities before
	 * the normal teardown.
	 */
	@Override
	protected void onDestroy() {
			Intent service = new Intent(this, APPService.class);
			stopService(service);
			PfContext.application.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		System.out.println("mainActivity onStop.....................");
		// onStop also runs when another activity of this app covers this one. Video on pages 1, 2,
		// 4 and 8 is closed only when no process of this package is in the foreground.
		boolean isAppOnForeground = isAppOnForeground();
		if (!isAppOnForeground) {
			System.out.println("mainActivity bacground.....................");
			if (currSel == 1 || currSel == 2 || currSel == 4 || currSel == 8) {
				getCurrent(currSel);
			}
		}
		
		super.onStop();
	}
	@Override
	protected void onRestart() {
		System.out.println("mainActivity onRestart..................isRegister is.." + isRegister);
		if (!isRegister) {
			RegisterToJni();
		}
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		System.out.println("mainActivity onPause.....................");
		super.onPause();
	}

	/**
	 * Returns true when a running process named after this package has IMPORTANCE_FOREGROUND. A
	 * null process list counts as not foreground.
	 */
	public boolean isAppOnForeground() {

		boolean found = false;
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return found;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				found = true;
				break;
			}
		}

		return found;
    }
	
	@SuppressLint("NewApi")
	@Override
    public void onConfigurationChanged(Configuration newConfig)  {
        super.onConfigurationChanged(newConfig);
        // Does the same work as setToProport and setToLand for rotations handled here, and also
        // closes an open menu when the screen turns landscape.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        }
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        	if (sm.isMenuShowing()) {
				sm.toggle();
			}
        }
        
    }
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Fullscreen video on pages 1, 2 and 4 takes back presses to leave fullscreen. Other pages
		// do nothing in this state.
		if (screenTag == 2) {
			 if (currSel == 1) {
				 ((MuiltPlayerFragment)mContent).changeScreen();
			 }else if (currSel == 2) {
				 ((PlayBackFragment)mContent).changeScreen();
			 }else if (currSel == 4) {
				 ((DirectFragment)mContent).changeScreen();
			 }
		}else{
			// On page 7, ImageFragment can consume the back press, for example to close an open
			// view, before the exit logic is reached.
			if (currSel == 7) {
				System.out.println("111111111111111111111111");
				boolean isShow = ((ImageFragment)mContent).onBackPress();
				if (isShow) {
					return;
				}
			}
			
			// Exit needs two presses within 2000 ms. A press at 10000 ms shows the toast and
			// records the time; a press at 11500 ms gives 1500, which is not over 2000, so the app
			// exits. A press at 12500 ms would start the cycle again.
			if (System.currentTimeMillis() - exist > 2000) {
				ToastUtils.showToast(this, getResources().getString(R.string.twopress), Toast.LENGTH_SHORT);
				exist = System.currentTimeMillis();
			}else {
				if (currSel == 1 || currSel == 2 || currSel == 4 || currSel == 8) {
					getCurrent(currSel);
				}
				
				// The native exit runs on its own thread. System.exit below does not wait for it.
				if (isRegister) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							NativeMediaPlayer.JniAppExit();
						}
					}).start();
				}
				
				// Exit order: close video, release native state, let the application run its own
				// exit, then end the process.
				NativeMediaPlayer.JniAppClassExist();
				PfContext.application.exist();
				System.exit(1);
				super.onBackPressed();
			}
		}
		
	}
	
	
	
	private String getStringResouce(int id){
		return getResources().getString(id);
	}
	
	/**
	 * Reads the signatures of the downloaded archive and compares them with those of the installed
	 * package. A missing archive, no signatures or a different package name give false before any
	 * comparison is made.
	 */
	@SuppressWarnings("deprecation")
	private boolean hasSameSigner(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares signature by signature in order, so the archive must have the
			// same set in the same order.
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Today's date in the default time zone, for example "2020-03-05". It is the key for the
	 * once-per-day version check.
	 */
	@SuppressLint("SimpleDateFormat")
	private String  getCurrData(){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String dateString = formatter.format(curDate);
		System.out.println("current data is " + dateString);
		return dateString;
	}
	
	/**
	 * A strategy of "1" means a forced update: there is no cancel button and today's date is not
	 * saved, so the dialog returns on the next launch. Otherwise the date is saved as soon as the
	 * dialog is built and a cancel button is added.
	 */
	public void showUpdateDialog(final VersionBean vBean){
		  AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		  dialog.setTitle(getResources().getString(R.string.uptip));
		  dialog.setMessage(vBean.getUpdateLog());
		  dialog.setCancelable(false);
		  dialog.setPositiveButton(getStringResouce(R.string.positive),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
				
				// The positive button shows the progress dialog and downloads the APK on a worker
				// thread. Progress, success and failure are reported to MyHandler with codes 0, 1,
				// 2 and UPFAILED.
				downLoadDialog.show();
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						File dir = FileUtil.getDir(Environment.getExternalStorageDirectory()
								+ "/p2p/apk/");
						File apkFile = new File(dir, "FreeIp.apk");
						// An older copy is removed so the file is written fresh.
						if (apkFile.exists()) {
							apkFile.delete();
						}
						dowmloadFileLength = 0;
						OutputStream os = null;
						ReadableByteChannel channel = null;
						HttpURLConnection conn = null;
						try {
							// 构造URL    
							URL url = new URL(vBean.getDownloadLink());       
							// 打开连接  
							conn = (HttpURLConnection)url.openConnection();  
							//设置请求方式为"GET"  
							conn.setRequestMethod("GET");  
							
							channel = Channels.newChannel(conn.getInputStream());  
							
							os = new FileOutputStream(apkFile);
							
							fileLength = conn.getContentLength();  
							
							// A 1 KB buffer is reused for each read. Each chunk is copied out,
							// written to the file, counted, and reported with a progress message.
							ByteBuffer buffer = ByteBuffer.allocate(1024);
							
			                byte[] data  = null;  
			                
			                // Code 0 sets the dialog maximum from fileLength before any progress
			                // is reported.
			                Message m = new Message();
							m.what = 0;
							handler.sendMessage(m);
			                
		     	            // read returns -1 at end of stream. The loop also stops on a 0-byte
		     	            // read.
		     	            for (int i = channel.read(buffer); i > 0; i = channel.read(buffer)) {  
		                           data = new  byte[i];  
		                           System.arraycopy(buffer.array(), 0 , data, 0 , i);  
		                           buffer.clear();  
		                           os.write(data, 0 , data.length);  
		                           dowmloadFileLength+= i;
			                       Message progressMessage = new Message();
			                       progressMessage.what = 1;
			                       handler.sendMessage(progressMessage);
		     	            }
		     	            os.flush();
		     	            os.close();
		     	            
		     	            channel.close();
		     	            // An archive whose package or signatures do not match the installed
		     	            // app is deleted and reported as a failure, so no install is offered
		     	            // for it.
		     	            if (!hasSameSigner(apkFile)) {
		     	            	apkFile.delete();
		     	            	Message failMessage = new Message();
		     	            	failMessage.what = UPFAILED;
		     	            	failMessage.obj = vBean.getUpdateStrategy();
		     	            	handler.sendMessage(failMessage);
		     	            	return;
		     	            }
			                Message doneMessage = new Message();
		                	doneMessage.what = 2;
		                 	handler.sendMessage(doneMessage);
		     	            
						}catch (Exception e) {
							// Any I/O or URL error is reported with the update strategy, so a
							// forced update can end the app in MyHandler.
							Message m = new Message();
							m.what = UPFAILED;
							m.obj = vBean.getUpdateStrategy();
							handler.sendMessage(m);
						    e.printStackTrace();
					    } finally {
							// Closes whatever was opened even after an error. The streams closed
							// on the success path are closed again here.
							try {
								if (os != null) os.close();
								if (channel != null) channel.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (conn != null) conn.disconnect();
						}
						
					}
				}).start();
			}
		  });
		  
		  if (!vBean.getUpdateStrategy().equals("1")) {
			PfContext.application.savePreference("checkVersion", getCurrData());
			dialog.setNegativeButton(getStringResouce(R.string.negative), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
				 dialogInterface.dismiss();	
				}
			} );
		}
		dialog.show();
		
	}
	
	/**
	 * Runs on the looper passed to it in onCreate. It is the only place where the download and
	 * version-check threads touch the dialogs and start activities.
	 */
	class MyHandler extends Handler{
		private MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				downLoadDialog.setMax(fileLength);
				break;
			case  1:
				downLoadDialog.setProgress(dowmloadFileLength);
				break;
			// Hands the finished APK to the system installer with a file URI. NEW_TASK lets the
			// installer start as its own task.
			case 2:
		         // 下载完成  
				dowmloadFileLength  = 0;
				downLoadDialog.dismiss();
				String filePath = Environment.getExternalStorageDirectory() + "/p2p/apk/FreeIp.apk";
				File file = new File(filePath);
		         Intent intent = new Intent();
		         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		         intent.setAction(Intent.ACTION_VIEW);   
		         intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");   
		         MainActivity.this.startActivity(intent);
		         break;	
			case UPFAILED:
				downLoadDialog.dismiss();
				ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.upfailed), Toast.LENGTH_SHORT);
				// When the update was forced (strategy "1"), a failed download shuts the app down
				// the same way the double back press does.
				if (((String)msg.obj).equals("1")) {
					NativeMediaPlayer.JniAppClassExist();
					PfContext.application.exist();
					System.exit(1);
				}
				break;
			case GETVERSION_SUCC:
				 VersionBean  version = (VersionBean)msg.obj;
				 showUpdateDialog(version);
				break;
			default:
				break;
			}
		}
		
	}
	
	private String version = "";
	//1:强制 0:非强制
	private void checkVersionFromServer(){
		  // Posts with no parameters. Only a response with code 0 is used. Errors and unparsable
		  // responses save nothing, so the check runs again on the next onCreate.
		  Map<String, String> params = new HashMap<String, String>();
		  HttpInferaceFactory.getPostResponse(PfContext.actiongetServerVersionUrl, params, new HttpInferaceFactory.postCallBack() {
		   @Override
		   public void responseSuccess(String response){
		    try {
		     JSONObject jobject = new JSONObject(response);
		      int code = jobject.getInt("code");
		      System.out.println("start get version ::::::::::" + response);
		      if (code == 0) {
		    	  VersionBean bean =  VersionBean.paseVersion(jobject.getJSONObject("data"));
		    	  // The dialog is shown through the handler so it is created on the main thread.
		    	  // When no update is needed, today is saved and the check is skipped for the rest
		    	  // of the day.
		    	  if (isneedUpdata(version, bean.getVersionName())) {
		    		 Message m = new Message();
		 			 m.what = GETVERSION_SUCC;
		 			 m.obj = bean;
		 			 handler.sendMessage(m);
				  }else {
					PfContext.application.savePreference("checkVersion", getCurrData());
				  }
		    	  
		      }
		     
		    } catch (Exception e) {
		     e.printStackTrace();
		    }
		   }

		@Override
		public void responseError(int errorCode) {
		}
		});
	}
	/**
	 * Compares the versions one dot-separated part at a time as integers, treating a missing part
	 * as 0. For example, local "1.2" and server "1.10" tie at 1, then 10 > 2 gives true; "1.2" and
	 * "1.2.0" are equal, so the result is false.
	 */
	private boolean isneedUpdata(String localVersion,String serverVersion){
		System.out.println("local::"+localVersion);
		System.out.println("server:::"+serverVersion);
		String[] local = localVersion.split("\\."), server = serverVersion.split("\\.");
		for (int i = 0; i < local.length || i < server.length; i++) {
			// A part that is not a number throws NumberFormatException, and a null local version
			// throws on split; checkVersionFromServer catches both.
			int l = i < local.length ? Integer.parseInt(local[i]) : 0, s = i < server.length ? Integer.parseInt(server[i]) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}
	
	/**
	 * Returns the installed versionName, or null if the package lookup fails.
	 */
	public String  getVersion() {
		String versionName = null;
	    PackageManager manager = null;
	    PackageInfo info = null;
	    try {
	    	manager = this.getPackageManager();
	    	info = manager.getPackageInfo(this.getPackageName(), 0);
	    	versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return versionName;
	}	
}
