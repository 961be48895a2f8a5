/*
 * Plays one chosen device's live video on an OpenGL surface inside MainActivity and lets the user
 * pick a rendering mode, take a snapshot, record and switch audio. Playback runs as a chain of
 * messages on MyHandler: startPlay posts STARTVIDEO, which asks for stream info; a stream_info
 * response that is neither 200 nor 6 creates the native player; a POSTFRAMESIZE message then
 * attaches the GL surface and marks the fragment as playing. Two popups hold the mode icons, one
 * for selections 1–6 (currModle 1) and one for selections 7 and up (currModle 2), and each mode
 * click writes the static displayMode, eyeMode and angle fields of GLFrameRenderer. closePlayer
 * undoes all of this and is the shared exit for the close button, connection failure and several
 * response codes.
 */
package com.pellarel.perfect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.FrameSize;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.ui.DeviceSelectActivity;
import com.pellarel.perfect.ui.LoginActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.utils.ButtonUtil;
import com.pellarel.perfect.utils.FileUtil;
import com.pellarel.perfect.utils.JniRequestUtils;
import com.pellarel.perfect.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The inner MyHandler keeps a reference to this fragment; the annotation silences the lint check
 * for that.
 */
@SuppressLint("HandlerLeak")
public class VRFragment extends BaseFragment implements OnClickListener {

	/**
	 * Set in onAttach; title bar changes, activity results and orientation requests all go through
	 * it.
	 */
	private MainActivity context;

	/**
	 * Built in initSurfaceView once the video frame size is known, so it stays null until the
	 * first POSTFRAMESIZE message.
	 */
	public GLFrameRenderer mFrameRender;
	/**
	 * A new surface is made by each createVidePlayer call and removed from surfaceParent in
	 * closePlayer; its isRun flag switches cruise on and off.
	 */
	private GLFrameSurface glSurface;
	private FrameLayout surfaceParent;
	private MyHandler handler;
	private ImageView addDevice;
	private DAO dao;

	/**
	 * Size of surfaceParent, refreshed on every layout pass and zero until the first one; it is
	 * passed to the renderer and saved as the snapshot and recording size.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Recreated in onCreateView and again each time the fragment is shown, always with the same
	 * handler.
	 */
	private NativeMediaPlayer nativePlayer;
	/**
	 * Fixed id sent with every play, audio, record and close request for this fragment's single
	 * video window.
	 */
	private int playerId = 1;

	private ChooseItem chooseItem = null;

	private LinearLayout dingshiLin;
	private LinearLayout biguaLin;

	private ImageView closeVr;
	private ProgressBar vrProgressbar;
	private ImageView vrCam;
	private ImageView vrVideo;
	private ImageView vrVoice;

	/**
	 * Selected mode: 1 fishNor, 2 vrsensor, 3 danzhanImg, 4 sipingImg, 5 shuangzhanImg, 6
	 * yuantongImg belong to the top popup; 7 popbigua, 8 jiaozhengImg, 9 guangjiaoImg belong to
	 * the bigua popup. closePlayer resets it to 1.
	 */
	private int currSelect = 1;
	/**
	 * 1 means the top popup's group is active, 2 the bigua group; it decides which popup landscape
	 * shows and which icon set setWinSel updates.
	 */
	private int currModle = 1;
	/**
	 * isConnecting is true from createVidePlayer until the first frame size arrives, and isPlayer
	 * takes over from then on; closePlayer and the landscape popup treat either one as a live
	 * session.
	 */
	private boolean isPlayer = false;
	private boolean isConnecting = false;
	private boolean isRecording = false;
	private boolean isVoice = false;

	private String userName = "";

	private ImageView shuangzhanImg;
	private ImageView danzhanImg;
	private ImageView sipingImg;
	private ImageView yuantongImg;
	private ImageView vSensorImg;
	private ImageView fishNor;
	private ImageView jiaozhengImg;
	private ImageView popbigua;
	private ImageView guangjiaoImg;
	private ImageView banyuanImg;

	private PopupWindow dingshiPop;
	private PopupWindow biguaPop;

	private LinearLayout bottomLin;
	private RelativeLayout parent;
	private ImageView vrxunhang;

	private LinearLayout operateLin;
	private LinearLayout xunhangLin;

	/**
	 * Message code that starts the stream-info request; posted by startPlay and by the restart
	 * path in MyHandler.
	 */
	private static final int STARTVIDEO = 0x3A1;

	/**
	 * dpath is the raw-stream folder set by openRecord; orginStreamName is the base name of the
	 * latest recording, reused for its .h264, .mp4 and .jpeg files.
	 */
	private String dpath = "";
	private String orginStreamName = "";

	/**
	 * Each is measured once after the first layout. They offset the popups so both open above the
	 * bottom bar, with biguaPop moved right by the width of the dingshi button.
	 */
	private int btmHeight = 0;
	private int dingshiWidth = 0;

	private TextView vrDeviceName;

	/**
	 * Kept by onConfigurationChanged; in portrait a mode click also closes its popup, while in
	 * landscape the popup stays open.
	 */
	private boolean isScreenPort = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		context = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_help, null);
		System.out.println("left oncreate view ....................");
		// initWedget must run first: it creates the handler and both popups, and building the
		// popups fills the icon fields that setPopListener wires up.
		initWedget(view);
		initToListener();
		setPopListener();
		// This listener stays registered, so mWidth and mHeight follow every later layout,
		// including after rotation.
		ViewTreeObserver videoScreen = surfaceParent.getViewTreeObserver();
		videoScreen
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mWidth = surfaceParent.getWidth();
						mHeight = surfaceParent.getHeight();
					}
				});

		ViewTreeObserver btmob = bottomLin.getViewTreeObserver();
		btmob.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed after its first call so the bottom-bar height is captured only once.
				bottomLin.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				btmHeight = bottomLin.getHeight();
			}
		});

		ViewTreeObserver dLin = dingshiLin.getViewTreeObserver();
		dLin.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				dingshiLin.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				dingshiWidth = dingshiLin.getWidth();
			}
		});

		// The handler passed here already exists because initWedget created it above.
		nativePlayer = new NativeMediaPlayer(handler);
		return view;
	}

	/**
	 * Dismisses both mode popups if they are showing.
	 */
	public void Dissmiss() {
		// Unlike dissmissPop, this leaves the icon and button highlighting as it is.
		if (dingshiPop != null) {
			if (dingshiPop.isShowing()) {
				dingshiPop.dismiss();
			}
		}
		if (biguaPop != null) {
			if (biguaPop.isShowing()) {
				biguaPop.dismiss();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again a fresh native player is made, bound to the
		// same handler.
		if (!hidden) {
			nativePlayer = new NativeMediaPlayer(handler);

		}
	}

	// Portrait shows the controls; landscape hides them and shows the current mode popup
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			((MainActivity) getActivity()).isShowTitleView(true);
			operateLin.setVisibility(View.VISIBLE);
			bottomLin.setVisibility(View.VISIBLE);
			context.isShowTitleView(true);
			if (biguaPop != null) {
				biguaPop.dismiss();
			}
			if (dingshiPop != null) {
				dingshiPop.dismiss();
			}
			isScreenPort = true;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			 ((MainActivity)getActivity()).isShowTitleView(false);
			bottomLin.setVisibility(View.GONE);
			operateLin.setVisibility(View.GONE);
			context.isShowTitleView(false);

			if (biguaPop != null) {
				biguaPop.dismiss();
			}
			if (dingshiPop != null) {
				dingshiPop.dismiss();
			}
			// The active group's popup is shown at the right edge, 50 px in, only during a
			// session; with no session both popups stay closed.
			if (isPlayer || isConnecting) {
				if (currModle == 1) {
					dingshiPop.showAtLocation(parent, Gravity.RIGHT|Gravity.CENTER, 50, 0);
				} else {
					biguaPop.showAtLocation(parent, Gravity.RIGHT|Gravity.CENTER, 50, 0);
				}
			}
			isScreenPort = false;
		}
	}

	/**
	 * Sends cmd_get_stream_info for the chosen device and does nothing if no device or no device
	 * info is set. MyHandler's stream_info branch is where a response of that type decides the
	 * next step.
	 */
	private void startgetStreamInfo(int channelId) {
		if (chooseItem != null) {
			if (chooseItem.getInfo() != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("cmd", "cmd_get_stream_info");
				params.put("device_id", chooseItem.getInfo()
						.getEqupId());
				params.put("channel_id", channelId);
				params.put("dev_username", chooseItem
						.getInfo().getLocalUser());
				params.put("dev_passwd", chooseItem
						.getInfo().getLocalPwd());
				NativeMediaPlayer
						.JniGetDeviceStreamStates(chooseItem.info.getEqupId(),
								JniRequestUtils.getRequestToJni(params));
			}
		}
	}

	private void createVidePlayer(String deviceId, int channelId,
			int maxChannelId) {
		// Set first, so a close or a rotation during connection already counts as an active
		// session.
		isConnecting = true;
		// Demo mode uses a fixed account name; otherwise the name comes from the stored userName
		// preference.
		if (context.isVrDemo) {
			userName = "demo.user@mail.example";
		} else {
			userName = PfContext.application.getPreference("userName");
		}
		// The new surface is not added to the layout here; initSurfaceView adds it once a frame
		// size arrives.
		glSurface = new GLFrameSurface(context);
		nativePlayer.NativeCreateMediaPlayer(this.glSurface, 2, "rtspUrl",
				deviceId, channelId, maxChannelId, playerId, 0, userName,
				"privateName", "privatePwd", "privateServer", 0, 1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "cmd_play_live_video");
		params.put("device_id", chooseItem.getInfo()
				.getEqupId());
		params.put("dev_username", chooseItem.getInfo()
				.getLocalUser());
		params.put("dev_passwd", chooseItem.getInfo()
				.getLocalPwd());
		// The play request always asks for channel 0 and stream 0, whatever channelId was passed.
		params.put("channel_id", 0);
		params.put("stream_id", 0);
		NativeMediaPlayer.JniVideoPlay(playerId,
				JniRequestUtils.getRequestToJni(params));
	}

	private void initSurfaceView(int videoWidth, int videoHeight) {
		// mWidth and mHeight hold the last measured surfaceParent size, so a call before the first
		// layout gives the renderer 0×0.
		mFrameRender = new GLFrameRenderer(context, glSurface, mWidth, mHeight,
				handler, videoWidth, videoHeight);
		glSurface.setRenderer(mFrameRender);
		// Adding the surface is the step that closePlayer reverses with removeView.
		surfaceParent.addView(glSurface);
		System.out.println("22222222222222222222222222222222222");
	}

	/**
	 * Starts playback of the chosen device.
	 * 
	 * @param chooseDevice
	 */
	public void startPlay(ChooseItem chooseDevice) {
		// The message is posted before chooseItem is set. When this runs on the handler's own
		// thread, the message is handled only after this method returns, so startgetStreamInfo
		// reads the new device.
		chooseDevice.setPlayerId(playerId);
		Message m = new Message();
		m.what = STARTVIDEO;
		m.obj = chooseDevice;
		handler.sendMessage(m);
		chooseItem = chooseDevice;
		vrDeviceName.setText(chooseDevice.getInfo().getDeviceName());
	}

	/**
	 * One listener, onClick, handles every button and both popups' icons by view id.
	 */
	private void initToListener() {
		addDevice.setOnClickListener(this);
		dingshiLin.setOnClickListener(this);
		biguaLin.setOnClickListener(this);
		closeVr.setOnClickListener(this);
		vrCam.setOnClickListener(this);
		vrVideo.setOnClickListener(this);
		vrVoice.setOnClickListener(this);
		xunhangLin.setOnClickListener(this);
	}

	private void initWedget(View view) {
		dao = new DAO(context);
		addDevice = (ImageView) view.findViewById(R.id.playDevice);
		surfaceParent = (FrameLayout) view.findViewById(R.id.surfaceParent);
		// Bound to the calling thread's looper, which is the UI thread when called from
		// onCreateView, so every message is handled there.
		handler = new MyHandler(Looper.myLooper());

		dingshiLin = (LinearLayout) view.findViewById(R.id.dingshiLin);
		biguaLin = (LinearLayout) view.findViewById(R.id.biguaLin);
		closeVr = (ImageView) view.findViewById(R.id.vr_close);

		vrProgressbar = (ProgressBar) view.findViewById(R.id.vrprogress);
		vrCam = (ImageView) view.findViewById(R.id.vr_cam);
		vrVideo = (ImageView) view.findViewById(R.id.vr_video);
		vrVoice = (ImageView) view.findViewById(R.id.vr_voice);

		dingshiPop = getTopModlePop();
		biguaPop = getBiguaModlePop();
		bottomLin = (LinearLayout) view.findViewById(R.id.bottomLin);
		parent = (RelativeLayout) view.findViewById(R.id.parent);
		operateLin = (LinearLayout) view.findViewById(R.id.operateLin);
		xunhangLin = (LinearLayout) view.findViewById(R.id.xunhangLin);
		vrxunhang = (ImageView) view.findViewById(R.id.vr_xunhan);
		vrDeviceName = (TextView) view.findViewById(R.id.vrdeviceName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		 // Sensor orientation lets the screen rotate, and onConfigurationChanged answers rotation
		 // by showing or hiding the controls.
		 context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		super.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// Each mode case first checks the current selection and isPlayer, so a repeated click or a
		// click before playback changes nothing. Most cases then stop cruise, hide its control,
		// refresh the icons through setWinSel and write GLFrameRenderer's static display fields.
		switch (v.getId()) {
		case R.id.dingshiLin:
			if (isPlayer) {
				if (dingshiPop.isShowing()) {
					dingshiPop.dismiss();
				} else {
					if (biguaPop.isShowing()) {
						biguaPop.dismiss();
					}
					// Opened at the bottom-left, btmHeight pixels up from the bottom of parent so
					// it sits above the bottom bar; for example, with a 120 px bar its lower edge
					// is 120 px up.
					dingshiPop.showAtLocation(parent, Gravity.BOTTOM
							| Gravity.LEFT, 0, btmHeight);
					// Switching into group 1 also resets the selection to 1 (displayMode 0,
					// eyeMode 0) unless it already was 1; reopening the popup while already in
					// group 1 keeps the current selection.
					if (currModle != 1) {
						currModle = 1;
						if (currSelect != 1) {
							currSelect = 1;
							glSurface.isRun = false;
							isShowXunhang(false);
							setWinSel(isPlayer, currModle, currSelect);
							GLFrameRenderer.displayMode = 0;
							GLFrameRenderer.eyeMode = 0;
						}
					}
				}
			}
			break;
		case R.id.biguaLin:
			if (isPlayer) {
				if (biguaPop.isShowing()) {
					biguaPop.dismiss();
				} else {
					if (dingshiPop.isShowing()) {
						dingshiPop.dismiss();
					}
					// Moved right by dingshiWidth so it opens above the bigua button instead of
					// over the dingshi one.
					biguaPop.showAtLocation(parent, Gravity.BOTTOM
							| Gravity.LEFT, dingshiWidth, btmHeight);
					// Switching into group 2 defaults the selection to 7, which is displayMode 6
					// with eyeMode 0.
					if (currModle != 2) {
						currModle = 2;
						if (currSelect != 7) {
							glSurface.isRun = false;
							isShowXunhang(false);
							currSelect = 7;
							setWinSel(isPlayer, currModle, currSelect);
							GLFrameRenderer.displayMode = 6;
							GLFrameRenderer.eyeMode = 0;
						}
					}
				}
			}
			break;
		case R.id.vr_voice:
			if (!ButtonUtil.isFastDoubleClick(R.id.vr_voice)) {
				if (isPlayer) {
					// Toggle: an open audio stream is closed with cmd_stop_live_audio, otherwise
					// one is opened with cmd_play_live_audio, and the icon follows isVoice.
					if (isVoice) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("cmd",
								"cmd_stop_live_audio");
						params.put("device_id", chooseItem
								.getInfo().getEqupId());
						params.put("channel_id", 0);
						NativeMediaPlayer.JniCloseAudio(playerId,
								JniRequestUtils.getRequestToJni(params));
						isVoice = false;
						vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
					} else {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("cmd", "cmd_play_live_audio");
						param.put("device_id", chooseItem
								.getInfo().getEqupId());
						param.put("channel_id", 0);
						NativeMediaPlayer.JniOpenAudio(playerId,
								JniRequestUtils.getRequestToJni(param));
						isVoice = true;
						vrVoice.setImageResource(R.drawable.icon_bofang);
					}
				}
			}
			break;
		case R.id.vr_close:
			// With no session, closePlayer only hides the progress bar and shows the add button.
			closePlayer(playerId);
			vrDeviceName.setText("");
			break;
		case R.id.xunhangLin:
			if (!ButtonUtil.isFastDoubleClick(R.id.xunhangLin)) {
				if (isPlayer) {
					// Toggles cruise on the surface; runSmooth is called only when cruise is
					// turned on.
					if (glSurface.isRun) {
						glSurface.isRun = false;
						vrxunhang.setImageResource(R.drawable.xunhan_nor);
					} else {
						glSurface.isRun = true;
						vrxunhang.setImageResource(R.drawable.xunhang_touch);
						glSurface.runSmooth();

					}
				}
			}
			break;
		case R.id.popbigua:
			if (currSelect != 7) {
				if (isPlayer) {
					if (currSelect != 7) {
						currSelect = 7;
						glSurface.isRun = false;
						isShowXunhang(false);
						setWinSel(isPlayer, currModle, currSelect);

						GLFrameRenderer.displayMode = 6;
						GLFrameRenderer.eyeMode = 0;
						if (isScreenPort) {
							if (biguaPop.isShowing()) {
								biguaPop.dismiss();
							}
						}
					}

				}
			}
			break;
		case R.id.jiaozhengImg:
			if (currSelect != 8) {
				if (isPlayer) {
					currSelect = 8;
					glSurface.isRun = false;
					isShowXunhang(false);
					setWinSel(isPlayer, currModle, currSelect);
					GLFrameRenderer.displayMode = 7;
					GLFrameRenderer.eyeMode = 0;
					if (isScreenPort) {
						if (biguaPop.isShowing()) {
							biguaPop.dismiss();
						}
					}

				}
			}
			break;
		case R.id.guangjiaoImg:
			if (currSelect != 9) {
				if (isPlayer) {
					currSelect = 9;
					setWinSel(isPlayer, currModle, currSelect);
					int type = 1;
					// This mode sets imaging type 1 through FHSDK and takes depth from
					// getMaxZDepth, both for GLFrameRenderer.hwin, on top of the displayMode 6
					// that selection 7 also uses.
					FHSDK.setImagingType(GLFrameRenderer.hwin, type);
					glSurface.isRun = false;
					isShowXunhang(false);
					GLFrameRenderer.displayMode = 6;
					GLFrameRenderer.depth = FHSDK
							.getMaxZDepth(GLFrameRenderer.hwin);
					if (isScreenPort) {
						if (biguaPop.isShowing()) {
							biguaPop.dismiss();
						}
					}

				}
			}
			break;
		case R.id.playDevice:
			// Demo mode opens device selection with responseDatakey 4 and a logged-in user gets 2;
			// otherwise the login screen opens. Device selection is started for result with
			// request code 5 on MainActivity.
			if (context.isVrDemo) {
				Intent in = new Intent(context, DeviceSelectActivity.class);
				in.putExtra("responseDatakey", 4);
				in.putExtra("fromBack", 0);
				context.startActivityForResult(in, 5);
			} else {
				if (PfContext.application.getBooleanPreference("islogin")) {

					Intent in = new Intent(context, DeviceSelectActivity.class);
					in.putExtra("responseDatakey", 2);
					in.putExtra("fromBack", 0);
					context.startActivityForResult(in, 5);
				} else {
					Intent in = new Intent(context, LoginActivity.class);
					context.startActivity(in);
				}
			}
			break;
		case R.id.vr_cam:
			if (!ButtonUtil.isFastDoubleClick(R.id.vr_cam)) {
				if (isPlayer) {
					// Flags a snapshot request for the renderer
					PfContext.application.saveBusinessDate("cutPage", true);
					// The current surface size and device id are stored next to the cutPage flag;
					// the icon stays on until a CUTSUCCESS message resets it.
					PfContext.application.saveBusinessDate("CutWidth", mWidth);
					PfContext.application.saveBusinessDate("CutHeight", mHeight);
					PfContext.application.saveBusinessDate("dId",
							chooseItem.info.getEqupId());
					vrCam.setImageResource(R.drawable.icon_vrcam_on);
				}
			}
			break;
		case R.id.vr_video:
			if (!ButtonUtil.isFastDoubleClick(R.id.vr_video)) {
				if (isPlayer) {
					// isRecording picks stop or start; both also switch the icon and show a toast.
					if (isRecording) {
						stopRecord(playerId);
					} else {
						startRecord(playerId);
					}
				}
			}
			break;
		case R.id.vrsensor:
			if (currSelect != 2) {
				if (isPlayer) {
					currSelect = 2;
					glSurface.isRun = false;
					isShowXunhang(false);
					setWinSel(isPlayer, currModle, currSelect);
					GLFrameRenderer.displayMode = 0;
					GLFrameRenderer.eyeMode = 3;
					// Set after setWinSel, which zeroes vDegrees and hDegrees; in the other order
					// this maximum would be wiped.
					GLFrameRenderer.vDegrees = FHSDK
							.getMaxVDegress(GLFrameRenderer.hwin);
					if (isScreenPort) {
						if (dingshiPop.isShowing()) {
							dingshiPop.dismiss();
						}
					}
				}
			}
			break;
		case R.id.fishNor:
			if (currSelect != 1) {
				if (isPlayer) {
					currSelect = 1;
					setWinSel(isPlayer, currModle, currSelect);
					GLFrameRenderer.displayMode = 0;
					GLFrameRenderer.eyeMode = 0;
					glSurface.isRun = false;
					isShowXunhang(false);
					if (isScreenPort) {
						if (dingshiPop.isShowing()) {
							dingshiPop.dismiss();
						}
					}

				}
			}
			break;
		case R.id.danzhanImg:
			if (currSelect != 3) {
				if (isPlayer) {
					currSelect = 3;
					glSurface.isRun = false;
					isShowXunhang(false);
					setWinSel(isPlayer, currModle, currSelect);
					GLFrameRenderer.displayMode = 3;
					GLFrameRenderer.eyeMode = 0;
					if (isScreenPort) {
						if (dingshiPop.isShowing()) {
							dingshiPop.dismiss();
						}
					}

				}
			}
			break;
		case R.id.sipingImg:
			if (currSelect != 4) {
				if (isPlayer) {
					currSelect = 4;
					setWinSel(isPlayer, currModle, currSelect);
					GLFrameRenderer.displayMode = 0;
					GLFrameRenderer.eyeMode = 2;
					// The only top-group mode that turns cruise on and shows its control.
					glSurface.isRun = true;
					isShowXunhang(true);
					glSurface.runSmooth();
					if (isScreenPort) {
						if (dingshiPop.isShowing()) {
							dingshiPop.dismiss();
						}
					}
				}
			}
			break;
		case R.id.shuangzhanImg:
			if (currSelect != 5) {
				if (isPlayer) {
					currSelect = 5;
					setWinSel(isPlayer, currModle, currSelect);
					GLFrameRenderer.displayMode = 4;
					GLFrameRenderer.eyeMode = 0;
					glSurface.isRun = false;
					isShowXunhang(false);
					if (isScreenPort) {
						if (dingshiPop.isShowing()) {
							dingshiPop.dismiss();
						}
					}

				}
			}
			break;
		case R.id.yuantongImg:
			if (currSelect != 6) {
				if (isPlayer) {
					currSelect = 6;
					setWinSel(isPlayer, currModle, currSelect);
					GLFrameRenderer.displayMode = 5;
					GLFrameRenderer.eyeMode = 0;
					glSurface.isRun = false;
					isShowXunhang(false);
					if (isScreenPort) {
						if (dingshiPop.isShowing()) {
							dingshiPop.dismiss();
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Lights the icon for the current selection in the top group with its _on image and sets the
	 * other five to their normal image.
	 */
	private void topModleSel(int currSel) {
		if (currSelect == 1) {
			fishNor.setImageResource(R.drawable.icon_fishnor_on);
			shuangzhanImg
					.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
		} else if (currSelect == 2) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_on);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg
					.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		} else if (currSelect == 3) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg
					.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_on);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		} else if (currSel == 4) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg
					.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_on);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		} else if (currSel == 5) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_on);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		} else if (currSel == 6) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg
					.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_on);
		}
	}

	/**
	 * Same for the bigua group: selection 7 to 10 picks the lit icon, and any other value changes
	 * nothing.
	 */
	private void biguaModleSel(int currSel) {
		if (currSel == 7) {
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_on);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		} else if (currSel == 8) {
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_on);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		} else if (currSel == 9) {
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_on);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		} else if (currSel == 10) {
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_on);
		}
	}

	/**
	 * During a session, zeroes both view angles, highlights the active group's button (#efefef
	 * against #ffffff), closes the other group's popup and lights the selected icon. With no
	 * session, both buttons turn white and all ten icons return to normal, which is how
	 * closePlayer clears the display.
	 */
	private void setWinSel(boolean isPlyay, int currModle, int currSel) {
		if (isPlyay) {
			GLFrameRenderer.vDegrees = 0;
			GLFrameRenderer.hDegrees = 0;
			if (currModle == 1) {
				dingshiLin.setBackgroundColor(Color.parseColor("#efefef"));
				biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));
				if (biguaPop.isShowing()) {
					biguaPop.dismiss();
				}
				topModleSel(currSel);
			} else if (currModle == 2) {
				dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
				biguaLin.setBackgroundColor(Color.parseColor("#efefef"));

				if (dingshiPop.isShowing()) {
					dingshiPop.dismiss();
				}
				biguaModleSel(currSel);
			}
		} else {

			dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
			biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));

			shuangzhanImg
					.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);

			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		}
	}

	/**
	 * Showing also puts the control in its active image; hiding leaves the image as it was.
	 */
	public void isShowXunhang(boolean show) {
		if (show) {
			xunhangLin.setVisibility(View.VISIBLE);
			vrxunhang.setImageResource(R.drawable.xunhang_touch);

		} else {
			xunhangLin.setVisibility(View.GONE);
		}

	}

	// Closes the mode popups and resets the selection display
	private void dissmissPop() {
		if (dingshiPop != null) {
			if (dingshiPop.isShowing()) {
				dingshiPop.dismiss();
			}
		}

		if (biguaPop != null) {
			if (biguaPop.isShowing()) {
				biguaPop.dismiss();
			}
		}
		// Called from closePlayer after isPlayer is cleared, so setWinSel takes its reset branch
		// and the 0 selection is not used.
		setWinSel(isPlayer, currModle, 0);
	}

	private void setPopListener() {
		shuangzhanImg.setOnClickListener(this);
		danzhanImg.setOnClickListener(this);
		sipingImg.setOnClickListener(this);
		yuantongImg.setOnClickListener(this);
		vSensorImg.setOnClickListener(this);
		fishNor.setOnClickListener(this);

		jiaozhengImg.setOnClickListener(this);
		popbigua.setOnClickListener(this);
		guangjiaoImg.setOnClickListener(this);
		banyuanImg.setOnClickListener(this);
	}

	// Popup with the top-mount display modes
	private PopupWindow getTopModlePop() {
		// Inflating here also fills the six top-mode icon fields that setPopListener needs.
		View view = LayoutInflater.from(context).inflate(
				R.layout.topmodle_pop_layout, null);
		PopupWindow pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		shuangzhanImg = (ImageView) view.findViewById(R.id.shuangzhanImg);
		danzhanImg = (ImageView) view.findViewById(R.id.danzhanImg);
		sipingImg = (ImageView) view.findViewById(R.id.sipingImg);
		yuantongImg = (ImageView) view.findViewById(R.id.yuantongImg);
		vSensorImg = (ImageView) view.findViewById(R.id.vrsensor);
		fishNor = (ImageView) view.findViewById(R.id.fishNor);

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	private PopupWindow getBiguaModlePop() {
		View v = LayoutInflater.from(context).inflate(R.layout.bigugmodle_pop_layout,
				null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		jiaozhengImg = (ImageView) v.findViewById(R.id.jiaozhengImg);
		popbigua = (ImageView) v.findViewById(R.id.popbigua);
		guangjiaoImg = (ImageView) v.findViewById(R.id.guangjiaoImg);
		banyuanImg = (ImageView) v.findViewById(R.id.banyuanImg);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	/**
	 * State and icon are cleared before handing off to closeRecord, so the UI updates at once
	 * while the conversion runs later on a background thread.
	 */
	private void stopRecord(int id) {
		ToastUtils.showToast(context, getResources()
				.getString(R.string.stopRecord), Toast.LENGTH_SHORT);
		isRecording = false;
		vrVideo.setImageResource(R.drawable.vr_video);
		closeRecord(id);
	}

	// Stops recording and converts the raw stream to mp4; cleans up on failure
	private void closeRecord(int playerId) {
		// The native recording is stopped before its file is converted.
		NativeMediaPlayer.JniVideoPlayerStopRecord(playerId);

		// Output folders: converted .mp4 files go in /p2p/video/, thumbnails in /p2p/image/ and
		// raw streams in /p2p/h264/; only the video folder is created here.
		final String dPath = Environment.getExternalStorageDirectory()
				.getPath() + "/p2p/video/";
		final String imgPath = Environment.getExternalStorageDirectory()
				.getPath() + "/p2p/image/";
		final String h264 = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		FileUtil.getDir(dPath);
		// The name of the recording just stopped, so a new recording started meanwhile does not
		// change which file the thread converts.
		final String name = orginStreamName;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread. A negative result counts as failure and removes the
				// thumbnail, the raw stream and the DAO image record for this name; on success
				// nothing else is done here, so the .h264 file stays.
				int result = NativeMediaPlayer.JniToMp4File(dpath
						+ name + ".h264", dPath + name
						+ ".mp4");
				if (result < 0) {
					File file = new File(imgPath + name + ".jpeg");
					File file1 = new File(h264 + name + ".h264");
					if (file.exists()) {
						file.delete();
					}
					if (file1.exists()) {
						file1.delete();
					}

					dao.deleteImage(name);
				}
			}
		}).start();
	}

	/**
	 * isRecording is set before openRecord so the next vr_video click stops this recording.
	 */
	private void startRecord(int currentWin) {
		ToastUtils.showToast(context, getResources().getString(
				R.string.beginRecord), Toast.LENGTH_SHORT);
		isRecording = true;

		vrVideo.setImageResource(R.drawable.icon_vrrecord_on_);
		openRecord(currentWin);
	}

	private void openRecord(int winid) {
		dpath = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		FileUtil.getDir(dpath);
		// The base name is thum_ followed by getCurrentTime's output. It is stored as thumbName
		// and later used by closeRecord to find the files.
		orginStreamName = "thum_" + getCurrentTime();
		PfContext.application
				.saveBusinessDate("thumbName", orginStreamName);
		PfContext.application.saveBusinessDate("VideoCutWidth", mWidth);
		PfContext.application.saveBusinessDate("VideoCutHeight", mHeight);
		PfContext.application.saveBusinessDate("dId",
				chooseItem.info.getEqupId());
		// The surface size, device id and thubmills flag are stored with the name before the
		// native recording starts writing dpath plus name plus .h264.
		PfContext.application.saveBusinessDate("thubmills", true);
		NativeMediaPlayer.JniVideoPlayerStartRecord(winid, dpath
				+ orginStreamName + ".h264");
		System.out.println("startRecord::::::winid==::" + winid + ":::path ==:"
				+ dpath + orginStreamName + ".h264");
	}

	/**
	 * Current date and time, formatted for use in file names.
	 * 
	 * @return
	 */
	public String getCurrentTime() {
		// Builds year-month-day!hour,minute,second with two-digit fields. Calendar.MONTH is
		// zero-based, so +1 turns index 2 into 03, and 9:07:03 becomes 09,07,03.
		Calendar c = Calendar.getInstance();
		String time = c.get(Calendar.YEAR) + "-"
				+ formatTime(c.get(Calendar.MONTH) + 1) + "-"
				+ formatTime(c.get(Calendar.DATE)) + "!" +
				formatTime(c.get(Calendar.HOUR_OF_DAY)) + ","
				+ formatTime(c.get(Calendar.MINUTE)) + ","
				+ formatTime(c.get(Calendar.SECOND));
		return time;
	}

	private String formatTime(int t) {
		// Pads one-digit values: 5 gives "05" and 12 stays "12".
		return t >= 10 ? "" + t : "0" + t;
	}

	public void closePlayer(int playerId) {
		// With no session, only the idle widgets are restored and nothing is sent to the native
		// side.
		if (isPlayer || isConnecting) {

		} else {
			vrProgressbar.setVisibility(View.GONE);
			addDevice.setVisibility(View.VISIBLE);
			return;
		}
		// Recording is stopped first so its file is finished before the video stream is closed.
		if (isRecording) {
			stopRecord(playerId);
		}
		glSurface.isRun = false;
		isShowXunhang(false);
		isVoice = false;
		vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
		if (isConnecting || isPlayer) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cmd", "cmd_stop_live_video");
			params.put("device_id", chooseItem.getInfo()
					.getEqupId());
			params.put("channel_id", 0);
			NativeMediaPlayer.JniCloseVideoPlay(playerId,
					JniRequestUtils.getRequestToJni(params));
		}
		isPlayer = false;
		// The renderer's static fields are reset so a later session starts in displayMode 0 with
		// eyeMode 0.
		GLFrameRenderer.displayMode = 0;
		GLFrameRenderer.isPlayer = false;
		GLFrameRenderer.eyeMode = 0;
		System.out.println("close 1111111111111111111111");
		// The surface's listener is unregistered before the surface leaves the layout.
		if (glSurface != null) {
			glSurface.unRigisterListener();

		}
		surfaceParent.removeView(glSurface);
		System.out.println("close 3333333333333333333");
		// currSelect returns to 1 but currModle keeps its value, so the next POSTFRAMESIZE lights
		// icons for the group that was last active.
		currSelect = 1;
		isConnecting = false;
		vrProgressbar.setVisibility(View.GONE);
		addDevice.setVisibility(View.VISIBLE);
		dissmissPop();

	}

	/**
	 * Handles the messages from startPlay and from the objects given this handler, all on the
	 * looper's thread.
	 */
	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STARTVIDEO:
				// Hides the add button and shows progress while the stream-info request runs.
				addDevice.setVisibility(View.GONE);
				vrProgressbar.setVisibility(View.VISIBLE);
				startgetStreamInfo(0);
				break;
			case PfContext.CONNFILURE:
				System.out.println("connect failure...........................");
				closePlayer(playerId);
				break;
			case PfContext.DECODESUCC:
				System.out.println("decode success....................");
				break;
			case PfContext.POSTFRAMESIZE:
				// The first frame size completes the connection: the surface is built for the
				// video size, the session moves from connecting to playing, and the icons for the
				// current selection are lit.
				FrameSize frameSize = (FrameSize) msg.obj;
				vrProgressbar.setVisibility(View.GONE);
				initSurfaceView(frameSize.getFrameWidth(),
						frameSize.getFrameHeight());
				isPlayer = true;
				isConnecting = false;
				GLFrameRenderer.isPlayer = isPlayer;
				setWinSel(isPlayer, currModle, currSelect);
				break;
			// For both "session_status" and "stream_info", response code 200 closes the player; for
			// "stream_info", 6 (wrong device user or password) closes it with a message. Any other
			// code moves on: for "session_status" that means querying stream info again; for
			// "stream_info" it means creating the player on channel 0. Other types are ignored.
			case PfContext.JNIRESPONSECODE:
				JniResponseBean jnibean = (JniResponseBean) msg.obj;
				System.out.println("JNIRESPONSECODE............................."
						+ jnibean.getType());
				if (jnibean.getType().equals("session_status")) {
					if (jnibean.getResponseCode() == 200) {
						closePlayer(playerId);
					} else {
						startgetStreamInfo(0);
					}
				} else if (jnibean.getType().equals("stream_info")) {
					if (jnibean.getResponseCode() == 200) {
						closePlayer(playerId);
					} else if (jnibean.getResponseCode() == 6) {
						closePlayer(playerId);
						ToastUtils.showToast(context, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT);
					} else {
						// With no chosen device, a stream_info reply that would start the player
						// does nothing.
						if (chooseItem != null) {
							createVidePlayer(chooseItem.getInfo().getEqupId(),
									0, 0);
						}
					}

				}
				break;
			case PfContext.CUTSUCCESS:
				ImageInfo Iinfo = (ImageInfo) msg.obj;
				// The snapshot record gets the current device name before it is stored, and the
				// camera icon goes back to its normal image.
				Iinfo.setdName(chooseItem.info.getDeviceName());
				dao.addImage(Iinfo);
				vrCam.setImageResource(R.drawable.vr_camera);
				ToastUtils.showToast(context, getResources().getString(
						R.string.cutSucc), Toast.LENGTH_SHORT);
				System.out.println("cut success.......................");
				break;
			case PfContext.THUMBSUCCESS:
				ImageInfo image = (ImageInfo) msg.obj;
				// Recording thumbnails get both the device id and the device name before they are
				// stored.
				image.setdId(chooseItem.info.getEqupId());
				image.setdName(chooseItem.info.getDeviceName());
				dao.addImage(image);
				break;
			case 4040:
				// Restart playback after a short delay
				if (isConnecting || isPlayer) {
					// closePlayer runs first. A background thread then waits 500 ms, so the UI
					// thread is not blocked, and posts STARTVIDEO for the same chooseItem, which
					// repeats the stream-info step.
					closePlayer(playerId);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Message m = new Message();
							m.what = STARTVIDEO;
							m.obj = chooseItem;
							handler.sendMessage(m);
						}
					}).start();
				}
				break;
			}
		}
	}
}
