/*
 * Plays a demo device's live stream in one of two render paths, chosen by the isVR intent extra: a
 * GLPlayView for the plain path, or a GLFrameSurface with a GLFrameRenderer for the VR path.
 * onCreate binds the views and reads the intent, then waits for layout to measure the player area
 * before a worker thread posts the stream-URL request. Results come back through MyHandler on the
 * UI thread: STARTVIDEO creates the native player, and DECODESUCC or POSTFRAMESIZE marks playback
 * as started. isPlayer and isconnecting together mark the state as idle, connecting or playing,
 * and every start, stop and mode click checks them; closeDemo returns both to idle. The VR mode
 * popups are built only after dingshiLin is measured, and a mode choice is written into
 * GLFrameRenderer's static fields.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.pellarel.perfect.bean.FrameSize;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.ButtonUtil;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every click, including those inside the popups, goes to onClick and is dispatched by view id;
 * the SurfaceHolder callbacks are registered only for the plain path's view and do nothing.
 */
public class LeshiVideoPlayerActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	public static final String TAG = "LeshiVideoPlayerActivity";
	
	private String deviceName = "";
	/**
	 * Sent as the "type" request parameter, either "sub" or "main"; getVideoPath forces "main" for
	 * VR and closeDemo puts it back to "sub".
	 */
	private String streamType = "sub";
	/**
	 * Becomes true only in the DECODESUCC or POSTFRAMESIZE handling, so it stays false while a
	 * connection is still pending; most buttons act only when it is true.
	 */
	private boolean isPlayer = false;
	private int btmHeight = 0;
	/**
	 * Alternates between 1 and 2 on each BD/HD switch and is passed to every native call, so a
	 * CONNFILURE tagged with the previous player's number can be told apart and ignored.
	 */
	private int playerId = 1;
	/**
	 * Width and Height are the measured size of frameRel, set once in the first layout pass; they
	 * stay 0 until then, which is why the first request waits for that pass.
	 */
	private int Width = 0;
	private int Height=0;
	private String userName = "";
	private boolean isconnecting = false;
	/**
	 * Portrait screen size (width is the shorter side), used for the landscape render size in
	 * onConfigurationChanged.
	 */
	private int ScWidth = 0;
	private int ScHeight = 0;
	/**
	 * Built only in the VR path, when POSTFRAMESIZE arrives; closeDemo sets it back to null.
	 */
	public GLFrameRenderer mFrameRender;
	/**
	 * Width of dingshiLin, used as the width of both mode popups and as the x offset that puts
	 * biguaPop under biguaLin.
	 */
	private int dingshiWidth=0;
	private int streamWidth=0;
	private boolean isVR = false;
	/**
	 * Mode numbers 1–6 belong to group 1 (topModleSel) and 7–10 to group 2 (biguaModleSel).
	 */
	private int currSelect = 1;//当前选中的模式
	private int currModle = 1;//当前选中的组别,1为顶式，2为壁挂
	/**
	 * While true, choosing a mode also closes its popup; in landscape the popup stays open at the
	 * right edge.
	 */
	private boolean isScreenPort = true;
	
	/**
	 * Code the handler sends to itself once a successful response yields a URL.
	 */
	private static final int STARTVIDEO=12714;
	private RelativeLayout topRel;
	private ProgressBar probar;
	private FrameLayout framecontainer;

	private ImageView leshiBack;
	private RelativeLayout frameRel;

	private LinearLayout voiceLin;
	private LinearLayout ptzLin;
	private LinearLayout sclose;
	private LinearLayout allcloseLin;
	private LinearLayout xunhangLin;
	private LinearLayout leshi_playBackLin;
	private TextView streamText;

	private ImageView leishiVideo;
	private ImageView leshiCamera;
	private ImageView leshiAllclose;
	private TextView demoTitle;
	/**
	 * Created only in the VR branch of createVideoPlay, so mode clicks that touch it are guarded
	 * by isPlayer.
	 */
	private GLFrameSurface glSurface;
	/**
	 * Created only in the plain branch of createVideoPlay; onConfigurationChanged re-renders only
	 * when it is non-null.
	 */
	private GLPlayView video;
	private NativeMediaPlayer mPlayer;
	private MyHandler handler;
	private ImageView playerAgain;
	private LinearLayout leshiscreenLin;
	private LinearLayout vrOperate;
	private ImageView vrxunhang;
	private ImageView vrVoice;
	private ImageView vrClose;
	private LinearLayout muilt_operateLin;
	
	private LinearLayout parent;
	private LinearLayout btmLin;
	private LinearLayout dingshiLin;
	private LinearLayout biguaLin;
	
	/**
	 * These popup icons are bound inside getTopModlePop and getBiguaModlePop, so they stay null
	 * until dingshiLin's layout pass runs.
	 */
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
	
	private PopupWindow streamPop;
	private PopupWindow dingshiPop;
	private PopupWindow biguaPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getScreenPlexis();
		// Lets the screen rotate with the sensor; onDestroy restores portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.leshi_videoplayer_layout);

		// Order matters: getPlayerInfo uses views bound by both initAvplayer and initToWedget, and
		// initAvplayer also creates the handler that the request callbacks post to.
		initAvplayer();
		initToWedget();
		getPlayerInfo();
		
		ViewTreeObserver  containOb=frameRel.getViewTreeObserver();
		containOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the measurement and the automatic first request happen only
				// once, not on every relayout.
				frameRel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Width=frameRel.getWidth();
				Height=frameRel.getHeight();
				
				// The HTTP request runs on a worker thread; its result comes back to the UI thread
				// through handler as message 200 or 7651. Each start sets isconnecting on the UI
				// thread before its thread runs, so closeDemo, the close and start buttons and the
				// STARTVIDEO guard all see the connection in progress at once.
				isconnecting=true;
				new Thread(new Runnable() {
					public void run() {
						getVideoPath();
					}
				}).start();
				
			}
		});
		ViewTreeObserver  btmob=btmLin.getViewTreeObserver();
		btmob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				btmLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Used as the bottom offset so portrait popups open just above btmLin.
				btmHeight=btmLin.getHeight();
			}
		});
		
		ViewTreeObserver  dLin=dingshiLin.getViewTreeObserver();
		dLin.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				dingshiLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				dingshiWidth=dingshiLin.getWidth();
				
				// The popups take dingshiWidth as their width, so they can only be built here;
				// setPopListener must follow because it uses the image views these builders bind.
				dingshiPop = getTopModlePop();
				biguaPop=getBiguaModlePop();
				
				setPopListener();
			}
		});
		
		leshi_playBackLin.getViewTreeObserver();
		dLin.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				leshi_playBackLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// streamPop is sized to the width of leshi_playBackLin, the view it drops down
				// from.
				streamWidth=leshi_playBackLin.getWidth();
				streamPop=getHDBDPop();
			}
		});

	}
	
	
	private void initToWedget(){
		dingshiLin=(LinearLayout) findViewById(R.id.dingshiLin);
		biguaLin=(LinearLayout)findViewById(R.id.biguaLin);
		
		dingshiLin.setOnClickListener(this);
		biguaLin.setOnClickListener(this);
		
		parent=(LinearLayout) findViewById(R.id.parent);
		btmLin=(LinearLayout) findViewById(R.id.btmLin);
		
		xunhangLin=(LinearLayout) findViewById(R.id.xunhangLin);
		vrxunhang=(ImageView) findViewById(R.id.vr_xunhan);
		vrVoice=(ImageView) findViewById(R.id.vr_voice);
		vrVoice.setOnClickListener(this);
		vrClose=(ImageView) findViewById(R.id.vr_close);
		vrClose.setOnClickListener(this);
		allcloseLin=(LinearLayout)findViewById(R.id.allcloseLin);
		
		xunhangLin.setOnClickListener(this);
		streamText=(TextView) findViewById(R.id.muilt_playBack);
	}


	/**
	 * 获取视屏地址
	 */
	private void getVideoPath(){
		// Runs on a worker thread. The request sends device_name, the current hour as "time", and
		// "type". The callbacks turn the result into handler messages: success carries the raw
		// body as RESPONSE_RIGHT, and failure sends CONNFILURE with no obj, which the handler
		// treats as matching any playerId.
		if (isVR){
			streamType="main";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_name", deviceName);
		System.out.println("current time is "+getCuttHoure());
		params.put("time", getCuttHoure()+"");
		params.put("type", streamType);
		HttpInferaceFactory.getPostResponse(PfContext.actionGetDemoDeviceUrl, params, new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String response) {
				System.out.println("httpresponse fg = "+response);
				// Posting through handler moves the result onto the UI thread, where all view and
				// state changes happen.
				Message msg=Message.obtain();
				msg.what=PfContext.RESPONSE_RIGHT;
				msg.obj=response;
				handler.sendMessage(msg);
			}
			@Override
			public void responseError(int errorCode) {
				System.out.println("httpresponse fg errorCode = "+errorCode);
				Message msg=Message.obtain();
				LogUtil.debugLog("handler##closCONNFILURE111111111111");
				msg.what=PfContext.CONNFILURE;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 获取当前屏幕的宽高
	 */
	private void getScreenPlexis() {
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Kept as the portrait size (width the shorter side) even when the activity opens in
		// landscape, since the landscape case swaps them.
		ScWidth=Math.min(dm.widthPixels, dm.heightPixels);
		ScHeight=Math.max(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 通知服务端当前所在的页面	
	 */
	private void scanDeviceVideo() {
		// Request whose answer is only printed and whose failure is ignored; the handler calls it
		// on a new thread each time playback begins.
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_name", deviceName);
		HttpInferaceFactory.getPostResponse(PfContext.actionAddDemoPlaySumUrl, params, new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String response) {
				System.out.println("response............"+response);
			}
			@Override
			public void responseError(int errorCode) {
				
			}
		});
	}
	/**
	 * 创建显示SurfaceView
	 */
	private void initSurfaceView(int videoWidth,int videoHeight) {
		// VR path only, called from POSTFRAMESIZE once the video frame size is known. The renderer
		// gets both the container size and the frame size, and the surface joins the container
		// only here, so nothing is shown in VR until the first frame size arrives.
		mFrameRender = new GLFrameRenderer(this,glSurface,Width,Height,handler,videoWidth,videoHeight);
		System.out.println("0000000000000000000000000000000000");
		glSurface.setRenderer(mFrameRender);
		framecontainer.addView(glSurface);
		System.out.println("22222222222222222222222222222222222");
	}
	
	/**
	 * Returns isPlayer, which is false while a connection is still pending.
	 */
	public boolean getCurrentPlayerState(){
		return isPlayer;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait brings back the title bar, the bottom bar and the control row for the current
		// path. Any open VR popup is closed because landscape shows it at the right edge.
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			topRel.setVisibility(View.VISIBLE);
			
			if (isVR){
				vrOperate.setVisibility(View.VISIBLE);	
				
				if (biguaPop!=null){
					biguaPop.dismiss();
				}
				
				if (dingshiPop!=null){
					dingshiPop.dismiss();
				}
			}else{
				leshiscreenLin.setVisibility(View.VISIBLE);
			}
			btmLin.setVisibility(View.VISIBLE);
			
			if (video!=null){
				// Redraws the plain-path video at the measured player size.
				GLRenderer.renderVideo(playerId, 0, 0, Width, Height);
				NativeMediaPlayer.drawFrame(video);
			}
			isScreenPort=true;
			
			
		}
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){

			topRel.setVisibility(View.GONE);
			if (isVR){
				vrOperate.setVisibility(View.GONE);
				
				if (biguaPop!=null){
					biguaPop.dismiss();
				}
				
				if (dingshiPop!=null){
					dingshiPop.dismiss();
				}
				
				// In landscape the popup for the current group reopens at the right edge, 50
				// pixels in, but only while playing or connecting.
				if (isPlayer || isconnecting){
					
					if (currModle==1){
						dingshiPop.showAtLocation(parent, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 50, 0);	
					}else{
						biguaPop.showAtLocation(parent, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 50, 0);	
					}
				}
			}else{
				leshiscreenLin.setVisibility(View.GONE);
			}
			
			
			btmLin.setVisibility(View.GONE);
			if (video!=null){
				// Width and height are swapped because ScWidth and ScHeight hold the portrait size
				// read in onCreate; in landscape the screen is ScHeight wide and ScWidth tall.
				GLRenderer.renderVideo(playerId, 0, 0, ScHeight, ScWidth);
				NativeMediaPlayer.drawFrame(video);
			}
			
			isScreenPort=false;
		}
		
	}
	
	private void setPopListener(){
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

	/**
	 * 创建视屏播放任务
	 */
	private void createVideoPlay(String urlString) {
		// Both paths create a NativeMediaPlayer with the handler and start it under playerId; they
		// differ in the view passed and in two integer arguments. The VR branch clears the
		// container but does not add glSurface; POSTFRAMESIZE does that through initSurfaceView.
		if (isVR){
			glSurface = new GLFrameSurface(this);
			mPlayer = new NativeMediaPlayer(handler);
			mPlayer.NativeCreateMediaPlayer(glSurface, 1, urlString, "deviceId",
					0, 0, playerId, 0, userName, "", "", "", 0, 1);
			NativeMediaPlayer.JniStartDirectVideo(playerId);
			framecontainer.removeAllViews();
			
		}else{
			// The plain view is sized to the measured player area and added at once; its
			// SurfaceHolder callbacks go to this activity's empty methods.
			video = new GLPlayView(this,playerId,Width,Height,handler,"0");
			video.getHolder().addCallback(this);
			mPlayer = new NativeMediaPlayer(handler);
			mPlayer.NativeCreateMediaPlayer(video, 1, urlString, "deviceId",
					0, 0, playerId, 1, userName, "", "", "", 0, 0);
			NativeMediaPlayer.JniStartDirectVideo(playerId);
			framecontainer.removeAllViews();
			framecontainer.addView(video);
		}
	}
	

	/**
	 * 保存当前设备画面的信息
	 */
	private void cutDevicePage() {
		// Saved each time playback begins: a flag, the player-area size and the device name, under
		// fixed keys in the application's business data.
		PfContext.application.saveBusinessDate("cutDeviceBg", true);
		PfContext.application.saveBusinessDate("CutWidth", Width);
		PfContext.application.saveBusinessDate("CutHeight", Height);
		PfContext.application.saveBusinessDate("deviceName", deviceName);
	}

	
	/**
	 * 获取播放信息
	 */
	private void getPlayerInfo() {
		Intent i = getIntent();
		// deviceName feeds the title and every request; isVR picks the control row shown now and
		// the render path used later.
		deviceName = i.getStringExtra("deviceString");
		isVR=i.getBooleanExtra("isVR", false);
		demoTitle.setText(deviceName);
		if (isVR){
			leshiscreenLin.setVisibility(View.GONE);
			vrOperate.setVisibility(View.VISIBLE);
			allcloseLin.setVisibility(View.GONE);
		}else{
			vrOperate.setVisibility(View.GONE);
			leshiscreenLin.setVisibility(View.VISIBLE);
			allcloseLin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取当前的小时
	 */
	private int getCuttHoure() {
		// Hour of day in local time, 0–23; at 15:40 it returns 15, which getVideoPath sends as the
		// "time" parameter.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 初始化变量
	 */
	private void initAvplayer() {
		userName = PfContext.application.getPreference("userName");
		frameRel=(RelativeLayout) findViewById(R.id.playerLin);
		demoTitle = (TextView) findViewById(R.id.demoPlayerTitle);
		leshiBack = (ImageView) findViewById(R.id.leshi_back);
		framecontainer = (FrameLayout) findViewById(R.id.GLViewContainer);
		leshiBack.setOnClickListener(this);
		probar = (ProgressBar) findViewById(R.id.videoprogress);

		voiceLin = (LinearLayout) findViewById(R.id.leshi_voiceLin);
		ptzLin = (LinearLayout) findViewById(R.id.leshi_ptzLin);
		sclose = (LinearLayout) findViewById(R.id.leshi_scloeLin);

		voiceLin.setOnClickListener(this);
		ptzLin.setOnClickListener(this);
		sclose.setOnClickListener(this);

		leishiVideo = (ImageView) findViewById(R.id.leshi_video);
		leshiCamera = (ImageView) findViewById(R.id.leshi_camera);
		leshiAllclose = (ImageView) findViewById(R.id.leshi_allclose);

		leishiVideo.setOnClickListener(this);
		leshiCamera.setOnClickListener(this);
		leshiAllclose.setOnClickListener(this);
		// onCreate runs on the main thread, so this binds the handler to the main looper; messages
		// sent from worker threads are therefore handled on the UI thread.
		handler = new MyHandler(Looper.myLooper());
		leshi_playBackLin=(LinearLayout) findViewById(R.id.leshi_playBackLin);
		leshi_playBackLin.setOnClickListener(this);
		
		topRel=(RelativeLayout) findViewById(R.id.top);
		leshiscreenLin=(LinearLayout) findViewById(R.id.leshiscreenLin);
		muilt_operateLin=(LinearLayout) findViewById(R.id.muilt_operateLin);
		playerAgain = (ImageView) findViewById(R.id.playerAgain);
		playerAgain.setOnClickListener(this);
		vrOperate=(LinearLayout) findViewById(R.id.vr_operate);
	}

	@Override
	public void onBackPressed() {
		LogUtil.debugLog("handler##close player44444444444444");
		// Stops the native player before the activity finishes.
		closeDemo();
		
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Undoes the sensor orientation set in onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDestroy();
	}


	/**
	 * 停止视屏播放任务
	 */
	private void closeDemo() {
		// The native player is closed only when one is playing or connecting. Clearing both flags
		// here makes a late STARTVIDEO or POSTFRAMESIZE see isconnecting false and tear down again
		// instead of starting.
		if ( isPlayer || isconnecting){
			NativeMediaPlayer.JniCloseVideoPlay(playerId, "");
			isPlayer=false;
			isconnecting=false;
			// GLFrameRenderer's mode fields are static and outlive this player, so they are reset
			// here to keep the next VR playback from starting in the old mode.
			if (isVR && glSurface!=null && mFrameRender!=null){
				glSurface.isRun=false;
				GLFrameRenderer.displayMode=0;
				GLFrameRenderer.isPlayer=false;
				GLFrameRenderer.eyeMode=0;
				if (glSurface!=null){
					glSurface.unRigisterListener();
				}
				mFrameRender=null;
				xunhangLin.setVisibility(View.GONE);
			}
		}
		// The UI reset always runs, even when idle: popups closed, surface removed, retry button
		// shown, and the stream set back to BD/"sub" for the next request.
		dissStreamPop();
		
		framecontainer.removeAllViews();
		probar.setVisibility(View.GONE);
		playerAgain.setVisibility(View.VISIBLE);
		LogUtil.debugLog("handler##set BD111111111");
		streamText.setText("BD");
		streamType="sub";
	}

	/**
	 * Every network and player result passes through this handler, so the state flags are only
	 * changed on the UI thread.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A body such as {"code":0,"data":{...}} leads to a STARTVIDEO message that carries
			// data's "url". A non-zero code, a missing field or a parse failure leads to a
			// CONNFILURE message with no obj.
			case PfContext.RESPONSE_RIGHT:
				String response=(String) msg.obj;
				try {
					JSONObject object=new JSONObject(response);
					int code=object.getInt("code");
					if (code==0){
						JSONObject ob=object.getJSONObject("data");
						Message m=new Message();
						m.obj=ob.optString("url");
						LogUtil.debugLog("handler##closstart22222222222");
						m.what=STARTVIDEO;
						handler.sendMessage(m);
					}else{
						Message m=new Message();
						LogUtil.debugLog("handler##closCONNFILURE22222222222");
						m.what=PfContext.CONNFILURE;
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message ms=new Message();
					LogUtil.debugLog("handler##closCONNFILURE3333333333");
					ms.what=PfContext.CONNFILURE;
					handler.sendMessage(ms);
				}
				break;
			// Marks playback as started and hides the progress and retry views; unlike
			// POSTFRAMESIZE, it does not first check isconnecting.
			case PfContext.DECODESUCC:
				isconnecting=false;
				isPlayer=true;
				probar.setVisibility(View.GONE);
				playerAgain.setVisibility(View.GONE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						scanDeviceVideo();
					}
				}).start();
				cutDevicePage();
				break;
				
			case STARTVIDEO:
				// If the connection was cancelled while the request was in flight, closeDemo has
				// already cleared isconnecting, so the URL is dropped and cleanup runs again.
				if (!isconnecting){
					LogUtil.debugLog("handler##close player111111111111");
					closeDemo();
					return;
				}
				LogUtil.debugLog("handler##start player");
				playerAgain.setVisibility(View.GONE);
				createVideoPlay((String)msg.obj);
				break;
				
			case PfContext.CONNFILURE:
				LogUtil.debugLog("handler##close player222222222222");
				// 接口请求失败的消息不带播放器编号
				Integer pid=(Integer) msg.obj;
				// The null check must come first, because comparing a null Integer with playerId
				// would unbox it and throw. Example: after switching from player 1 to 2, a failure
				// tagged 1 is ignored, while an untagged one closes the player.
				if (pid == null || pid == playerId){
					closeDemo();
				}
				break;
				
			case PfContext.POSTFRAMESIZE:
				// Same cancellation guard as STARTVIDEO, for the VR path's first frame size.
				if (!isconnecting){
					LogUtil.debugLog("handler##close player3333333333333");
					closeDemo();
					return;
				}
				FrameSize frameSize=(FrameSize)msg.obj;
				isconnecting=false;
				// isPlayer must be true before setWinSel, because with false that method clears
				// every highlight instead of showing the current group and mode.
				isPlayer=true;
				probar.setVisibility(View.GONE);
				initSurfaceView(frameSize.getFrameWidth(),frameSize.getFrameHeight());
				
				System.out.println("POSTFRAMESIZE...........getFrameWidth is."+frameSize.getFrameWidth()+"  getFrameHeight is "+frameSize.getFrameHeight());
				GLFrameRenderer.isPlayer=true;
				setWinSel(isPlayer,currModle,currSelect);
				new Thread(new Runnable() {
					@Override
					public void run() {
						scanDeviceVideo();
					}
				}).start();
				cutDevicePage();
				break;
			default:
				break;
			}

		}
	}

	private PopupWindow getHDBDPop() {
		// Only the BD and HD options are left visible; both report to onClick.
		View v = View.inflate(this, R.layout.change_hd_bd_layout, null);
		PopupWindow pop = new PopupWindow(v, streamWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		v.findViewById(R.id.fluentTex).setOnClickListener(this);
		v.findViewById(R.id.fluentTex).setVisibility(View.GONE);
		v.findViewById(R.id.bdTex).setOnClickListener(this);
		v.findViewById(R.id.hdTex).setOnClickListener(this);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	private String getStringResouce(int id) {
		return getResources().getString(id);
	}


	/**
	 * 隐藏全部的播放模式POP
	 */
	private void dissStreamPop() {
		// Each popup is checked for null because all of them are built in layout listeners and may
		// not exist yet.
		if (streamPop!=null && streamPop.isShowing()){
			streamPop.dismiss();
		}
		if (biguaPop!=null && biguaPop.isShowing()){
			biguaPop.dismiss();
		}
		if (dingshiPop!=null && dingshiPop.isShowing()){
			dingshiPop.dismiss();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playerAgain:
			// Starts only from idle. isconnecting is set before the thread starts, so a second tap
			// cannot launch a second request.
			if (!isPlayer && !isconnecting){
				isconnecting=true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						getVideoPath();
					}
				}).start();
				leshiAllclose.setImageResource(R.drawable.smore_close_btn);
				probar.setVisibility(View.VISIBLE);
				playerAgain.setVisibility(View.GONE);
			}
			break;
		case R.id.dingshiLin:
			if (isPlayer){
				// Toggles dingshiPop and closes biguaPop first. Coming from group 2, it selects
				// mode 1 with displayMode 0; for example, group 2 with currSelect 8 becomes
				// currModle 1 and currSelect 1.
				if (dingshiPop.isShowing()){
					dingshiPop.dismiss();
				}else{
					
					if (biguaPop.isShowing()){
						biguaPop.dismiss();
					}
					dingshiPop.showAtLocation(parent, Gravity.LEFT|Gravity.BOTTOM, 0, btmHeight);
					if (currModle != 1){
						currModle = 1;
						if (currSelect!=1){
							currSelect = 1;
							glSurface.isRun=false;
							isShowXunhang(false);
							setWinSel(isPlayer,currModle,currSelect);
							GLFrameRenderer.displayMode=0;
							GLFrameRenderer.eyeMode=0;
						}
					}
				}
			}
			break;
		case R.id.biguaLin:
			if (isPlayer){
				// Same as dingshiLin, for group 2. Coming from group 1, it selects mode 7 with
				// displayMode 6, and the popup is offset by dingshiWidth so it sits under
				// biguaLin.
				if (biguaPop.isShowing()){
					biguaPop.dismiss();
				}else{
					
					if (dingshiPop.isShowing()){
						dingshiPop.dismiss();
					}
					biguaPop.showAtLocation(parent, Gravity.LEFT|Gravity.BOTTOM, dingshiWidth, btmHeight);
					if (currModle != 2){
						currModle = 2;
						
						if (currSelect!=7){
							glSurface.isRun=false;
							isShowXunhang(false);
							currSelect=7;
							setWinSel(isPlayer,currModle,currSelect);
							GLFrameRenderer.displayMode=6;
							GLFrameRenderer.eyeMode=0;
						}
					}
				}
			}
			break;
		case R.id.vr_voice:
			if (isPlayer){
				ToastUtils.showToast(this, getStringResouce(R.string.demo_function), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.vr_close:
			if (isPlayer || isconnecting){
				LogUtil.debugLog("handler##close player10 10 10 10 10");
				closeDemo();
				leshiAllclose.setImageResource(R.drawable.icon_connall_selector);
				isPlayer = false;
				isconnecting = false;
			}
			break;
		case R.id.xunhangLin:
			// Ignores a quick repeat tap, so the cruise state does not flip twice.
			if (ButtonUtil.isFastDoubleClick(R.id.xunhangLin)){
				break;
			}
			if (isPlayer){
				// Toggles cruise on the surface and swaps the button icon; runSmooth is called
				// only when turning it on.
				if (glSurface.isRun){
					glSurface.isRun=false;
					vrxunhang.setImageResource(R.drawable.xunhan_nor);
				}else{
					glSurface.isRun=true;
					vrxunhang.setImageResource(R.drawable.xunhang_touch);
					glSurface.runSmooth();
				}
			}
			break;
		case R.id.leshi_video:
			if (isPlayer){
				ToastUtils.showToast(this, getStringResouce(R.string.demo_function), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.leshi_allclose:
			// Works as start and stop: from idle it starts a request like playerAgain; otherwise
			// it closes and shows the connect icon again.
			if (!isPlayer && !isconnecting){
				isconnecting=true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						getVideoPath();
					}
				}).start();
				leshiAllclose.setImageResource(R.drawable.smore_close_btn);
				probar.setVisibility(View.VISIBLE);
				playerAgain.setVisibility(View.GONE);
			}else{
				LogUtil.debugLog("handler##close player999999999999999999");
				closeDemo();
				leshiAllclose.setImageResource(R.drawable.icon_connall_selector);
				isPlayer = false;
				isconnecting = false;
			}
			break;
		case R.id.popbigua:
			if (currSelect!=7 && isPlayer){
				if (currSelect!=7){
					currSelect=7;
					glSurface.isRun=false;
					isShowXunhang(false);
					setWinSel(isPlayer,currModle,currSelect);
					GLFrameRenderer.displayMode=6;
					GLFrameRenderer.eyeMode=0;
					
					if (isScreenPort && biguaPop.isShowing()){
						biguaPop.dismiss();
					}
					
				}
			}
			break;
		case R.id.jiaozhengImg:
			if (currSelect!=8 && isPlayer){
				currSelect=8;
				glSurface.isRun=false;
				isShowXunhang(false);
				setWinSel(isPlayer,currModle,currSelect);
				GLFrameRenderer.displayMode=7;
				GLFrameRenderer.eyeMode=0;
				
				if (isScreenPort && biguaPop.isShowing()){
					biguaPop.dismiss();
				}
			}
			break;
		case R.id.guangjiaoImg:
			if (currSelect!=9 && isPlayer){
				currSelect=9;
				setWinSel(isPlayer,currModle,currSelect);
				// Sets the imaging type on the renderer's hwin handle, then sets depth from
				// FHSDK's maximum for that handle.
				FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
				glSurface.isRun=false;
				isShowXunhang(false);
				GLFrameRenderer.displayMode=6;
				GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
				
				if (isScreenPort && biguaPop.isShowing()){
					biguaPop.dismiss();
				}
			}
			break;
		case R.id.bdTex:
			// Switches to the sub stream only while playing or connecting and only if not already
			// on it. playerId is flipped so failures from the old player are ignored; isconnecting
			// is set on the UI thread before the new request starts.
			if (!streamType.equals("sub") && (isPlayer || isconnecting)) {
				LogUtil.debugLog("handler##close player7777777777777");
				closeDemo();
				if (playerId == 1) {
					playerId = 2;
				} else {
					playerId = 1;
				}
				leshiAllclose.setImageResource(R.drawable.icon_connall_selector);
				isPlayer = false;
				isconnecting = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						streamType = "sub";
						getVideoPath();
					}
				}).start();
				leshiAllclose.setImageResource(R.drawable.smore_close_btn);
				probar.setVisibility(View.VISIBLE);
				playerAgain.setVisibility(View.GONE);
				LogUtil.debugLog("handler##set BD 222222222222");
				streamText.setText("BD");
			}
			break;
		case R.id.hdTex:
			// HD counterpart of bdTex. The worker thread sets "main" just before the request,
			// because closeDemo has just reset streamType to "sub". Example: playing "sub" on
			// player 1, HD closes 1, switches to 2 and requests "main".
			if (!streamType.equals("main") && (isPlayer || isconnecting)) {
				LogUtil.debugLog("handler##close player666666666666");
				closeDemo();
				if (playerId == 1) {
					playerId = 2;
				} else {
					playerId = 1;
				}
				leshiAllclose.setImageResource(R.drawable.icon_connall_selector);
				isPlayer = false;
				isconnecting = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						streamType = "main";
						getVideoPath();
					}
				}).start();
				leshiAllclose.setImageResource(R.drawable.smore_close_btn);
				probar.setVisibility(View.VISIBLE);
				playerAgain.setVisibility(View.GONE);
				LogUtil.debugLog("handler##set HD1111111");
				streamText.setText("HD");
			}
			break;
		case R.id.leshi_back:
			LogUtil.debugLog("handler##close player55555555555");
			closeDemo();

			finish();
			
			break;
		case R.id.leshi_voiceLin:
			if (isPlayer){
				ToastUtils.showToast(this, getStringResouce(R.string.demo_function), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.leshi_ptzLin:
			if (isPlayer){
				ToastUtils.showToast(this, getStringResouce(R.string.demo_function), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.leshi_scloeLin:
			// Acts only while playing, not while connecting.
			if (isPlayer){
				LogUtil.debugLog("handler##close player888888888888888");
				closeDemo();
				leshiAllclose.setImageResource(R.drawable.icon_connall_selector);
				isPlayer = false;
				
			}
			break;
			
		case R.id.leshi_playBackLin:
			if (streamPop!=null && streamPop.isShowing()){
				streamPop.dismiss();
			}else{
				if (isPlayer){
					// The four-argument showAsDropDown is why onClick carries the NewApi
					// suppression.
					streamPop.showAsDropDown(leshi_playBackLin, 0, 0,5);
				}
			}
			break;
			
		case R.id.leshi_camera:
			if (isPlayer){
				ToastUtils.showToast(this, getStringResouce(R.string.demo_function), Toast.LENGTH_SHORT);
			}
			
			break;
			
		case R.id.vrsensor:
			// The only mode that sets eyeMode 3; it also sets vDegrees from FHSDK's maximum for
			// hwin.
			if (currSelect!=2 && isPlayer){
				currSelect=2;
				glSurface.isRun=false;
				isShowXunhang(false);
				setWinSel(isPlayer,currModle,currSelect);
				GLFrameRenderer.displayMode=0;
				GLFrameRenderer.eyeMode=3;
				GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
				if (isScreenPort && dingshiPop.isShowing()){
					dingshiPop.dismiss();
				}
				
				
			}
			break;
			
		case R.id.fishNor:
			if (currSelect!=1 && isPlayer){
				currSelect=1;
				setWinSel(isPlayer,currModle,currSelect);
				GLFrameRenderer.displayMode=0;
				GLFrameRenderer.eyeMode=0;
				glSurface.isRun=false;
				isShowXunhang(false);
				if (isScreenPort && dingshiPop.isShowing()){
					dingshiPop.dismiss();
				}
				
			}
			break;
			
		case R.id.danzhanImg:
			if (currSelect!=3 && isPlayer){
				currSelect=3;
				glSurface.isRun=false;
				isShowXunhang(false);
				setWinSel(isPlayer,currModle,currSelect);
				GLFrameRenderer.displayMode=3;
				GLFrameRenderer.eyeMode=0;
				if (isScreenPort && dingshiPop.isShowing()){
					dingshiPop.dismiss();
				}
				
			}
			break;
		case R.id.sipingImg:
			// The only mode that turns cruise on: it shows the cruise button and starts runSmooth
			// immediately.
			if (currSelect!=4 && isPlayer){
				currSelect=4;
				setWinSel(isPlayer,currModle,currSelect);
				GLFrameRenderer.displayMode=0;
				GLFrameRenderer.eyeMode=2;
				glSurface.isRun=true;
				isShowXunhang(true);
				glSurface.runSmooth();
				if (isScreenPort && dingshiPop.isShowing()){
					dingshiPop.dismiss();
				}
				
			}
			break;
		case R.id.shuangzhanImg:
			if (currSelect!=5 && isPlayer){
				currSelect=5;
				setWinSel(isPlayer,currModle,currSelect);
				GLFrameRenderer.displayMode=4;
				GLFrameRenderer.eyeMode=0;
				glSurface.isRun=false;
				isShowXunhang(false);
				if (isScreenPort && dingshiPop.isShowing()){
					dingshiPop.dismiss();
				}
				
				
			}
			break;
		case R.id.yuantongImg:
			if (currSelect!=6 && isPlayer){
				currSelect=6;
				setWinSel(isPlayer,currModle,currSelect);
				GLFrameRenderer.displayMode=5;
				GLFrameRenderer.eyeMode=0;
				glSurface.isRun=false;
				isShowXunhang(false);
				if (isScreenPort && dingshiPop.isShowing()){
					dingshiPop.dismiss();
				}
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置模式的选择
	 */
	private void setWinSel(boolean isPlyay,int currModle,int currSel){
		// The currModle parameter hides the field of the same name. When playing, it resets both
		// view angles to 0, shades the active group's tab, closes the other group's popup and
		// highlights one mode. When not playing, it clears both tabs and all ten icons.
		if (isPlyay){
			GLFrameRenderer.vDegrees = 0;
			GLFrameRenderer.hDegrees = 0;
			if (currModle == 1){
				dingshiLin.setBackgroundColor(Color.parseColor("#efefef"));
				biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));
				if (biguaPop.isShowing()){
					biguaPop.dismiss();
				}
				topModleSel(currSel);
				
			}else if (currModle == 2){
				dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
				biguaLin.setBackgroundColor(Color.parseColor("#efefef"));
				if (dingshiPop.isShowing()){
					dingshiPop.dismiss();
				}
				
				biguaModleSel(currSel);
			}
		}else{
			dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
			biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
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
	 * 顶式组的模式选择
	 */
	private void topModleSel(int currSel){
		// Every caller passes currSelect, so the field tests in the first three branches and the
		// parameter tests in the rest see the same value. A value outside 1–6 leaves the icons
		// unchanged.
		if (currSelect==1){
			fishNor.setImageResource(R.drawable.icon_fishnor_on);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			
		}else if (currSelect==2){
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_on);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		}else if (currSelect==3){
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_on);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			
		}else if (currSel == 4){
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_on);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			
		}else if (currSel == 5){
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_on);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			
		}else if (currSel  ==6){
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_on);
			
		}
	}
	
	/**
	 * 壁挂组的模式选择
	 */
	private void biguaModleSel(int currSel){
		// Highlights exactly one of the four group-2 icons for values 7–10; any other value leaves
		// them as they are.
		if (currSel == 7){
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_on);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
			
		}else if (currSel == 8){
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_on);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		}else if (currSel == 9){
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_on);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		}else if (currSel == 10){
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_on);
		}
	}
	
	/**
	 * 是否显示巡航按钮
	 */
	public void isShowXunhang(boolean show){
		// Showing the button also resets its icon to the active image, because the modes that call
		// this start cruise at the same time.
		if (show){
			xunhangLin.setVisibility(View.VISIBLE);
			vrxunhang.setImageResource(R.drawable.xunhang_touch);
		}else{
			xunhangLin.setVisibility(View.GONE);
		}
	}

	/**
	 * 顶式模式弹窗
	 */
	private PopupWindow getTopModlePop() {
		View view = LayoutInflater.from(this).inflate(R.layout.topmodle_pop_layout, null);
		// Binds the six group-1 icons that setPopListener and setWinSel later use.
		PopupWindow pop = new PopupWindow(view, dingshiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		shuangzhanImg=(ImageView) view.findViewById(R.id.shuangzhanImg);
		danzhanImg=(ImageView) view.findViewById(R.id.danzhanImg);
		sipingImg=(ImageView) view.findViewById(R.id.sipingImg);
		yuantongImg=(ImageView) view.findViewById(R.id.yuantongImg);
		vSensorImg=(ImageView) view.findViewById(R.id.vrsensor);
		fishNor=(ImageView)view.findViewById(R.id.fishNor);
		
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	
	}
	
	/**
	 * 壁挂模式弹窗
	 */
	private PopupWindow getBiguaModlePop() {
		View v = LayoutInflater.from(this).inflate(R.layout.bigugmodle_pop_layout, null);
		// Uses dingshiWidth as well, so both mode popups have the same width.
		PopupWindow pop = new PopupWindow(v, dingshiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		jiaozhengImg=(ImageView)v.findViewById(R.id.jiaozhengImg);
		popbigua=(ImageView)v.findViewById(R.id.popbigua);
		guangjiaoImg=(ImageView)v.findViewById(R.id.guangjiaoImg);
		banyuanImg=(ImageView)v.findViewById(R.id.banyuanImg);
		
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	
	}

	/**
	 * These callbacks are empty; the native player is handed the view directly in createVideoPlay.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
