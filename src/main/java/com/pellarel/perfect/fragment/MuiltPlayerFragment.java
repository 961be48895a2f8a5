/*
 * Hosts a multi-window video preview built on FrameLayoutScreenView and routes the control bar's
 * taps, the PTZ pop-up's presses and incoming intents to that view. onCreateView inflates the
 * layout, wires listeners through initWeget and initToListener, and reads the optional device
 * argument to choose the screen layout and add-image type. onClick dispatches by view id to
 * split-screen, record, snapshot, voice, close/reconnect, stream and PTZ actions, while the screen
 * view's callbacks keep the icons in step with the selected screen. The clickAddResource flag, set
 * by clickAddResource() and cleared by startVideo or switchShow, stops switchShow and switchHide
 * from closing every screen while resources are being added. action() handles stream-status
 * intents and credential-rejection intents, the latter opening a dialog whose confirm button posts
 * new credentials on a worker thread.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.SNPreViewActivity;
import com.pellarel.perfect.utils.ButtonUtil;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;
import com.pellarel.perfect.view.ChangedDeviceAccoutInfoDialog;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MuiltPlayerFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, FrameLayoutScreenView.ChooseScreenChangedListener {
	
	private static final String TAG = "MuiltPlayerFragment";
	/**
	 * Prefix of an intent action; action() matches it with recvCheck appended, so a non-empty
	 * recvCheck makes this fragment react only to actions carrying that suffix.
	 */
	public static final String CHANGED_DEVICE_ACCOUNT_INFO_DIALOG = "changeddeviceaccountinfodialogfilter";
	
	/**
	 * Intent action that action() treats as a player status update, from which only the stream
	 * label is refreshed.
	 */
	public static final String broadcastAction = "pellarel.action.muiltplayerfragment";
	private FrameLayoutScreenView scview;
	private DAO dao;
	private LinearLayout secondLin, screenLin;
	private ImageView muilt_video,  voiceState;
	private LinearLayout hdbdLinearlayout, muilt_scloeLin, muilt_voiceLin, changeScrLin, operateLin;
	private TextView muilt_playBack;
	private ImageView muilt_allclose, muilt_camera;
	private PopupWindow ptzPop;
	private Button enlage, ensmall, turnUp, turnDown, turnLeft, turnRight;
	private Context ctx;
	/**
	 * Width of changeScrLin, measured once after the first layout pass; both the split-screen and
	 * stream pop-ups are created with it, and it stays 0 until that pass runs.
	 */
	private int popWidth = 0;
	/**
	 * Both pop-ups are built lazily on the first tap that needs them and reused afterwards; null
	 * means never opened.
	 */
	private PopupWindow changeScrPop = null, HDBDPop = null;
	private ImageView fourScBtn, nieScBtn, sixteenScBtn;
	private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
	/**
	 * Taken from the arguments; when non-empty, a 10022 result in action() finishes the host
	 * activity instead of opening the credentials dialog.
	 */
	private String recvCheck = "";
	/**
	 * Device passed under "sndevice"; null means no single device was given, which selects
	 * add-image type 1 instead of 5.
	 */
	private EqupInfo info;
	/**
	 * True between clickAddResource() and the next startVideo or switchShow; while set, switchShow
	 * and switchHide leave the running screens alone.
	 */
	private boolean clickAddResource = false;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.debugLog("MuiltPlayerFragment##oncreateview muiltplayer");
		// ctx must be assigned before initWeget, because the DAO and the PTZ pop-up built there
		// use it.
		ctx = getActivity();
		View v = inflater.inflate(R.layout.muiltplayer_fragment_layout, null);
		initWeget(v);
		Bundle args = getArguments();
		// Arguments are optional; without them info stays null and recvCheck keeps its empty
		// default.
		if (args != null) {
			info = (EqupInfo) args.getSerializable("sndevice");
			recvCheck = args.getString("recvCheck");
			if (info != null) {
				try {
					// A model number below 2000 forces a single screen; a null or non-numeric
					// model throws inside the try, is only logged, and keeps the default layout.
					if (Integer.parseInt(info.getEquoModle()) < 2000) {
						scview.switchScreen(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (info == null) {
			scview.setAddImgResourceType(1);
		} else {
			scview.setAddImgResourceType(5, info);
		}
		changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(ctx);
		// The confirm listener validates the inputs, shows progress, and sends the change request
		// off the UI thread so the network call cannot block it.
		changedDeviceAccountDialog.setCompleteOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens unless the clicked view has a tag, which is cast to the device
				// id String and sent as device_id.
				if (v.getTag() != null) {
					final String deviceId = (String) v.getTag();
					final String account = changedDeviceAccountDialog.getInputAccount();
					final String password = changedDeviceAccountDialog.getInputPassword();
					// Empty account or password stops here with a toast and focus on the empty
					// field; the dialog stays open so the user can correct it.
					if (TextUtils.isEmpty(account)) {
						Toast.makeText(ctx, R.string.account_is_null, Toast.LENGTH_SHORT).show();
						changedDeviceAccountDialog.requestInputAccountFocus();
						return;
					}
					if (TextUtils.isEmpty(password)) {
						Toast.makeText(ctx, R.string.password_is_null, Toast.LENGTH_SHORT).show();
						changedDeviceAccountDialog.requestInputPasswordFocus();
						return;
					}
					// Progress shown here is dismissed by DismissPro in both the success and the
					// error callback.
					showProgress();
					final Map<String, String> params = new HashMap<String, String>();
					params.put("device_id", deviceId);
					// Account and password are trimmed both in the request and when applied to the
					// screen on success, so the two always match.
					params.put("local_user", account.trim());
					params.put("local_pwd", password.trim());
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The worker thread prepares a Looper before the HTTP call and blocks
							// in loop() afterwards, so callbacks posted to this thread's Looper
							// can run and the Toasts shown directly from the callbacks have a
							// Looper on the thread that shows them, until the loop is quit below.
							Looper.prepare();
							// Read the dialog's ID before the request so the success callback
							// updates the screen that was the target when the user confirmed.
							final int changedID = changedDeviceAccountDialog.getID();
							// The callbacks show Toasts directly with ctx; they rely on the Looper
							// prepared at the start of run().
							HttpInferaceFactory.getPostResponse(PfContext.actionChangedAccountUrl, params, new HttpInferaceFactory.postCallBack() {
								
								@Override
								public void responseSuccess(String response) {
									// DismissPro() touches views, so it is posted to the UI
									// thread; getActivity() returns null once the fragment is
									// detached, and a late response is then dropped.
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
									// An empty body is reported as a failure rather than parsed,
									// since JSONObject would throw on it.
									if (TextUtils.isEmpty(response)) {
										Toast.makeText(ctx, R.string.operateFaile, Toast.LENGTH_SHORT).show();
									}else {
										try {
											JSONObject json = new JSONObject(response);
											if (json != null) {
												if (json.optInt("code") == 0) {
													if (scview != null) {
														// Only a response code of 0 applies the new
														// credentials to the screen.
														scview.changedAccountPassword(changedID, account.trim(), password.trim());
													}
													Toast.makeText(ctx, R.string.action_success, Toast.LENGTH_SHORT).show();
												}else {
													// On a non-zero code the server's msg text is shown
													// as-is.
													String msg = json.optString("msg");
													Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(ctx, R.string.operateFaile, Toast.LENGTH_SHORT).show();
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
									Toast.makeText(ctx, R.string.operateFaile, Toast.LENGTH_SHORT).show();
								}
							});
							// The loop ends once the reply's Toast has had its time on screen.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// The Handler was created after Looper.prepare(), so it is
									// bound to this worker's Looper and quit() ends the loop()
									// call below, letting the thread finish.
									Looper.myLooper().quit();
								}
							}, 5000);
							Looper.loop();
						}
					}).start();
					// Runs on the UI thread as soon as the worker starts; the dialog closes
					// without waiting for the server's answer, and its inputs are cleared here, on
					// the UI thread; the request uses the values read above.
					changedDeviceAccountDialog.dismiss();
					changedDeviceAccountDialog.clear();
				}
			}
		});
		return v;
	}

	/**
	 * Looks up the control views, wires click listeners, creates the DAO and the PTZ pop-up, and
	 * schedules a one-shot measurement of changeScrLin for popWidth.
	 */
	private void initWeget(View view) {
		scview = (FrameLayoutScreenView) view.findViewById(R.id.screen_frame);
		// All screens are closed on the freshly inflated view before any argument handling in
		// onCreateView starts playback.
		scview.closeAllScreen();
		changeScrLin = (LinearLayout) view.findViewById(R.id.muilt_winLin);
		muilt_scloeLin = (LinearLayout) view.findViewById(R.id.muilt_scloeLin);
		muilt_allclose = (ImageView) view.findViewById(R.id.muilt_allclose);
		muilt_camera = (ImageView) view.findViewById(R.id.muilt_camera);
		hdbdLinearlayout = (LinearLayout)view.findViewById(R.id.muilt_playBackLin);
		muilt_playBack = (TextView) view.findViewById(R.id.muilt_playBack);
		screenLin = (LinearLayout) view.findViewById(R.id.screenLin);
		dao = new DAO(ctx);
		muilt_video = (ImageView) view.findViewById(R.id.muilt_video);
		muilt_voiceLin = (LinearLayout) view.findViewById(R.id.muilt_voiceLin);
		voiceState = (ImageView) view.findViewById(R.id.muilt_voice);
		secondLin = (LinearLayout) view.findViewById(R.id.secondLin);
		operateLin = (LinearLayout) view.findViewById(R.id.muilt_operateLin);
		// These two containers get their listeners here; the remaining controls are wired in
		// initToListener.
		view.findViewById(R.id.muilt_playBackLin).setOnClickListener(this);
		view.findViewById(R.id.muilt_ptzLin).setOnClickListener(this);
		initToListener();
		// Built eagerly, unlike the other pop-ups, because the muilt_ptzLin branch of onClick
		// calls ptzPop.isShowing() without a null check.
		ptzPop = getPTZControl();
		ViewTreeObserver videoScreenOb = changeScrLin.getViewTreeObserver();
		videoScreenOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener on the first call means popWidth is measured once; later
				// resizes such as a rotation do not update it.
				changeScrLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				popWidth = changeScrLin.getWidth();
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again, scview.setNativeHandler() is called.
		if (!hidden) {
			if (scview != null) {
				scview.setNativeHandler();
			}
		}
	}

	/**
	 * The fragment serves as click listener for six controls and as the screen view's
	 * ChooseScreenChangedListener, so all callbacks arrive in this class.
	 */
	private void initToListener() {
		changeScrLin.setOnClickListener(this);
		muilt_scloeLin.setOnClickListener(this);
		muilt_allclose.setOnClickListener(this);
		muilt_camera.setOnClickListener(this);
		muilt_video.setOnClickListener(this);
		muilt_voiceLin.setOnClickListener(this);
		scview.setChooseScreenChangedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (scview != null) {
			// The connect-all icon appears only when reconnecting is possible and nothing is
			// playing; every other state shows the close icon.
			if (scview.isCanconn()) {
				if (!scview.isPlaying()) {
					muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
				}else {
					muilt_allclose.setImageResource(R.drawable.smore_close_btn);
				}
			}else {
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
			}
		}
		// Each resume puts the activity back on sensor-driven orientation, which leads to
		// onConfigurationChanged on rotation.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * 提供给activity，用以开始视频播放
	 */
	public void startVideo(List<ChooseItem> list) {
		// A null list is ignored and leaves clickAddResource set; a non-null list plays and clears
		// the flag so the next switchShow and switchHide behave normally again.
		if (list != null) {
			scview.setContentDataAndPlay(list);
			clickAddResource = false;
		}
	}
	
	private PopupWindow getChangeScreenPop() {
		// Each call rebuilds the pop-up and overwrites the three button fields; onClick creates it
		// only when changeScrPop is null.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.changescreen_pop_layout, null);
		PopupWindow pop = new PopupWindow(view, popWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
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

	/**
	 * 得到切换高标清流布局
	 */
	private PopupWindow getHDBDPop() {
		// Its three options share a single branch in onClick that converts the tapped id into a
		// stream number.
		View v = View.inflate(ctx, R.layout.change_hd_bd_layout, null);
		PopupWindow pop = new PopupWindow(v, popWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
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
	 * Closes every screen and dismisses the open pop-ups through DismissAll.
	 */
	public void closeAllVideo() {
		System.out.println("11111111111111111scview........");
		if (scview != null) {
			System.out.println("11111111111111111scview....not...null....");
			scview.closeAllScreen();
		}
		DismissAll();
	}

	public void clearPlayerCreash() {
		if (scview != null) {
			scview.clearConfig();
		}
	}

	@Override
	public void onDestroy() {
		// Preview is switched off and the dialog dismissed before scview.clearResource() runs.
		super.onDestroy();
		if (scview != null) {
			scview.setPreView(false);
		}
		if (changedDeviceAccountDialog != null && changedDeviceAccountDialog.isShowing()) {
			changedDeviceAccountDialog.dismiss();
		}
		if (scview != null) {
			scview.clearResource();
		}
	}
	
	/**
	 * OnClickListener
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// One listener for every control; branches that end with return skip the shared tail of
		// the switch.
		switch (v.getId()) {
		/*
		 * 切割屏幕监听器
		 */
		// 四切割
		case R.id.forscreen:
			// The forscreen, ninescreen and sixteenscreen ids exist only in the split-screen
			// pop-up's layout, so changeScrPop has been created whenever these branches run.
			if (scview != null) {
				scview.switchScreen(4);
			}
			if (changeScrPop.isShowing()) {
				changeScrPop.dismiss();
			}
			break;
		// 九切割
		case R.id.ninescreen:
			if (scview != null) {
				scview.switchScreen(9);
			}
			if (changeScrPop.isShowing()) {
				changeScrPop.dismiss();
			}
			break;
		// 16切割
		case R.id.sixteenscreen:
			if (scview != null) {
				scview.switchScreen(16);
			}
			if (changeScrPop.isShowing()) {
				changeScrPop.dismiss();
			}
			break;
		case R.id.muilt_winLin:
			// The same model rule as onCreateView: below 2000 the split-screen pop-up never opens;
			// a model that fails to parse falls through and opens it.
			if (info != null) {
				try {
					if (Integer.parseInt(info.getEquoModle()) < 2000) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (changeScrPop == null) {
				changeScrPop = getChangeScreenPop();
			}
			// A second tap on the same control closes the open pop-up instead of reopening it.
			if (changeScrPop.isShowing()) {
				changeScrPop.dismiss();
				return;
			}
			// The four-argument showAsDropDown takes a gravity; 1 equals
			// Gravity.CENTER_HORIZONTAL, and this overload is why the method carries the NewApi
			// suppression.
			changeScrPop.showAsDropDown(changeScrLin, 0, 0, 1);
			break;
		case R.id.muilt_scloeLin:
			LogUtil.debugLog("MuiltPlayerFragmentclose sing start");
			if (scview != null) {
				LogUtil.debugLog("MuiltPlayerFragmentclose sing run");
				// After closing the selected screen, the record icon is reset and the all-close
				// icon shows close only if another screen still plays.
				scview.closeChooseScreen();
				muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
				if (scview.isPlaying()) {
					muilt_allclose.setImageResource(R.drawable.smore_close_btn);
				}else {
					muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
				}
			}
			if (HDBDPop != null && HDBDPop.isShowing()) {
				HDBDPop.dismiss();
			}
			if (changeScrPop != null && changeScrPop.isShowing()) {
				changeScrPop.dismiss();
			}
			break;
		case R.id.muilt_video:
			// ButtonUtil.isFastDoubleClick is keyed by the view id, so each button has its own
			// double-tap guard.
			if (ButtonUtil.isFastDoubleClick(R.id.muilt_video)){
				return;
			}
			if (scview != null) {
				if (scview.isChoosePlaying()) {
					// recordAction returns 0 when the icon should show recording, as in the stream
					// branch below; any other value shows it off.
					int re = scview.recordAction();
					if (re == 0) {
						muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
					}else {
						muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
					}
				}
			}
			break;
		case R.id.muilt_camera:
			if (ButtonUtil.isFastDoubleClick(R.id.muilt_camera)){
				return;
			}
			if (scview != null) {
				if (scview.isChoosePlaying()) {
					// takePhoto is called between the two icon changes on the UI thread, so the
					// pressed icon shows only while that call runs.
					muilt_camera.setImageResource(R.drawable.ico_connect_camera_on);
					scview.takePhoto();
					muilt_camera.setImageResource(R.drawable.ico_connect_camera_nor_muilt);
				}
			}
			break;
		case R.id.muilt_allclose:
			if (ButtonUtil.isFastDoubleClick(R.id.muilt_allclose)){
				return;
			}
			if (scview != null) {
				// One button toggles: if anything plays, all screens are closed; otherwise
				// reConnect is tried and the icon flips to close.
				if (scview.isPlaying()) {
					LogUtil.debugLog("MuiltPlayerFragment##onclick all close is playing close item");
					scview.closeAllScreen();
					muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
				}else {
					LogUtil.debugLog("MuiltPlayerFragment##onclick all close reconnect");
					scview.reConnect();
					muilt_allclose.setImageResource(R.drawable.smore_close_btn);
				}
			}
			if (HDBDPop != null && HDBDPop.isShowing()) {
				HDBDPop.dismiss();
			}
			if (changeScrPop != null && changeScrPop.isShowing()) {
				changeScrPop.dismiss();
			}
			if (null != ptzPop && ptzPop.isShowing()) {
				ptzPop.dismiss();
			}
			// Recording ends with the close or reconnect, so the record icon is reset whichever
			// path ran.
			muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
			break;
		case R.id.muilt_ptzLin:
			if (scview != null) {
				// PTZ is offered only with a single screen whose stream is playing;
				// screenNumberChanged closes the pop-up when more screens appear.
				if (scview.isSingScreen() && scview.isChoosePlaying()) {
					LogUtil.debugLog("MuiltPlayerFragment##onClick ptzlin start");
					if (ptzPop.isShowing()) {
						LogUtil.debugLog("MuiltPlayerFragment##onClick ptzlin dismiss");
						ptzPop.dismiss();
					}else {
						LogUtil.debugLog("MuiltPlayerFragment##onClick ptzlin show");
						// The pop-up drops below the host activity's title view; under any other
						// host activity it is not shown.
						if (getActivity() instanceof MainActivity) {
							ptzPop.showAsDropDown(((MainActivity)getActivity()).getTitleView(), 0, 0);
						}else if (getActivity() instanceof SNPreViewActivity) {
							ptzPop.showAsDropDown(((SNPreViewActivity)getActivity()).getTitleView(), 0, 0);
						}
					}
				}
			}
			break;
		case R.id.muilt_voiceLin:
			if (scview != null) {
				if (scview.isChoosePlaying()) {
					// voiceAction returns 0 when sound is on; any other result shows the muted
					// icon.
					int r = scview.voiceAction();
					if (r == 0) {
						voiceState.setImageResource(R.drawable.icon_shengyin_on);
					} else {
						voiceState.setImageResource(R.drawable.icon_shengyin_guanbi);
					}
				}
			}
			break;
		case R.id.muilt_playBackLin:
			// With nothing selected playing or scview.isNvr() true, the stream choice is not
			// offered and an open stream pop-up is closed.
			if (scview == null || !scview.isChoosePlaying() || scview.isNvr()) {
				if (HDBDPop != null && HDBDPop.isShowing()) {
					HDBDPop.dismiss();
				}
				return;
			}
			if (HDBDPop == null) {
				HDBDPop = getHDBDPop();
			}
			if (HDBDPop.isShowing()) {
				HDBDPop.dismiss();
				return;
			}
			HDBDPop.showAsDropDown(hdbdLinearlayout, 0, 0, 1);
			break;
		case R.id.bdTex:
		case R.id.hdTex:
		case R.id.fluentTex:
			// 2 = fluent, 1 = standard definition, 0 = high definition
			int stream = 0;
			if (v.getId() == R.id.fluentTex) {
				stream = 2;
			} else if (v.getId() == R.id.bdTex) {
				stream = 1;
			} else if (v.getId() == R.id.hdTex) {
				stream = 0;
			}
			if (scview != null && scview.isChoosePlaying()) {
				// An active recording goes through recordAction before the stream change and the
				// record icon follows its result, 0 meaning recording.
				if (scview.isRecording()) {
					int re = scview.recordAction();
					if (re == 0) {
						muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
					}else {
						muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
					}
				}
				// The label is not set here; it is updated when a stream-status intent with a
				// successful result reaches action().
				scview.changedStream(stream);
			}
			if (HDBDPop != null && HDBDPop.isShowing()) {
				HDBDPop.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait shows the title and both control bars and gives the screen view height 0;
		// landscape hides them and sets -1, which is MATCH_PARENT.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The title view is toggled only when the host is MainActivity; other hosts keep
			// theirs unchanged.
			if (getActivity() instanceof MainActivity) {
				((MainActivity)getActivity()).isShowTitleView(true);
			}
			operateLin.setVisibility(View.VISIBLE);
			screenLin.setVisibility(View.VISIBLE);
			if (scview != null) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
				lp.height = 0;
				scview.setLayoutParams(lp);
			}
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getActivity() instanceof MainActivity) {
				((MainActivity)getActivity()).isShowTitleView(false);
			}
			operateLin.setVisibility(View.GONE);
			screenLin.setVisibility(View.GONE);
			if (scview != null) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
				lp.height = -1;
				scview.setLayoutParams(lp);
			}
		}
		// hvChanged runs after either orientation branch, and also for any other orientation
		// value.
		if (scview != null) {
			scview.hvChanged();
		}
	}

	
	@Override
	public void reConnectStatus(boolean isCanReConnect) {
		if (scview != null) {
			if (scview.isPlaying()) {
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
			}else {
				if (!isCanReConnect) {
					muilt_allclose.setImageResource(R.drawable.smore_close_btn);
				}else {
					LogUtil.debugLog(("testallconn1111111111111"));
					muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
				}
			}
		}else {
			muilt_allclose.setImageResource(R.drawable.smore_close_btn);
		}
	}

	@Override
	public void playFaild() {
		if (scview != null) {
			if (scview.isPlaying()) {
				muilt_allclose.setImageResource(R.drawable.smore_close_btn);
			}else {
				LogUtil.debugLog(("testallconn22222222222222"));
				muilt_allclose.setImageResource(R.drawable.icon_connall_selector);
			}
		}
	}	
	
	@Override
	public void screenNumberChanged(int number) {
		LogUtil.debugLog("MuiltPlayerFragment##screenNumberChanged run number = %d", number);
		// PTZ control applies only to a single screen, so any count above 1 closes its pop-up.
		if (number > 1) {
			if (ptzPop != null && ptzPop.isShowing()) {
				ptzPop.dismiss();
			}
		}
	}

	@Override
	public void chooseScreenChanged(int stream) {
		LogUtil.debugLog("MuiltPlayerFragment##chooseScreenChanged run stream = " + stream);
		if (scview != null) {
			if (scview.isRecording()) {
				muilt_video.setImageResource(R.drawable.ico_connect_record_on_muilt);
			}else {
				muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
			}
			
			if (scview.isOpeningVoice()) {
				voiceState.setImageResource(R.drawable.icon_shengyin_on);
			}else {
				voiceState.setImageResource(R.drawable.icon_shengyin_guanbi);
			}
			
			stream2SetText(stream);
		}
		if (HDBDPop != null && HDBDPop.isShowing()) {
			HDBDPop.dismiss();
		}
		if (changeScrPop != null && changeScrPop.isShowing()) {
			changeScrPop.dismiss();
		}
	}
	
	/**
	 * Null checks cover pop-ups never created; ptzPop is normally set by initWeget but is checked
	 * the same way.
	 */
	private void DismissAll() {
		if (HDBDPop != null && HDBDPop.isShowing()) {
			HDBDPop.dismiss();
		}
		if (changeScrPop != null && changeScrPop.isShowing()) {
			changeScrPop.dismiss();
		}
		if (null != ptzPop && ptzPop.isShowing()) {
			ptzPop.dismiss();
		}
	}
	
	/**
	 * 云台控制的pop
	 */
	@SuppressLint("InlinedApi")
	private PopupWindow getPTZControl() {
		// Its buttons use touch listeners rather than click listeners, so a press sends one
		// command and the release sends the matching stop command.
		View v = LayoutInflater.from(ctx).inflate(R.layout.newmuilt_ptz_pop, null);
		PopupWindow pop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		enlage = (Button) v.findViewById(R.id.enlarge);
		ensmall = (Button) v.findViewById(R.id.norrow);
		turnUp = (Button) v.findViewById(R.id.turnTop);
		turnDown = (Button) v.findViewById(R.id.trunDowm);
		turnLeft = (Button) v.findViewById(R.id.trunLeft);
		turnRight = (Button) v.findViewById(R.id.trunRight);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		enlage.setOnTouchListener(this);
		ensmall.setOnTouchListener(this);
		turnDown.setOnTouchListener(this);
		turnLeft.setOnTouchListener(this);
		turnRight.setOnTouchListener(this);
		turnUp.setOnTouchListener(this);
		return pop;
	
	}
	
	/**
	 * PTZ buttons: first argument of scale is the direction
	 * (0 zoom in, 1 zoom out, 2 up, 3 down, 4 left, 5 right),
	 * second is 0 on press and 1 on release.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the six PTZ buttons are handled; true is returned for every view, so touches on
		// these buttons are consumed before any click handling.
		if (v == enlage || v == turnRight || v == turnUp || v == ensmall
				|| v == turnDown || v == turnLeft) {
			System.out
					.println("touch videoScreen else......................................");
			switch (v.getId()) {
			case R.id.enlarge:
				// Only ACTION_DOWN and ACTION_UP send commands and swap backgrounds; other actions
				// such as MOVE do nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN && scview != null) {
					scview.scale(0, 0);
					enlage.setBackgroundResource(R.drawable.dvr_conttrol_enlarge_onpress_muilt);
				}
				if (event.getAction() == MotionEvent.ACTION_UP && scview != null) {
					scview.scale(0, 1);
					enlage.setBackgroundResource(R.drawable.dvr_conttrol_enlarge_muilt);
				}
				break;
			case R.id.norrow:
				if (event.getAction() == MotionEvent.ACTION_DOWN && scview != null) {
					scview.scale(1, 0);
					ensmall.setBackgroundResource(R.drawable.dvr_conttrol_narrow_onpress_muilt);
				}
				if (event.getAction() == MotionEvent.ACTION_UP && scview != null) {
					scview.scale(1, 1);
					ensmall.setBackgroundResource(R.drawable.dvr_conttrol_narrow_muilt);
				}
				break;
			case R.id.turnTop:
				if (event.getAction() == MotionEvent.ACTION_DOWN && scview != null) {
					scview.scale(2, 0);
					turnUp.setBackgroundResource(R.drawable.dvr_conttrol_up_onpress_muilt);
				}
				if (event.getAction() == MotionEvent.ACTION_UP && scview != null) {
					scview.scale(2, 1);
					turnUp.setBackgroundResource(R.drawable.dvr_conttrol_up_muilt);
				}
				break;
			case R.id.trunDowm:
				if (event.getAction() == MotionEvent.ACTION_DOWN && scview != null) {
					scview.scale(3, 0);
					turnDown.setBackgroundResource(R.drawable.dvr_conttrol_down_onpress_muilt);
				}
				if (event.getAction() == MotionEvent.ACTION_UP && scview != null) {
					scview.scale(3, 1);
					turnDown.setBackgroundResource(R.drawable.dvr_conttrol_down_muilt);
				}
				break;
			case R.id.trunLeft:
				if (event.getAction() == MotionEvent.ACTION_DOWN && scview != null) {
					scview.scale(4, 0);
					turnLeft.setBackgroundResource(R.drawable.dvr_conttrol_left_onpress_muilt);
				}
				if (event.getAction() == MotionEvent.ACTION_UP && scview != null) {
					scview.scale(4, 1);
					turnLeft.setBackgroundResource(R.drawable.dvr_conttrol_left_muilt);
				}
				break;
			case R.id.trunRight:
				if (event.getAction() == MotionEvent.ACTION_DOWN && scview != null) {
					scview.scale(5, 0);
					turnRight.setBackgroundResource(R.drawable.dvr_conttrol_right_onpress_muilt);
				}
				if (event.getAction() == MotionEvent.ACTION_UP && scview != null) {
					scview.scale(5, 1);
					turnRight.setBackgroundResource(R.drawable.dvr_conttrol_right_muilt);
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	@Override
	public void switchShow() {
		super.switchShow();
		LogUtil.debugLog("muiltplayerfragment##switchshow start");
		if (scview != null) {
			if (!clickAddResource) {
				scview.closeAllScreen();
				scview.reConnect();
				scview.setShowNoSupportToast(false);
				scview.setPreView(true);
			}
		}
		// The flag is cleared here either way, so it suppresses exactly one switchShow.
		if (clickAddResource) {
			clickAddResource = false;
		}
	}

	@Override
	public void switchHide() {
		super.switchHide();
		LogUtil.debugLog("muiltplayerfragment##switchHide start");
		if (scview != null) {
			if (!clickAddResource) {
				scview.closeAllScreen();
				scview.setShowNoSupportToast(false);
				scview.setPreView(false);
			}
		}
		// The record icon is reset even when clickAddResource skipped the close.
		muilt_video.setImageResource(R.drawable.ico_connect_record_nor_muilt);
	}
	
	private void stream2SetText(int stream) {
		// Maps the PfContext stream constants to the label text; any other value leaves the text
		// unchanged.
		if (null != muilt_playBack) {
			switch (stream) {
			case PfContext.THRSTREAM:
				muilt_playBack.setText(R.string.pre_fluent);
				break;
			case PfContext.SUBSTREAM:
				muilt_playBack.setText(R.string.pre_bd);
				break;
			case PfContext.MAINSTREAM:
				muilt_playBack.setText(R.string.pre_hd);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void clickAddResource() {
		clickAddResource = true;
	}
	
	@Override
	public void action(Intent intent) {
		if (intent != null) {
			String actionStr = intent.getAction();
			if (broadcastAction.equals(actionStr)) {
				LogUtil.debugLog("MuiltPlayerFragment##onReceive intent = " + intent.toString());
				intent.getIntExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentAction", -1);
				intent.getIntExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", -1);
				/** The player state result of PlayerStatusBroadcastReceiver's broadcast intent intention */
				int playerStateResult = intent.getIntExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", -1);
				// Only a deviceplayeraction of 4 with result 0 updates the label, using the stream
				// id extra; a missing extra yields -1, which leaves the text as it was.
				if (intent.getIntExtra("deviceplayeraction", -1) == 4 && playerStateResult == 0) {
					int status = intent.getIntExtra("pellarel.frame.screenview.streamidkey", -1);
					stream2SetText(status);
				}
			}else if ((CHANGED_DEVICE_ACCOUNT_INFO_DIALOG+recvCheck).equals(actionStr)) {
				// All screens close for any intent matching the dialog action, before its result
				// is examined.
				if (scview != null) {
					scview.closeAllScreen();
				}
				int ID = intent.getIntExtra("player_id", -1);
				String deviceId = intent.getStringExtra("player_deviceid");
				String deviceName = intent.getStringExtra("player_devicename");
				int result = intent.getIntExtra("player_action", -1);
				// Only result 10022 continues; with a non-empty recvCheck the host activity
				// finishes after a toast, otherwise the dialog is filled and shown.
				if (result == 10022) {
					if (!TextUtils.isEmpty(recvCheck)) {
						ToastUtils.showToast(ctx, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT);
						getActivity().finish();
					}else {
						if (changedDeviceAccountDialog == null) {
							changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(ctx);
						}
						// An already showing dialog is left as it is, so a second intent cannot
						// overwrite the device id and ID being edited.
						if (!changedDeviceAccountDialog.isShowing()) {
							changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, deviceName, deviceId));
							changedDeviceAccountDialog.setID(ID);
							changedDeviceAccountDialog.setDeviceId(deviceId);
							changedDeviceAccountDialog.show();
						}
					}
				}
			}
		}
	}
}
