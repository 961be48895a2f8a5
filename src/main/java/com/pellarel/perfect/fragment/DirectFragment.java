/*
 * Runs a multi-screen live video view, linking the FrameLayoutScreenView to buttons for recording,
 * photos, closing one or all screens, a 4, 9 or 16 screen layout and three stream levels. The
 * reConnectStatus, playFaild and chooseScreenChanged callbacks and action() refresh the record and
 * close-all icons from the view's state. When an Intent reports a rejected device login, a dialog
 * collects a new account and password, posts them on a worker thread and, on success, applies them
 * to that screen. The host calls switchShow, switchHide and clickAddResource so that adding a
 * resource leaves playback running.
 */
package com.pellarel.perfect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.net.HttpInferaceFactory.postCallBack;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.utils.ButtonUtil;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.view.ChangedDeviceAccoutInfoDialog;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView.ChooseScreenChangedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectFragment extends BaseFragment implements OnClickListener,OnTouchListener,ChooseScreenChangedListener{
	private final static String TAG = "DirectFragment";
	/**
	 * The host activity, stored in onCreateView and used for Toasts, the DAO and the popups; it
	 * stays null until then.
	 */
	private Context ctx;
	
	/**
	 * Intent action for player status reports; action() compares the intent it is given against
	 * it.
	 */
	public final static String broadcastAction = "pellarel.action.muiltplayerfragment";
	/**
	 * Intent action that action() treats as a device login report: all screens close and the
	 * account dialog may open.
	 */
	public final static String CHANGED_DEVICE_ACCOUNT_INFO_DIALOG = "changeddeviceaccountinfodialogfilter";
	
	private FrameLayoutScreenView scview;
	private ImageView muilt_video,muilt_camera,muilt_allclose;
	
	private LinearLayout muilt_voiceLin,muilt_scloeLin,changeScrLin,hdbdLinearlayout,secondLin,screenLin,operateLin;
	private DAO dao;
	
	/**
	 * Width of changeScrLin after its first layout, used as the popup width; it is 0 until then,
	 * and changeScrPop is built once, so it keeps the width recorded when it was first opened.
	 */
	private int popWidth = 0;
	/**
	 * Built on the first tap of changeScrLin and reused afterwards; the 4, 9 and 16 buttons exist
	 * only inside its layout.
	 */
	private PopupWindow changeScrPop = null;
	private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
	
	/**
	 * Set by clickAddResource; while it is true, switchHide leaves the screens running, and the
	 * next switchShow skips the preview restart and clears it.
	 */
	private boolean clickAddResource = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debugLog("DirectFragment##oncreateview muiltplayer");
		ctx = getActivity();
		View v = inflater.inflate(R.layout.frag_direct, null);
		initWeget(v);
		// The listener below reads the clicked view's tag as the device id and does nothing when
		// the tag is null.
		changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
		changedDeviceAccountDialog.setCompleteOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag()!=null){
				String deviceId = (String) v.getTag();
				final String account = changedDeviceAccountDialog.getInputAccount();
				final String password = changedDeviceAccountDialog.getInputPassword();
				// Account is checked before password, so with both empty only the account Toast
				// shows and focus goes to the account field.
				if(TextUtils.isEmpty(account)){
					Toast.makeText(ctx, R.string.account_is_null, Toast.LENGTH_SHORT).show();
					changedDeviceAccountDialog.requestInputAccountFocus();
				}else if (TextUtils.isEmpty(password)){
					Toast.makeText(ctx, R.string.password_is_null, Toast.LENGTH_SHORT).show();
					changedDeviceAccountDialog.requestInputPasswordFocus();
				}else{
					showProgress();
					// Both values are trimmed before sending, so " admin " is sent as "admin"; the
					// same trimmed values are later handed to scview.
					final Map<String,String> params = new HashMap<String, String>();
					params.put("device_id", deviceId);
					params.put("local_user", account.trim());
					params.put("local_pwd", password.trim());
					// The request runs on its own thread with a Looper prepared so that Toasts
					// shown from the callbacks have a message queue; Looper.loop() below keeps
					// that thread alive for a while after the call returns.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							// The dialog ID is read before the request, so a later reuse of the
							// dialog does not change which screen gets the new account and
							// password.
							final int changedID = changedDeviceAccountDialog.getID();
							HttpInferaceFactory.getPostResponse(PfContext.actionChangedAccountUrl, params, new postCallBack() {
								@Override
								public void responseSuccess(String response) {
									// A fragment that has left has no activity to report to.
									Activity activity = getActivity();
									if (activity == null) {
										return;
									}
									// DismissPro is posted to the UI thread from here, and parsing
									// goes on without waiting for it.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DismissPro();
										}
									});
									
									LogUtil.debugLog("muiltplayerfragment##response arg0 = %s",response);
									if(TextUtils.isEmpty(response)){
										Toast.makeText(ctx, R.string.operateFaile, Toast.LENGTH_SHORT).show();
									}else{
										try {
											JSONObject json = new JSONObject(response);
											if(json != null){ 
												// A code of 0 passes the new credentials to the
												// screen with the ID read earlier; any other code
												// shows the server's msg text, which optString
												// returns as an empty string if the key is absent.
												if(json.optInt("code") == 0){
													if(scview != null){
														scview.changedAccountPassword(changedID, account.trim(), password.trim());
													}
													Toast.makeText(ctx, R.string.action_success, Toast.LENGTH_SHORT).show();
												}else {
													String msg = json.optString("msg");
													Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
												}
											}
										} catch (JSONException e) {
											// Malformed JSON gets the same generic failure Toast
											// as an empty reply.
											e.printStackTrace();
											Toast.makeText(ctx, R.string.operateFaile, Toast.LENGTH_SHORT).show();
										}
									}
								}
								
								@Override
								public void responseError(int errorCode) {
									// Every error code gets the same generic failure Toast; the
									// code itself is not shown.
									Activity activity = getActivity();
									if (activity == null) {
										return;
									}
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DismissPro();
										}
									});
									Toast.makeText(ctx, R.string.operateFaile, Toast.LENGTH_SHORT).show();
								}
							});
							
							// The loop ends once the reply's Toast has had its time on screen.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Looper.myLooper().quit();
								}
							}, 5000);
							Looper.loop();
						}
					}).start();
					// The dialog closes as soon as the request starts; the result is reported only
					// by Toast. Its inputs are cleared here, on the UI thread.
					changedDeviceAccountDialog.dismiss();
					changedDeviceAccountDialog.clear();
				}
				}
			}
		});
		return v;
	}
	/**
	 * Turns on scview's preview mode; does nothing before onCreateView has run.
	 */
	public void setPre(){
		if(scview != null){
			scview.setPreView(true);
		}
	}
	private void initWeget(View view) {
		//录像 声音  摄像头
		scview = (FrameLayoutScreenView) view.findViewById(R.id.screen_frame);
		scview.setAddImgResourceType(3);
		changeScrLin = (LinearLayout) view.findViewById(R.id.muilt_winLin);
		muilt_scloeLin = (LinearLayout) view.findViewById(R.id.muilt_scloeLin);
		muilt_allclose = (ImageView) view.findViewById(R.id.muilt_allclose);
		muilt_camera = (ImageView) view.findViewById(R.id.muilt_camera);
		hdbdLinearlayout=(LinearLayout) view.findViewById(R.id.muilt_playBackLin);
		screenLin = (LinearLayout) view.findViewById(R.id.screenLin);
		dao = new DAO(ctx);
		muilt_video = (ImageView) view.findViewById(R.id.muilt_video);
		muilt_voiceLin = (LinearLayout) view.findViewById(R.id.muilt_voiceLin);
		secondLin =  (LinearLayout) view.findViewById(R.id.secondLin);
		operateLin = (LinearLayout) view.findViewById(R.id.muilt_operateLin);
		// Quality taps on the fragment's own layout reach the same onClick cases as the quality
		// labels in the popup layouts.
		view.findViewById(R.id.hdTex).setOnClickListener(this);
		view.findViewById(R.id.bdTex).setOnClickListener(this);
		initToListener();
		ViewTreeObserver videoScreenOb = changeScrLin.getViewTreeObserver();
		// The listener removes itself on its first call, so popWidth keeps the width from the
		// first layout pass only; if changeScrLin measures 540 px, the layout popup built later is
		// 540 px wide.
		videoScreenOb.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				changeScrLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				popWidth = changeScrLin.getWidth();
			}
		});
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible again, scview's native handler is set once more;
		// hiding does nothing here.
		if(!hidden){
			if(scview != null){
				scview.setNativeHandler();
			}
		}
	}
	private void initToListener() {
		changeScrLin.setOnClickListener(this);
		muilt_scloeLin.setOnClickListener(this);
		muilt_allclose.setOnClickListener(this);
		muilt_camera.setOnClickListener(this);
		muilt_video.setOnClickListener(this);
		scview.setChooseScreenChangedListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		if(scview != null){
			// The icon shows connect-all only when scview can connect and nothing is playing;
			// otherwise the close icon shows.
			if(scview.isCanconn() && !scview.isPlaying()){
				muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
			}else{
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
			}
		}
		// Each resume hands rotation back to the sensor, so onConfigurationChanged can switch
		// layouts.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	public void startVideo(List<ChooseItem> list) {
		// A null list is ignored; scview is used directly, so this needs onCreateView to have run
		// first.
		if(list != null){
			scview.setContentDataAndPlay(list);
		}
	}
	private PopupWindow getChangeScreenPop(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.changescreen_pop_layout, null);
		// Sized popWidth wide and as high as its content; outside touches are not set to close it,
		// so onClick dismisses it itself.
		PopupWindow pop = new PopupWindow(view,popWidth, LayoutParams.WRAP_CONTENT);
		fourScBtn = (ImageView) view.findViewById(R.id.forscreen);
		nieScBtn = (ImageView) view.findViewById(R.id.ninescreen);
		sixteenScBtn = (ImageView) view.findViewById(R.id.sixteenscreen);
		fourScBtn.setOnClickListener(this);
		nieScBtn.setOnClickListener(this);
		sixteenScBtn.setOnClickListener(this);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}
	private PopupWindow getHDBDPop(){
		View v = View.inflate(ctx,R.layout.change_hd_bd_layout,null);
		PopupWindow pop = new PopupWindow(v,popWidth, LayoutParams.WRAP_CONTENT);
		v.findViewById(R.id.fluentTex).setOnClickListener(this);
		v.findViewById(R.id.bdTex).setOnClickListener(this);
		v.findViewById(R.id.hdTex).setOnClickListener(this);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}
	public void changeScreen(){
		
	}
	/**
	 * Closes every screen through scview when it exists, then hides the layout popup if it is
	 * open.
	 */
	public void closeAllVideo(){
		System.out.println("11111111111111111scview........");
		if(scview != null){
			System.out.println("11111111111111111scview....not...null....");
			scview.closeAllScreen();
		}
		DismissAll();
	}
	public void clearPlayerCreash(){
		if(scview != null){
			// Passes through to scview.clearConfig; does nothing before onCreateView.
			scview.clearConfig();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Preview is turned off before clearResource releases the view, and an open account dialog
		// is dismissed in between.
		if(scview != null){
			scview.setPreView(false);
		}
		if(changedDeviceAccountDialog != null && changedDeviceAccountDialog.isShowing()){changedDeviceAccountDialog.dismiss();}
		if(scview != null){
			scview.clearResource();
		}
		
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hdTex:
		case R.id.bdTex:
		case R.id.fluentTex:  //流畅
			// Maps the tapped label to a stream level: fluentTex gives 2, bdTex gives 1, and hdTex
			// gives 0, the same as the default.
			int stream = 0;
			if(v.getId()==R.id.fluentTex)
				{
				stream = 2;
				}
			else if(v.getId()==R.id.bdTex)
				{
				stream = 1;
				}
			else if(v.getId()==R.id.hdTex)
				{
				stream = 0;
				}
			if(scview != null){
				if(scview.isChoosePlaying()){
					// If the chosen screen is recording, recordAction is called before the stream
					// changes, and the record icon follows its result: 0 shows the on icon,
					// anything else the normal one.
					if(scview.isRecording()){
						int re = scview.recordAction();
						if(re == 0){
							muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
						}else{
							muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
						}
					}
					// Reached only when the chosen screen is playing; otherwise the tap changes
					// nothing.
					scview.directChangeStream(stream);
				}
			}
			break;
			
		case R.id.forscreen:
			// These buttons exist only in changeScrPop's layout, so changeScrPop is already set
			// when these cases run; the screen count passed is 4, 9 or 16.
			if(scview != null){
				scview.switchScreen(4);
			}
			if(changeScrPop.isShowing()){
				changeScrPop.dismiss();
			}
			break;
		case R.id.ninescreen:
			if(scview != null){
				scview.switchScreen(9);
			}
			if(changeScrPop.isShowing()){
				changeScrPop.dismiss();
			}
			break;
		case R.id.sixteenscreen:
			if(scview != null){
				scview.switchScreen(16);
			}
			if(changeScrPop.isShowing()){
				changeScrPop.dismiss();
			}
			break;
		
		case R.id.muilt_winLin:
			// The popup is built on the first tap and then toggled, shown below changeScrLin and
			// centred horizontally.
			if(changeScrPop == null){
				changeScrPop = getChangeScreenPop();
			}
			if(changeScrPop.isShowing()){
				changeScrPop.dismiss();
			}else{
				changeScrPop.showAsDropDown(changeScrLin,0,0,Gravity.CENTER_HORIZONTAL);
			}
			break;
		case R.id.muilt_scloeLin:
			LogUtil.debugLog("DirectFragmentclose sing start");
			if(scview != null){
				LogUtil.debugLog("DirectFragmentclose sing run");
				// After the chosen screen closes, the record icon is reset, and the close-all icon
				// shows close while scview still reports playing and connect-all otherwise.
				scview.closeChooseScreen();
				muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
				if(scview.isPlaying()){
					muilt_allclose.setImageResource(R.drawable.smore_close_btn);
				}else{
					muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
				}
			}
			if(changeScrPop != null && changeScrPop.isShowing()){
				changeScrPop.dismiss();
			}
			break;
		case R.id.muilt_video:  //录像
			// Taps that ButtonUtil.isFastDoubleClick flags for this id are dropped; recording
			// toggles only when the chosen screen is playing.
			if (!ButtonUtil.isFastDoubleClick(R.id.muilt_video)) {
				if(scview != null){
					if(scview.isChoosePlaying()){
						int re = scview.recordAction();
						if(re == 0){
							muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
						}else{
							muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
						}
					}
				}
			}
			break;
		case R.id.muilt_camera: //照相
			// Same double-tap guard; a photo is taken only when the chosen screen is playing.
			if (!ButtonUtil.isFastDoubleClick(R.id.muilt_camera)) {
				if(scview != null){
					if(scview.isChoosePlaying()){
						muilt_camera.setImageResource(R.drawable.ico_connect_camera_on);
						scview.takePhoto();
						muilt_camera.setImageResource(R.drawable.ico_connect_camera_nor_muilt);
					}
				}
			}
			break;
		case R.id.muilt_allclose:
			 if (!ButtonUtil.isFastDoubleClick(R.id.muilt_allclose)) {
				 if (scview != null) {
					 // Works as a toggle: with anything playing it closes all screens and shows
					 // connect-all, otherwise it calls reConnect and shows the close icon; either
					 // way the layout popup closes and the record icon is reset.
					 if(scview.isPlaying()){
						 LogUtil.debugLog("DirectFragment##onclick all close is playing close item");
						 scview.closeAllScreen();
						 muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
					 }else{
						 LogUtil.debugLog("DirectFragment##onclick all close reconnect");
						 scview.reConnect();
						 muilt_allclose.setImageResource(R.drawable.smore_close_btn);
					 }
				 }
				 if (changeScrPop != null && changeScrPop.isShowing()) {changeScrPop.dismiss();}
				 muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
			 }
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait shows the title, operate and screen bars and sets scview's height to 0;
		// landscape hides them and lets scview fill its parent. hvChanged runs after either, and
		// for any other orientation value too.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			if (getActivity() instanceof MainActivity) {((MainActivity) getActivity()).isShowTitleView(true);}
			operateLin.setVisibility(View.VISIBLE);
			screenLin.setVisibility(View.VISIBLE);
			if(scview != null){
				LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) scview.getLayoutParams();
				lp.height = 0;
				scview.setLayoutParams(lp);
			}
		}
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
			if (getActivity() instanceof MainActivity) {((MainActivity) getActivity()).isShowTitleView(false);}
			operateLin.setVisibility(View.GONE);
			screenLin.setVisibility(View.GONE);
			if(scview != null){
				LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) scview.getLayoutParams();
				lp.height = LayoutParams.MATCH_PARENT;
				scview.setLayoutParams(lp);
			}
		}
		if(scview != null){
			scview.hvChanged();
		}
	}
	@Override
	public void reConnectStatus(boolean isCanReConnect) {
		if(scview != null){
			if(scview.isPlaying()){
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
			}else{
				if(!isCanReConnect){
					muilt_allclose.setImageResource(R.drawable.smore_close_btn);
				}else{
				LogUtil.debugLog("testallconn1111111111111");
				muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
				}
			}
		}else{
			muilt_allclose.setImageResource(R.drawable.smore_close_btn);
		}
	}
	@Override
	public void playFaild() {
		if(scview != null){
			if(scview.isPlaying()){
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
			}else{
				LogUtil.debugLog("testallconn22222222222222");
				muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
			}
		}
	}
	@Override
	public void screenNumberChanged(int number) {
		LogUtil.debugLog("DirectFragment##screenNumberChanged run number = %d",number);
	}
	@Override
	public void chooseScreenChanged(int stream) {
		LogUtil.debugLog("DirectFragment##chooseScreenChanged run stream = "+stream);
		if(scview != null){
			if(scview.isRecording()){
				muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
			}else{
				muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
			}
			stream2SetText(stream);
		}
		if(changeScrPop != null && changeScrPop.isShowing()){changeScrPop.dismiss();}
	}

	private void DismissAll() {
		if (changeScrPop != null && changeScrPop.isShowing()) {changeScrPop.dismiss();}
	}
	@Override
	public void switchShow() {
		super.switchShow();
		LogUtil.debugLog("muiltplayerfragment##switchshow start");
		if(scview != null && !clickAddResource){
			scview.setShowNoSupportToast(false);
			scview.setPreView(true);
		}
		if(clickAddResource){clickAddResource = false;}
	}
	@Override
	public void switchHide() {
		// Unless adding a resource, closes all screens and turns preview off; the record icon is
		// reset in both cases, and the flag is left for switchShow to clear.
		super.switchHide();
		LogUtil.debugLog("muiltplayerfragment##switchHide start");
		if(scview != null && !clickAddResource){
			scview.closeAllScreen();
			scview.setShowNoSupportToast(false);
			scview.setPreView(false);
		}
		muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
	}
	private ImageView fourScBtn,nieScBtn,sixteenScBtn;
	private void stream2SetText(int stream){
	}
	@Override
	public void clickAddResource() {
		clickAddResource = true;
	}
	@Override
	public void action(Intent intent) {
		// A null intent, or one with any other action, is ignored.
		if(intent != null){
			String actionStr = intent.getAction();
			if(DirectFragment.broadcastAction.equals(actionStr)){
				LogUtil.debugLog("DirectFragment##onReceive intent = "+intent.toString());
				// Two extras are read and discarded; the stream id, -1 if absent, is passed on
				// only when deviceplayeraction is 4 and the result is 0.
				intent.getIntExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentAction", -1);
				intent.getIntExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", -1);
				int playerScreenResult = intent.getIntExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", -1);
				int actionON = intent.getIntExtra("deviceplayeraction",-1);
				if(actionON == 4 && playerScreenResult == 0){
					int stream = intent.getIntExtra("pellarel.frame.screenview.streamidkey", -1);
					stream2SetText(stream);
				}
			}else if(CHANGED_DEVICE_ACCOUNT_INFO_DIALOG.equals(actionStr)){
				// Every report of this action closes all screens first, whether or not the dialog
				// opens.
				if(scview != null){scview.closeAllScreen();}
				int ID = intent.getIntExtra("player_id", -1);
				String deviceId = intent.getStringExtra("player_deviceid");
				String deviceName = intent.getStringExtra("player_devicename");
				int playerAction = intent.getIntExtra("player_action", -1);
				// 10022: the device rejected the stored local account or password
				if(playerAction == 10022){
					// The dialog is built here if onCreateView has not built it; if it is already
					// showing, its title, ID and device stay as they are, so a second report is
					// dropped.
					if(changedDeviceAccountDialog == null){
						changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(ctx);
					}
					if(!changedDeviceAccountDialog.isShowing()){
						changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog,deviceName,deviceId));
						changedDeviceAccountDialog.setID(ID);
						changedDeviceAccountDialog.setDeviceId(deviceId);
						changedDeviceAccountDialog.show();
					}
				}
			}
		}
	}
}
