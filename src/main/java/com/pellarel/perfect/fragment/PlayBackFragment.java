/*
 * Shows a multi-window video screen view with a time scale panel and runs it in one of two modes,
 * chosen by isNowStatusPre: preview (screenLin2 toolbar, scale panel hidden, resource type 5) or
 * playback (secondLin toolbar, scale panel shown, type 2). Taps on the toolbars and popups go
 * through onClick into scview. scview reports back through the PlaybackListener and
 * ChooseScreenChangedListener callbacks, which refresh the record, voice and connect icons and the
 * scale panel. Broadcast intents reach action(), which either updates the stream label or opens
 * the account dialog. That dialog submits new credentials on a background thread that runs its own
 * Looper.
 */
package com.pellarel.perfect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.bean.TVideoFile;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.SNPreViewActivity;
import com.pellarel.perfect.utils.ButtonUtil;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;
import com.pellarel.perfect.view.ChangedDeviceAccoutInfoDialog;
import com.pellarel.perfect.view.playMode.player.DevicePlayer;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;
import com.xc.hdscreen.view.ScalePanel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PlayBackFragment extends BaseFragment implements ScalePanel.OnValueChangeListener, View.OnClickListener,
		FrameLayoutScreenView.ChooseScreenChangedListener, View.OnTouchListener, DevicePlayer.PlaybackListener {
	private View screenLin2,muilt_winLin2,muilt_playBackLin2;
	private TextView muilt_playBack2;
	private Context ctx;
	private LinearLayout operateLin,secondLin;
	private FrameLayoutScreenView scview;
	private LinearLayout changeScrLin, muilt_scloeLin, hdbdLinearlayout,
			screenLin, muilt_voiceLin, muilt_dataLin;
	/**
	 * Stays 0 until the first global layout of muilt_winLin2. The screen-layout and stream popups
	 * are built lazily on a click and take this width when they are created.
	 */
	private int popWidth = 0;
	private ScalePanel scalePanel;
	private DAO dao;
	/**
	 * Both popups are built on first use in onClick and then reused, so each is inflated at most
	 * once per fragment instance.
	 */
	private PopupWindow changeScrPop = null, HDBDPop = null;
	private ImageView muilt_video, muilt_allclose, muilt_camera, fourScBtn,
			nieScBtn, sixteenScBtn, voiceState;
	private EqupInfo info;
	/**
	 * When non-empty, a wrong-credentials broadcast shows a toast and finishes the activity
	 * instead of opening the account dialog.
	 */
	private String recvCheck = "";
	/**
	 * Record-time lists keyed by window ID, filled by queryRecordTimeResult; a later result for
	 * the same ID replaces the earlier one.
	 */
	private Map<Integer, List<TVideoFile>> recordTimes = new HashMap<Integer, List<TVideoFile>>();
	public static final String broadcastAction = "pellarel.action.muiltplayerfragment";
	public static final String CHANGED_DEVICE_ACCOUNT_INFO_DIALOG = "changeddeviceaccountinfodialogfilter";
	private static final String TAG = "PlayBackFragment";
	/**
	 * True in preview mode, false in playback mode. It is set in onCreateView and switchBackPlay
	 * and read by the toolbar layout, rotation handling and the reconnect paths.
	 */
	private boolean isNowStatusPre = false;
	private PopupWindow ptzPop;
	/**
	 * Taken from the "isvr" argument. When true, taps on the window-toggle buttons do nothing in
	 * onClick.
	 */
	private boolean isVrBack = false;
	private Button turnUp, turnDown, turnLeft, turnRight, enlage, ensmall;
	/**
	 * Set by the clickAddResource callback. It stops the next switchShow or switchHide from
	 * closing the windows; only switchShow clears it again.
	 */
	private boolean clickAddResource = false;
	private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debugLog("PlayBackFragment##oncreateview muiltplayer");
		// ctx must be set before initWeget, because initWeget constructs the DAO with it.
		ctx = getActivity(); 
		View v = inflater.inflate(R.layout.frag_lastlist, null);
		// Views are bound before the arguments are read, because the argument branch below already
		// calls scview.switchScreen.
		initWeget(v);
		Bundle args = getArguments();
		if (args != null) {
			info = (EqupInfo) args.getSerializable("sndevice");
			recvCheck = args.getString("recvCheck");
			isVrBack = args.getBoolean("isvr");
			// VR playback forces a single window in playback mode. Otherwise the fragment starts
			// in preview, and a device whose model parses to a number below 2000 gets one window.
			// A model string that does not parse throws, is caught, and leaves the window count
			// unchanged.
			if (info!=null) {
				if (isVrBack) {
					isNowStatusPre = false;
					scview.switchScreen(1);
				}else {
					isNowStatusPre = true;
					try {
						if (Integer.parseInt(info.getEquoModle())< 2000) {
							scview.switchScreen(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The preview layout needs both a device and the non-VR branch. With no arguments, info is
		// null and the playback layout is used with type 2 and no device.
		if (info != null && isNowStatusPre) {
			secondLin.setVisibility(View.GONE);
			screenLin2.setVisibility(View.VISIBLE);
			((ImageView) changeScrLin.findViewById(R.id.muilt_win)).setImageResource(R.drawable.icon_zhuanhuan_nor);
			scalePanel.setVisibility(View.GONE);
			scview.setAddImgResourceType(5, info);
		} else {
			secondLin.setVisibility(View.VISIBLE);
			screenLin2.setVisibility(View.GONE);
			((ImageView) changeScrLin.findViewById(R.id.muilt_win)).setImageResource(R.drawable.ico_connect_single_nor_muilt);
			scalePanel.setVisibility(View.VISIBLE);
			if(isVrBack){
				((ImageView) changeScrLin.findViewById(R.id.muilt_win)).setImageResource(R.drawable.ico_connect_more_nor_muilt);
				scview.setAddImgResourceType(2, this, info);
			}else {
				scview.setAddImgResourceType(2, this);
			}
		}
		// A fresh dialog is made for each created view. action() also creates one if this field is
		// still null.
		changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
		changedDeviceAccountDialog.setCompleteOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view's tag carries the device ID as a String. A click on a view without a
				// tag is ignored and the dialog stays open.
				if(v.getTag()!=null){
					final String deviceId = (String) v.getTag();
					final String account = changedDeviceAccountDialog.getInputAccount();
					final String password = changedDeviceAccountDialog.getInputPassword();
					// Empty input shows a toast, moves focus to the empty field and returns before
					// any request, so the dialog stays open for correction.
					if(TextUtils.isEmpty(account)){
						Toast.makeText(ctx, R.string.account_is_null,Toast.LENGTH_SHORT).show();
						changedDeviceAccountDialog.requestInputAccountFocus();
						return;
					}
					if(TextUtils.isEmpty(password)){
						Toast.makeText(ctx, R.string.password_is_null,Toast.LENGTH_SHORT).show();
						changedDeviceAccountDialog.requestInputPasswordFocus();
						return;
					}
					showProgress();
					// Account and password are trimmed before they are sent and again when they
					// are stored into scview on success.
					final Map<String, String> params = new HashMap<String, String>();
					params.put("device_id", deviceId);
					params.put("local_user", account.trim());
					params.put("local_pwd",password.trim());
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The worker needs its own Looper because the callbacks below show
							// Toasts and a Handler is created on this thread; both need a prepared
							// Looper.
							Looper.prepare();
							// The ID is read here, before any later reuse of the dialog, so the
							// success callback updates the window the request was made for.
							final int changedID = changedDeviceAccountDialog.getID();
							HttpInferaceFactory.getPostResponse(PfContext.actionChangedAccountUrl, params, new HttpInferaceFactory.postCallBack() {
								
								@Override
								public void responseSuccess(String response) {
									// If the fragment has been detached, the callback returns at
									// once, so the progress indicator is not dismissed and no
									// toast appears.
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
									LogUtil.debugLog("muiltplayerfragment##response arg0 = %s", response);
									// Outcomes: an empty body gives a failure toast; JSON with
									// code 0 updates that window's credentials in scview and shows
									// success; any other code shows the server's msg text;
									// unparsable JSON gives the failure toast.
									if(TextUtils.isEmpty(response)){
										Toast.makeText(ctx,R.string.operateFaile,Toast.LENGTH_SHORT).show();
									}else {
										JSONObject json;
										try {
											json = new JSONObject(response);
											if(json!=null){
												if(json.optInt("code")==0){
													if(scview!=null)
														scview.changedAccountPassword(changedID, account.trim(), password.trim());
													Toast.makeText(ctx,R.string.action_success,Toast.LENGTH_SHORT).show();
												}else {
													String msg = json.optString("msg");
													Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(ctx,R.string.operateFaile,Toast.LENGTH_SHORT).show();
										}
									}
								}
								
								@Override
								public void responseError(int errorCode) {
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
									Toast.makeText(ctx,R.string.operateFaile,Toast.LENGTH_SHORT).show();
								}
							});
							// The loop ends once the reply's Toast has had its time on screen.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Looper.myLooper().quit();
								}
							}, 5000);
							// Blocks this thread until the delayed quit runs about five seconds
							// later, and processes any messages posted to its looper in that time.
							Looper.loop();
						}
					}).start();
					// The dialog is dismissed at once, while the request is still in flight. The
					// result is reported only through toasts. The inputs are cleared here, on the UI
					// thread; the callbacks use the account and password captured above.
					changedDeviceAccountDialog.dismiss();
					changedDeviceAccountDialog.clear();
				}
			}
		});
		return v;
	}
	/**
	 * Lets the host show or hide the time scale independently of the mode switching below.
	 */
	public void setScalePanelVis(boolean show){
		scalePanel.setVisibility(show? View.VISIBLE: View.GONE);
	}
	
	private void initWeget(View view) {
		screenLin2 = view.findViewById(R.id.screenLin2);
		muilt_winLin2 = view.findViewById(R.id.muilt_winLin2);
		muilt_playBack2 = (TextView) view.findViewById(R.id.muilt_playBack2);
		muilt_playBackLin2 = view.findViewById(R.id.muilt_playBackLin2);
		scview = (FrameLayoutScreenView) view .findViewById(R.id.back_screen_layout); 
		// Starts the screen view with every window closed before any listener is attached.
		scview.closeAllScreen();
		changeScrLin = (LinearLayout) view.findViewById(R.id.muilt_winLin);
		muilt_scloeLin = (LinearLayout) view.findViewById(R.id.muilt_scloeLin);
		muilt_allclose = (ImageView) view.findViewById(R.id.muilt_allclose);
		muilt_dataLin = (LinearLayout) view.findViewById(R.id.muilt_dataLin);
		muilt_camera = (ImageView) view.findViewById(R.id.muilt_camera);
		hdbdLinearlayout = (LinearLayout) view.findViewById(R.id.muilt_playBackLin);
		screenLin = (LinearLayout) view.findViewById(R.id.screenLin);
		scalePanel = (ScalePanel) view.findViewById(R.id.scalePanel);
		// Drags on the scale panel come back to onValueChange and onValueChangeEnd in this
		// fragment.
		scalePanel.setValueChangeListener(this);
		dao = new DAO(ctx);
		muilt_video = (ImageView) view.findViewById(R.id.muilt_video);
		muilt_voiceLin = (LinearLayout) view.findViewById(R.id.muilt_voiceLin);
		voiceState = (ImageView) view.findViewById(R.id.muilt_voice);
		// screenLin and secondLin look up the same id, so they refer to one view, and hiding
		// either hides both.
		secondLin = (LinearLayout) view.findViewById(R.id.screenLin);
		operateLin = (LinearLayout) view.findViewById(R.id.muilt_operateLin);
		
		view.findViewById(R.id.muilt_playBackLin).setOnClickListener(this);
		initToListener();
		view.findViewById(R.id.muilt_winLin2).setOnClickListener(this);
		view.findViewById(R.id.muilt_voiceLin2).setOnClickListener(this);
		view.findViewById(R.id.muilt_ptzLin).setOnClickListener(this);
		view.findViewById(R.id.muilt_scloeLin2).setOnClickListener(this);
		view.findViewById(R.id.muilt_playBackLin2).setOnClickListener(this);
		// The PTZ popup is built up front, unlike the other two, because onClick and DismissAll
		// read ptzPop.isShowing on paths where it is not created lazily.
		ptzPop = getPTZControl();
		ViewTreeObserver videoScreenOb = muilt_winLin2.getViewTreeObserver();
		videoScreenOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so popWidth is captured once and
				// later size changes, such as after rotation, do not update it.
				muilt_winLin2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				popWidth = muilt_winLin2.getWidth();
			}
		});
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(scview!=null)
				scview.setNativeHandler();//同步更新窗口handler对象
		} 
	}

	private void initToListener() {
		changeScrLin.setOnClickListener(this);
		muilt_scloeLin.setOnClickListener(this);
		muilt_allclose.setOnClickListener(this); 
		muilt_camera.setOnClickListener(this);
		muilt_video.setOnClickListener(this);
		muilt_voiceLin.setOnClickListener(this);
		muilt_dataLin.setOnClickListener(this);
		scview.setChooseScreenChangedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (scview != null){
			// The connect-all icon appears when scview can reconnect and nothing is playing; in
			// every other case the close icon is shown.
			if (scview.isCanconn() && !scview.isPlaying())
				muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
			 else
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
		}
		// Rotation is set to follow the sensor again on every resume.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public void StartPlayBack(List<ChooseItem> list) {
		// A null list is ignored; otherwise scview loads the chosen items and starts playing them.
		if (list != null)
			scview.setContentDataAndPlay(list);
	}
	
	public void switchBackPlay(boolean isPre) {
		// Every window is closed before the mode changes. Preview then sets type 5, clears the
		// playback tag and reconnects with the current window count. Playback sets type 2 with
		// this fragment as listener and moves to four windows.
		isNowStatusPre = isPre;
		scview.closeAllScreen();
		if (isPre) {
			secondLin.setVisibility(View.GONE);
			screenLin2.setVisibility(View.VISIBLE);
			((ImageView) changeScrLin.findViewById(R.id.muilt_win)).setImageResource(R.drawable.icon_zhuanhuan_nor);
			scalePanel.setVisibility(View.GONE);
			scview.setAddImgResourceType(5, info);
			scview.setBackplayTag(false); 
			scview.reConnect();
		}else {
			secondLin.setVisibility(View.VISIBLE);
			screenLin2.setVisibility(View.GONE);
			((ImageView) changeScrLin.findViewById(R.id.muilt_win)).setImageResource(R.drawable.ico_connect_single_nor_muilt);
			scalePanel.setVisibility(View.VISIBLE);
			scview.setAddImgResourceType(2, this, info);
			scview.switchScreen(4);
		}
	}
	
	//选择屏幕布局pop
	private PopupWindow getChangeScreenPop() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.changescreen_pop_layout, null);
		// The width comes from popWidth as it stands when this is first called; a popup built
		// before the first layout would have width 0.
		PopupWindow pop = new PopupWindow(view, popWidth,	ViewGroup.LayoutParams.WRAP_CONTENT);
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

	private PopupWindow getHDBDPop() {
		View v = View.inflate(ctx, R.layout.change_hd_bd_layout, null);
		PopupWindow pop = new PopupWindow(v, popWidth,	ViewGroup.LayoutParams.WRAP_CONTENT);
		v.findViewById(R.id.fluentTex).setOnClickListener(this);
		v.findViewById(R.id.bdTex).setOnClickListener(this);
		v.findViewById(R.id.hdTex).setOnClickListener(this);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	public void changeScreen() {
	}
	/**
	 * 关闭所有视频
	 */
	public void closeAllVideo(){
		System.out.println("11111111111111111scview........");
		// Closes every window, then dismisses all three popups through DismissAll.
		if (scview != null){
			System.out.println("11111111111111111scview....not...null....");
			scview.closeAllScreen();
		}
		DismissAll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The preview flag is turned off first, then an open account dialog is dismissed, and
		// clearResource runs last.
		if (scview != null)
			scview.setPreView(false);
		if (changedDeviceAccountDialog!=null && changedDeviceAccountDialog.isShowing()) {
			changedDeviceAccountDialog.dismiss();
		}
		if(scview!=null)
			scview.clearResource();
	}

	@Override
	public void queryRecordTimeResult( final List<TVideoFile> tVideoFiles,int ID) {
		if(tVideoFiles!=null){
			recordTimes.put(ID, tVideoFiles);
			if (ID == scview.getChooseID()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scalePanel.setTimeData(tVideoFiles);
						scalePanel.invalidate();
						scalePanel.setCalendar(scview.getNowPlayCalender(), true);
					}
				});
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fluentTex:
		case R.id.bdTex:
		case R.id.hdTex:
			// Stream codes: fluent is 2, bd is 1, hd is 0. The stream changes only while the
			// chosen window plays. An active recording is toggled through recordAction first; a
			// return of 0 sets the recording-on icon, any other value the off icon.
			int stream = 0;
			if (v.getId() == R.id.fluentTex)
				stream = 2; 
			else if (v.getId() == R.id.bdTex)
				stream = 1;
			else if(v.getId() == R.id.hdTex)
				stream = 0;
			if(scview!=null && scview.isChoosePlaying()){
				if(scview.isRecording()){
					int re = scview.recordAction();//停止录像
					if (re == 0) {
						muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
					} else {
						muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
					}
				}
				scview.changedStream(stream);
			}
			if (HDBDPop!=null && HDBDPop.isShowing())
				HDBDPop.dismiss();
			break;
		// These three buttons exist only inside changeScrPop, so the popup is non-null whenever
		// they are clicked.
		case R.id.forscreen:
			if (scview != null)
				scview.switchScreen(4);
			if (changeScrPop.isShowing())
				changeScrPop.dismiss();
			break;
		case R.id.ninescreen:
			if (scview != null)
				scview.switchScreen(9);
			if (changeScrPop.isShowing())
				changeScrPop.dismiss();
			break;
		case R.id.sixteenscreen:
			if (scview != null)
				scview.switchScreen(16);
			if (changeScrPop.isShowing())
				changeScrPop.dismiss();
			break;
		case R.id.muilt_winLin:
		case R.id.muilt_winLin2:
			if(!isVrBack){ 
				// In preview with a device, a model below 2000 leaves without showing the layout
				// popup. A model that does not parse falls through and toggles the popup.
				if (info != null && isNowStatusPre) {
					try {
						if (Integer.parseInt(info.getEquoModle()) < 2000) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (changeScrPop == null)
						changeScrPop = getChangeScreenPop();
					if (changeScrPop.isShowing())
						changeScrPop.dismiss();
					else
						changeScrPop.showAsDropDown(muilt_winLin2, 0, 0,Gravity.CENTER_HORIZONTAL);
				}else {
					// In playback the tap toggles between one and four windows. From four, it goes
					// to one window and sets the more icon; from one, it sets the single icon and
					// goes back to four.
					if (scview.getScreenSize() != 1) {
						scview.switchScreen(1);
						((ImageView) changeScrLin.findViewById(R.id.muilt_win)).setImageResource(R.drawable.ico_connect_more_nor_muilt);
					}else {
						((ImageView) changeScrLin.findViewById(R.id.muilt_win)).setImageResource(R.drawable.ico_connect_single_nor_muilt);
						scview.switchScreen(4);
					}
				}
			}
			break;
		case R.id.muilt_scloeLin:
		case R.id.muilt_scloeLin2://关闭单窗口
			LogUtil.debugLog("PlayBackFragmentclose sing start");
			if (scview != null){
				LogUtil.debugLog("PlayBackFragmentclose sing run");
				// After closing the chosen window, the record icon is reset and the connect icon
				// follows whether other windows still play. chooseScreenChanged(-1) then refreshes
				// the voice icon and the scale panel for the new selection.
				scview.closeChooseScreen();
				muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
				if (scview.isPlaying())
					muilt_allclose.setImageResource(R.drawable.smore_close_btn);
				else 
					muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
			}
			if (HDBDPop!=null && HDBDPop.isShowing())
				HDBDPop.dismiss();
			if (changeScrPop!=null && changeScrPop.isShowing())
				changeScrPop.dismiss();
			chooseScreenChanged(-1);
			// The label changes only if 2 matches one of the PfContext stream constants tested in
			// stream2SetText.
			stream2SetText(2);
			break;
		case R.id.muilt_video:
			// Fast repeat taps are filtered per view id. The unbraced if wraps the whole nested
			// block, so a filtered tap does nothing.
			if (!ButtonUtil.isFastDoubleClick(R.id.muilt_video))
				if(scview!=null && scview.isChoosePlaying()){
					int re = scview.recordAction();
					if (re == 0) {
						muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
					} else {
						muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
					}
				}
			break;
		case R.id.muilt_camera:
			if (!ButtonUtil.isFastDoubleClick(R.id.muilt_camera)) {
				if(scview!=null && scview.isChoosePlaying()){
					// The camera icon is set to the on image before takePhoto and back to the
					// normal image right after it.
					muilt_camera.setImageResource(R.drawable.ico_connect_camera_on);
					scview.takePhoto();
					muilt_camera.setImageResource(R.drawable.ico_connect_camera_nor_muilt);
				}
			}
			break;
		case R.id.muilt_allclose:
			if (!ButtonUtil.isFastDoubleClick(R.id.muilt_allclose)) {
				if (scview != null) {
					// Acts as a toggle. Playing windows are all closed; otherwise, in playback
					// mode the playback tag is set before reconnecting. Either way, every popup is
					// dismissed and the record icon is reset.
					if (scview.isPlaying()) {
						LogUtil.debugLog("PlayBackFragment##onclick all close is playing close item");
						scview.closeAllScreen();
						muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
					} else {
						LogUtil.debugLog("PlayBackFragment##onclick all close reconnect");
						if (!isNowStatusPre) scview.setBackplayTag(true);
						scview.reConnect();
						muilt_allclose.setImageResource(R.drawable.smore_close_btn);
					}
				}
				if (HDBDPop!=null && HDBDPop.isShowing())
					HDBDPop.dismiss();
				if (changeScrPop!=null && changeScrPop.isShowing())
					changeScrPop.dismiss();
				if (ptzPop!=null && ptzPop.isShowing())
					ptzPop.dismiss();
				muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
				chooseScreenChanged(-1);
			}
			break;
		case R.id.muilt_voiceLin2:
		case R.id.muilt_voiceLin:
			LogUtil.debugLog("backfgclick##voice click");
			if (scview!=null && scview.isChoosePlaying()) {
				int r = scview.voiceAction();
				if (r == 0) {
					voiceState.setImageResource(R.drawable.icon_shengyin_on);
				}else {
					voiceState.setImageResource(R.drawable.icon_shengyin_guanbi);
				}
			}
			break;
		case R.id.muilt_ptzLin:
			// PTZ needs a single-window layout with the chosen window playing. The popup is
			// anchored to the host activity's title view; under any other host it is not shown.
			if(scview!=null && scview.isSingScreen() && scview.isChoosePlaying()){
				LogUtil.debugLog("PlayBackFragment##onClick ptzlin start");
				if (ptzPop.isShowing()) {
					LogUtil.debugLog("PlayBackFragment##onClick ptzlin dismiss");
					ptzPop.dismiss();
				}else {
					LogUtil.debugLog("PlayBackFragment##onClick ptzlin show");
					if(getActivity() instanceof MainActivity)
						ptzPop.showAsDropDown(((MainActivity)getActivity()).getTitleView(), 0, 0);
					else if(getActivity() instanceof SNPreViewActivity)
						ptzPop.showAsDropDown(((SNPreViewActivity)getActivity()).getTitleView(), 0, 0);
						
				}
			}
			break;
		case R.id.muilt_playBackLin2:
			// No break here: this case logs and falls through into muilt_playBackLin.
			LogUtil.debugLog("backfgclick##hdbd show");
		case R.id.muilt_playBackLin:
			// The stream popup opens only for a playing chosen window that is not an NVR;
			// otherwise an open one is closed.
			if (scview != null && scview.isChoosePlaying() && !scview.isNvr()) {
				if (HDBDPop == null)
					HDBDPop = getHDBDPop();
				if (HDBDPop.isShowing())
					HDBDPop.dismiss();
				else { 
					LogUtil.debugLog("backfgclick##hdbd show");
					HDBDPop.showAsDropDown(muilt_playBack2, 0, 0,Gravity.CENTER_HORIZONTAL);
				}
			}else {
				if(HDBDPop!=null && HDBDPop.isShowing()) 
					HDBDPop.dismiss(); 
			}
			break;
		case R.id.muilt_dataLin:
			// The picker opens only while something plays, and its initial date is today rather
			// than the playback date.
			if (scview.isPlaying()) {
				Calendar calendar = Calendar.getInstance();
				MyDatePickerDialog dataDialog = new MyDatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dataDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait restores the toolbar of the current mode, the host title and the operation bar,
		// and sets scview's height back to 0. Landscape hides all of these and lets scview fill
		// the parent.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //switch to portrait
			if(isNowStatusPre){
				screenLin2.setVisibility(View.VISIBLE);
				scalePanel.setVisibility(View.GONE);
				screenLin.setVisibility(View.GONE);
			}else {
				secondLin.setVisibility(View.VISIBLE);
				screenLin2.setVisibility(View.GONE);
				scalePanel.setVisibility(View.VISIBLE);
			}
			if(getActivity() instanceof MainActivity)
				((MainActivity)getActivity()).isShowTitleView(true);
			operateLin.setVisibility(View.VISIBLE);
			if(scview!=null){
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
				lp.height = 0;
				scview.setLayoutParams(lp);
			}
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// switch to landscape
			scalePanel.setVisibility(View.GONE);//隐藏scalepanel
			screenLin.setVisibility(View.GONE);
			screenLin2.setVisibility(View.GONE);
			if(getActivity() instanceof MainActivity)
				((MainActivity)getActivity()).isShowTitleView(false);
			operateLin.setVisibility(View.GONE);
			screenLin.setVisibility(View.GONE);
			if(scview!=null){
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				scview.setLayoutParams(lp);
			}
		}
		// scview is told about every orientation change, whichever branch ran.
		if (scview != null)
			scview.hvChanged();
	}

	@Override
	public void reConnectStatus(boolean isCanReConnect) {
		// Connect-all is shown only when nothing plays and reconnecting is possible. For example,
		// isCanReConnect false with nothing playing gives the close icon, and anything playing
		// also gives the close icon.
		if (scview!=null && !scview.isPlaying()){
			if (!isCanReConnect)
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
			else{
				LogUtil.debugLog("testallconn1111111111111");
				muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
			}
		}else
			muilt_allclose.setImageResource(R.drawable.smore_close_btn);
	}

	@Override
	public void playFaild() {
		// Recomputes the connect icon after a failure, because other windows may still be playing.
		if (scview != null){
			if (scview.isPlaying()){
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
			}else {
				LogUtil.debugLog("testallconn22222222222222");
				muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
			}
		}
	}

	@Override
	public void screenNumberChanged(int number) {
		LogUtil.debugLog("PlayBackFragment##screenNumberChanged run number = %d", number);
		// PTZ control needs a single window, so moving to more than one window closes the open PTZ
		// popup.
		if (number>1 && ptzPop!=null && ptzPop.isShowing()) {
			ptzPop.dismiss();
		}
	}

	@Override
	public void nowPlayTime(int ID , Calendar time) {
		if(scalePanel!=null)
			if(scview!=null){
				// Play-time ticks from windows other than the chosen one are ignored, so the scale
				// follows only the selected window.
				if (scview.getChooseID()==ID) {
					scalePanel.setCalendar(time,false);
				}
			}
	}

	@Override
	public void chooseScreenChanged(int stream) {
		// The stream argument is only logged; the icons and scale come from scview's state for the
		// chosen window.
		LogUtil.debugLog("PlayBackFragment##chooseScreenChanged run stream = "+stream);
		if (scview != null) {
			if(scview.isRecording()){
				muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
			}else {
				muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
			}
			if(scview.isOpeningVoice()){
				voiceState.setImageResource(R.drawable.icon_shengyin_on);
			}else {
				voiceState.setImageResource(R.drawable.icon_shengyin_guanbi);
			}
			Calendar c = scview.getBackPlayNowTime();
			// With a known playback time, the panel jumps to it. Without one, it shows the current
			// time when there are no records, or scview's now-play calendar when records exist.
			if (c!=null) {
				scalePanel.setCalendar(c,false);
				List<TVideoFile> list = scview.getChooseBackplayRecordTime();
				if (list==null) {
					scalePanel.setTimeData(null);
					scalePanel.invalidate();
				}else {
					scalePanel.setTimeData(list);
					scalePanel.invalidate();
				}
			}else {
				List<TVideoFile> list = scview.getChooseBackplayRecordTime();
				if (list==null) {
					scalePanel.setTimeData(null);
					scalePanel.invalidate();
					scalePanel.setCalendar(Calendar.getInstance(),false);
				}else {
					scalePanel.setTimeData(list);
					scalePanel.invalidate();
					scalePanel.setCalendar(scview.getNowPlayCalender(),false);
				}
			}
		}
		if (HDBDPop!=null && HDBDPop.isShowing())
			HDBDPop.dismiss();
		if (changeScrPop!=null && changeScrPop.isShowing())
			changeScrPop.dismiss();
	}

	/**
	 * 关闭所有弹窗
	 */
	private void DismissAll() {
		// Dismisses each popup that exists and is showing; popups not yet built are skipped.
		if (HDBDPop!=null && HDBDPop.isShowing())
			HDBDPop.dismiss();
		if (changeScrPop!=null && changeScrPop.isShowing())
			changeScrPop.dismiss();
		if (ptzPop!=null && ptzPop.isShowing())
			ptzPop.dismiss();
	}

	@SuppressLint("InlinedApi")
	private PopupWindow getPTZControl() {
		View v = LayoutInflater.from(ctx).inflate(R.layout.newmuilt_ptz_pop, null);
		final PopupWindow pop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		enlage = (Button) v.findViewById(R.id.enlarge);
		ensmall = (Button) v.findViewById(R.id.norrow);
		turnUp = (Button) v.findViewById(R.id.turnTop);
		turnDown = (Button) v.findViewById(R.id.trunDowm);
		turnLeft = (Button) v.findViewById(R.id.trunLeft);
		turnRight = (Button) v.findViewById(R.id.trunRight);
		// All six buttons share onTouch, which finds the button's index in this same order.
		for (Button b : new Button[] { enlage, ensmall, turnUp, turnDown, turnLeft, turnRight })
			b.setOnTouchListener(this);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}
 
	@Override
	public void switchShow() {
		super.switchShow();
		LogUtil.debugLog("muiltplayerfragment##switchshow start");
		// Showing clears the scale to the current time with no records. Unless an add-resource
		// click came just before, every window is closed, preview is enabled and, in playback
		// mode, the playback tag is set.
		if (scalePanel!=null){
			scalePanel.setTimeData(null);
			scalePanel.invalidate();
			scalePanel.setCalendar(Calendar.getInstance(),false);
		}
		if(scview!=null && !clickAddResource){
			scview.closeAllScreen();
			scview.setShowNoSupportToast(false);
			scview.setPreView(true);
			if (!isNowStatusPre) {
				scview.setBackplayTag(true);
			}
		}
		// Cleared here, so one add-resource click spares exactly the next show. switchHide leaves
		// it set.
		if(clickAddResource)
			clickAddResource = false;
	}

	@Override
	public void switchHide() {
		super.switchHide();
		LogUtil.debugLog("muiltplayerfragment##switchHide start");
		// Hiding closes every window and turns preview off unless an add-resource click is
		// pending, then resets the scale and record icon.
		if(scview!=null && !clickAddResource){
			scview.closeAllScreen();
			scview.setShowNoSupportToast(false);
			scview.setPreView(false);
		}
		if (scalePanel!=null){
			scalePanel.setTimeData(null);
			scalePanel.invalidate();
			scalePanel.setCalendar(Calendar.getInstance(),false);
		}
		muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
	}

	@Override
	public void clickAddResource() {
		clickAddResource = true;
	}

	@Override
	public void onValueChange(final float value) {
	}

	@Override
	public void onValueChangeEnd(Calendar mCalendar) {
		// Seeks scview to the time the user released the scale at.
		scview.skipTime(mCalendar);
	}

	@Override
	public void action(Intent intent) {
		if (intent!=null) {
			String actionStr = intent.getAction();
			// The stream label changes only for player action 4 with result 0. A missing stream
			// extra gives -1, which falls to the default branch and leaves the label unchanged.
			if(broadcastAction.equals(actionStr)){
				LogUtil.debugLog("PlayBackFragment##onReceive intent = "+ intent.toString());
				intent.getIntExtra(
						"pellarel.screenview.playerStatusBroadcastReceiverIntentAction", -1);
				intent.getIntExtra(
						"pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", -1);
				int result = intent.getIntExtra(
						"pellarel.screenview.playerStatusBroadcastReceiverIntentResult", -1);
				int deviceplayeraction = intent.getIntExtra("deviceplayeraction", -1);
				// 4: stream change finished
				if (deviceplayeraction == 4) {
					if (result == 0) {
						int stream = intent.getIntExtra(
								"pellarel.frame.screenview.streamidkey",
								-1);
						stream2SetText(stream);
					}
				}
			} else if (CHANGED_DEVICE_ACCOUNT_INFO_DIALOG.equals(actionStr)) {
				LogUtil.debugLog("changed password dialog backfg");
				// Every account-dialog broadcast closes all windows, even when its action is not
				// the credentials error handled below.
				if (scview != null)
					scview.closeAllScreen();
				int ID = intent.getIntExtra("player_id", -1);
				String deviceId = intent.getStringExtra("player_deviceid");
				String deviceName = intent.getStringExtra("player_devicename");
				int action = intent.getIntExtra("player_action", -1);
				// 10022: wrong device account or password
				if (action == 10022) {
					// A non-empty recvCheck ends the screen with a toast instead of offering the
					// dialog.
					if(!TextUtils.isEmpty(recvCheck)){
						LogUtil.debugLog("changed password dialog backfg recvcheck = %s", recvCheck);
						ToastUtils.showToast(ctx, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT);
						getActivity().finish();
					}else {
						if (changedDeviceAccountDialog == null)
							changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(ctx);
						// The dialog is not reconfigured while it is showing, so a second failure
						// keeps the first window's ID and device until it is closed.
						if (!changedDeviceAccountDialog.isShowing()) {
							changedDeviceAccountDialog.setTitle(getString(
									R.string.changed_account_dialog, deviceName,deviceId));
							// The submit handler later reads this ID through getID and applies the
							// new credentials to that window.
							changedDeviceAccountDialog.setID(ID);
							changedDeviceAccountDialog.setDeviceId(deviceId);
							changedDeviceAccountDialog.show();
						}
					}
				}
			}
		}
	} 
	
	private void stream2SetText(int stream){
		// Nothing happens if the label view is missing. Stream values other than the three
		// constants leave the text unchanged.
		if (muilt_playBack2!=null)
			switch (stream) {
			case PfContext.MAINSTREAM:
				muilt_playBack2.setText(R.string.pre_hd);
				break;
			case PfContext.SUBSTREAM:
				muilt_playBack2.setText(R.string.pre_bd);
				break;
			case PfContext.THRSTREAM:
				muilt_playBack2.setText(R.string.pre_fluent);
				break;
			default:
				break;
			}
	}
	
	class MyDatePickerDialog extends DatePickerDialog{
		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps the soft keyboard hidden when the picker opens.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		@Override
		protected void onStop() {
		}
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			LogUtil.debugLog("MyDatePickerDialog##year = %d,month = %d,day = %d", year,month,dayOfMonth);
			// cn keeps the current time of day on the picked date, so equals almost always differs
			// from the player calendar and the branch runs.
			Calendar cn = Calendar.getInstance();
			cn.set(year,month, dayOfMonth);
			Calendar c = scview.getPlayerCalendar();
			// Only the date fields of the player calendar are replaced, keeping its time of day.
			// For example, 14:30 on the 3rd, with the 5th picked, becomes 14:30 on the 5th. A null
			// calendar does nothing.
			if(c != null && !cn.equals(c)){
				c.set(year,month, dayOfMonth);
				scalePanel.setCalendar(c,false);
				scview.backplayTimeChanged(c);
			}
		}
	};
	
	public List<ChooseItem> currentPlayDevice() {
		return null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// PTZ buttons: direction 0 zoom in .. 5 right, 0 on press and 1 on release, as in MuiltPlayerFragment
		int type = java.util.Arrays.asList(enlage, ensmall, turnUp, turnDown, turnLeft, turnRight).indexOf(v);
		// Only DOWN and UP reach scview; moves and other actions are ignored for PTZ.
		if (type >= 0 && scview != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP))
			scview.scale(type, event.getAction() == MotionEvent.ACTION_DOWN ? 0 : 1);
		// Returning false lets each button's normal touch handling, such as its pressed state,
		// still run.
		return false;
	}
}
