/*
 * Plays a live video stream from one device through a native player and an OpenGL surface, with
 * controls for view mode, cruise, audio, snapshots and recording. On first layout it measures the
 * video area and posts STARTPLAY to MyHandler, which asks the device for stream info. Native
 * replies come back to that handler as JNIRESPONSECODE messages and either retry, give up, or open
 * the live stream through startConnVideoPlay. When a POSTFRAMESIZE message reports the frame size,
 * the renderer is built, the surface is attached and isPlayer turns true. The isConnecting and
 * isPlayer flags gate the controls, and closeVideoPlay tears down by resetting them, the
 * renderer's static display state and the mode popups.
 */
package com.pellarel.perfect.ui;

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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.bean.FrameSize;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.utils.ButtonUtil;
import com.pellarel.perfect.utils.FileUtil;
import com.pellarel.perfect.utils.JniRequestUtils;
import com.pellarel.perfect.utils.ToastUtils;
import com.pellarel.perfect.view.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick serves the bottom bar, the retry and close
 * buttons and every icon inside the two mode popups, dispatching on view id.
 */
public class SnVideoPlayActivity extends BaseActivity implements OnClickListener {
	private TitleView snVideoTitle;//播放界面的titleview
	private RelativeLayout parentRel;
	private GLFrameSurface glSurface;
	private ProgressBar videoprogress;//连接的时候的进度条
	private ImageView playerAgain;//重试连接按钮
	private LinearLayout dingshiLin;//下边定时模式那块↓
	private LinearLayout biguaLin;
	private LinearLayout xunhangLin;
	private LinearLayout btmLin;
	private LinearLayout parent;
	private ImageView leshiCamera;//截图
	private ImageView leshi_allclose;//断开或重新连接
	private FrameLayout glContains;
	private ImageView vrxunhang;//巡航
	private LinearLayout voiceLin;
	private ImageView vrVoice;
	private LinearLayout vrcloseLin;
	private ImageView leshi_video;
	/**
	 * Replaced by a new instance in startConnVideoPlay and in onResume; every instance is built
	 * with handler, so its replies land in MyHandler.
	 */
	private NativeMediaPlayer nativePlayer;
	/**
	 * Stays null until the first POSTFRAMESIZE; closeVideoPlay checks it before resetting the
	 * renderer's static display fields.
	 */
	public GLFrameRenderer mFrameRender;
	private String deviceName = "";
	private int mWidth = 0;//播放视图的宽
	private int mHeight = 0;
	private int btmHeight = 0;//底部栏高度，用作pop的偏移
	private int channelId = 0;//连接播放传递的channelid
	/**
	 * Window id passed to every per-player native call here (play, close, record, audio); this
	 * class never reassigns it.
	 */
	private int playerId = 1;
	/**
	 * Message code for start-or-restart; onCreate, the retry buttons and the delayed restart
	 * threads all send it.
	 */
	private final static int STARTPLAY = 20170323;
	private int maxChannelId = 0;//最大的channelid
	/**
	 * Passed only to NativeCreateMediaPlayer; the play request map carries its own stream_id
	 * value.
	 */
	private int streamId = 2;
	private ImageView shuangzhanImg;//双战
	private ImageView danzhanImg;//单战
	private ImageView sipingImg;//四平
	private ImageView yuantongImg;//园筒
	private ImageView vSensorImg;//3d体感
	private ImageView fishNor;//鱼眼
	private String userName = "";
	private int dingshiWidth = 0;
	/**
	 * True from startgetStreamInfo until a frame size arrives or closeVideoPlay runs; when both
	 * this and isPlayer are false the screen is idle.
	 */
	private boolean isConnecting = false;
	/**
	 * True only between POSTFRAMESIZE and closeVideoPlay; mode, cruise, audio, snapshot and record
	 * controls do nothing while it is false.
	 */
	private boolean isPlayer = false;
	/**
	 * Values 1 to 6 belong to the dingshi popup group and 7 to 10 to the bigua group;
	 * closeVideoPlay puts it back to 1.
	 */
	private int currSelect = 1;//当前模式
	private int currModle = 1;//当前模式组，1为定时模式，2为bigua模式
	private ImageView jiaozhengImg;//矫正
	private ImageView popbigua;
	private ImageView guangjiaoImg;//广角
	private ImageView banyuanImg;//半园
	private PopupWindow dingshiPop;//定时模式poput
	private PopupWindow biguaPop;//bigua模式poput
	private boolean isVoice = false;//是否开始有声音
	private boolean isRecording = false;//是否开始录像
	/**
	 * Built on the looper of onCreate, the main thread; native players are given it, so their
	 * callbacks and the delayed restarts are handled on the UI thread.
	 */
	private MyHandler handler;
	private DAO dao;
	private EqupInfo info;
	/**
	 * Folder of the raw .h264 recording, set by openRecord and read by the conversion thread in
	 * closeRecord.
	 */
	private String dpath = "";
	private ChooseItem selectChose;
	/**
	 * Also stored as thumbName in business data; closeRecord copies it into a local before
	 * starting conversion.
	 */
	private String orginStreamName = "";//流的原始名称
	private boolean isScreenView = true;//竖屏时为true，选择模式后关闭pop
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vrplayer_layout);
		// Order matters: initWedget creates the views and the handler, getEqupData needs
		// snVideoTitle and fills info, and setSelectChoose reads info.
		initWedget();
		getEqupData();
		setSelectChoose();
		initToListener();
		// Runs once after the first layout: the listener removes itself, records the video area's
		// size for the renderer and for snapshots, and starts playback only if nothing is already
		// connecting or playing.
		ViewTreeObserver videoScreen = parentRel.getViewTreeObserver();
		videoScreen.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				parentRel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mWidth = parentRel.getWidth();
				mHeight = parentRel.getHeight();
				if (!isConnecting && !isPlayer) {
					Message m = new Message();
					m.what =STARTPLAY;
					handler.sendMessage(m);
				}
			}
		});
		// Posted so dingshiLin has been measured; both popups take its width, and the popup icon
		// views exist only after the two builders run, which is why setPopListener comes last.
		dingshiLin.post(new Runnable() {
			
			@Override
			public void run() {
				dingshiWidth = dingshiLin.getMeasuredWidth();
				dingshiPop=getTopModlePop();
				biguaPop=getBiguaModlePop();
				setPopListener();
			}
		});
		// Measures the bottom bar once; its height is the vertical offset that places the portrait
		// popups just above the bar.
		ViewTreeObserver btmob = btmLin.getViewTreeObserver();
		btmob.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				btmLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				btmHeight=btmLin.getHeight();
			}
		});
	}
	
	/**
	 * Packs playerId, channelId and info into a ChooseItem through both its setters and its
	 * fields; it must follow getEqupData because info is read here.
	 */
	private void setSelectChoose(){
		selectChose= new ChooseItem();
		selectChose.setPlayerId(playerId);
		selectChose.setMode(channelId);
		selectChose.playerId = playerId;
		selectChose.info=info;
		selectChose.setInfo(info);
		selectChose.mode = channelId;
	}

	/**
	 * 为onpop设置事件监听
	 */
	private void setPopListener(){
		// Each of these views is assigned by getTopModlePop or getBiguaModlePop, so this must run
		// after both.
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
	 * 给模式按钮和底部按钮设置listener
	 */
	private void initToListener()
	{
		dingshiLin.setOnClickListener(this);
		biguaLin.setOnClickListener(this);
		xunhangLin.setOnClickListener(this);
		playerAgain.setOnClickListener(this);
		leshi_allclose.setOnClickListener(this);
		voiceLin.setOnClickListener(this);
		vrcloseLin.setOnClickListener(this);
		leshiCamera.setOnClickListener(this);
		leshi_video.setOnClickListener(this);
	}
	
	/**
	 * Inflates the dingshi popup at dingshiWidth wide and stores its six icon views in fields;
	 * those fields stay null until this runs.
	 */
	private PopupWindow getTopModlePop(){
		View view = LayoutInflater.from(this).inflate(R.layout.topmodle_pop_layout, null);
		PopupWindow pop = new PopupWindow(view, dingshiWidth, LayoutParams.WRAP_CONTENT);
		shuangzhanImg = (ImageView) view.findViewById(R.id.shuangzhanImg);
		danzhanImg = (ImageView) view.findViewById(R.id.danzhanImg);
		sipingImg = (ImageView) view.findViewById(R.id.sipingImg);
		yuantongImg = (ImageView) view.findViewById(R.id.yuantongImg);
		vSensorImg = (ImageView)view.findViewById(R.id.vrsensor);
		fishNor = (ImageView) view.findViewById(R.id.fishNor);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Touches outside the popup are turned off, so the popups are closed by the tab taps,
		// rotations and picks handled in this class.
		pop.setOutsideTouchable(false);
		
		return pop;
	}
	
	/**
	 * bigua模式pop
	 */
	private PopupWindow getBiguaModlePop(){
		// Built like the dingshi popup, at the same width, holding the four bigua icons.
		View v = LayoutInflater.from(this).inflate(R.layout.bigugmodle_pop_layout,null);
		PopupWindow pop = new PopupWindow(v,dingshiWidth,LayoutParams.WRAP_CONTENT);
		jiaozhengImg= (ImageView) v.findViewById(R.id.jiaozhengImg);
		popbigua = (ImageView) v.findViewById(R.id.popbigua);
		guangjiaoImg = (ImageView) v.findViewById(R.id.guangjiaoImg);
		banyuanImg = (ImageView) v.findViewById(R.id.banyuanImg);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		
		return pop;
	}
	
	/**
	 * 获取播放需要使用数据
	 */
	private void getEqupData()
	{
		// Reads the device from application business data under the key sndevice; getEqupId is
		// called on it at once, so that entry must be set before this screen opens.
		info = (EqupInfo) PfContext.application.getBusinessDate("sndevice");
		snVideoTitle.setTitle(info.getEqupId());
	}
	
	private void initWedget()
	{
		snVideoTitle = (TitleView) findViewById(R.id.snplay_title);
		//右侧跳转至list界面
		snVideoTitle.setRightImg(R.drawable.playhistory_3x);
		// Stops any connecting or live session before opening SNPreViewActivity with info as the
		// vr_back extra; nothing happens while info is null.
		snVideoTitle.setRightOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (info!=null) {
					if (isConnecting||isPlayer) {
						closeVideoPlay(info);
					}
					Intent i = new Intent(SnVideoPlayActivity.this,SNPreViewActivity.class);
					i.putExtra("vr_back", info);
					startActivity(i);
				}
			}
		});
		//左侧按钮返回至父页面
		snVideoTitle.setLeftButtonOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops a connecting or live session and restores the connect icon before
				// finishing.
				if (isConnecting||isPlayer) {
					closeVideoPlay(info);
					leshi_allclose.setImageResource(R.drawable.icon_connall_selector);
				}
				finish();
			}
		});
		
		parentRel = (RelativeLayout) findViewById(R.id.playerLin);
		// Created before any NativeMediaPlayer, since each player is built with this handler.
		handler = new MyHandler(Looper.myLooper());
		nativePlayer = new NativeMediaPlayer(handler);
		videoprogress = (ProgressBar) findViewById(R.id.videoprogress);
		playerAgain = (ImageView) findViewById(R.id.playerAgain);
		dingshiLin = (LinearLayout) findViewById(R.id.dingshiLin);
		biguaLin = (LinearLayout) findViewById(R.id.biguaLin);
		xunhangLin = (LinearLayout) findViewById(R.id.xunhangLin);
		btmLin = (LinearLayout) findViewById(R.id.btmLin);
		parent = (LinearLayout) findViewById(R.id.parent);
		leshiCamera = (ImageView) findViewById(R.id.local_camera);
		leshi_allclose = (ImageView) findViewById(R.id.leshi_allclose);
		glContains = (FrameLayout) findViewById(R.id.GLViewContainer);
		vrxunhang = (ImageView) findViewById(R.id.vr_xunhan);
		voiceLin = (LinearLayout) findViewById(R.id.voiceLin);
		vrVoice = (ImageView) findViewById(R.id.vr_voice);
		vrcloseLin = (LinearLayout) findViewById(R.id.vrcoleLin);
		leshi_video = (ImageView) findViewById(R.id.leshi_video);
		dao = new DAO(SnVideoPlayActivity.this);
	}
	
	
	/**
	 * 开始连接并播放实时视频
	 */
	private void startConnVideoPlay(EqupInfo local)
	{
		// Each connection gets a fresh GLFrameSurface and player; the surface is attached later by
		// initSurfaceView and detached by closeVideoPlay.
		glSurface = new GLFrameSurface(this);
		nativePlayer = new NativeMediaPlayer(handler);
		nativePlayer.NativeCreateMediaPlayer(glSurface, 2, "",local.getEqupId(), channelId, maxChannelId, playerId, streamId, userName, "", "","",0 , 1);
		// The play request is a map turned into the native request by
		// JniRequestUtils.getRequestToJni; it carries the device credentials with channel and
		// stream 0.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "cmd_play_live_video");
		params.put("device_id", local.getEqupId());
		params.put("dev_username", local.getLocalUser());
		params.put("dev_passwd", local.getLocalPwd());
		params.put("channel_id", 0);
		params.put("stream_id", 0);
		nativePlayer.JniVideoPlay(playerId, JniRequestUtils.getRequestToJni(params));
	}

	
	/* 
	 * 全屏、竖屏监听
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Returning to portrait restores the title and bottom bar, leaves fullscreen and closes
		// any popup; isScreenView true makes later mode picks close their popup.
		if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {//竖屏显示
			snVideoTitle.setVisibility(View.VISIBLE);
			btmLin.setVisibility(View.VISIBLE);
			full(false);
			System.out.println("...............show .....111..");
			if (biguaPop!=null&&biguaPop.isShowing()) {
				biguaPop.dismiss();
			}
			if (dingshiPop!=null&&dingshiPop.isShowing()) {
				System.out.println("...............show .....dissmiss..");
				dingshiPop.dismiss();
			}
			isScreenView = true;
		}
		
		// Landscape hides the title and bottom bar and, when a session is active, reopens the
		// current group's popup at the right edge 50 px in, where it stays open after picks
		// because isScreenView becomes false.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {//横屏
			snVideoTitle.setVisibility(View.GONE);
			full(true);
			btmLin.setVisibility(View.GONE);
			if (biguaPop!=null&&biguaPop.isShowing()) {
				biguaPop.dismiss();
			}
			if (dingshiPop!=null&&dingshiPop.isShowing()) {
				dingshiPop.dismiss();
			}
			System.out.println("...............show .......");
			if (isPlayer||isConnecting) {
				if (currModle==1) {
					dingshiPop.showAtLocation(parentRel, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 50, 0);
				}else {
					biguaPop.showAtLocation(parentRel, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 50, 0);
				}
				
			}
			isScreenView = false;
		}
	}
	
	
	
	/**
	 * Adds or removes FLAG_FULLSCREEN through the window attributes and adds or clears
	 * FLAG_LAYOUT_NO_LIMITS with it, so the two flags change together.
	 */
	private void full(boolean fullscreen){
		if(fullscreen){
			WindowManager.LayoutParams lp=getWindow().getAttributes();
			lp.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}else{
			WindowManager.LayoutParams attr=getWindow().getAttributes();
			attr.flags&=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the sensor rotate the screen while it is shown; onDestroy requests portrait again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Replies go to the handler of the last player made; take them back from the screen left.
		nativePlayer = new NativeMediaPlayer(handler);
	}

	/**
	 * 获取码流信息
	 */
	private void startgetStreamInfo(EqupInfo device)
	{
		// First step of a connection: shows the spinner, hides retry and marks isConnecting so
		// JNIRESPONSECODE replies are accepted; the answer is handled in MyHandler's
		// JNIRESPONSECODE case.
		videoprogress.setVisibility(View.VISIBLE);
		playerAgain.setVisibility(View.GONE);
		isConnecting = true;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "cmd_get_stream_info");
		params.put("device_id", device.getEqupId());
		params.put("channel_id", channelId);
		params.put("dev_username", device.getLocalUser());
		params.put("dev_passwd", device.getLocalPwd());
		System.out.println(".... deviceid = "+device.getEqupId());
		// Static call keyed by the device id rather than by playerId.
		NativeMediaPlayer.JniGetDeviceStreamStates(device.getEqupId(), JniRequestUtils.getRequestToJni(params));
	}
	
	
	/**
	 * Showing the cruise bar sets its icon to the running state; the siping pick is the only
	 * caller that shows it, and it also starts cruise.
	 */
	public  void isShowXunhang(boolean show)
	{
		if (show) {
			xunhangLin.setVisibility(View.VISIBLE);
			vrxunhang.setImageResource(R.drawable.xunhang_touch);
		}else {
			xunhangLin.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Clears isRecording and the record icon before closeRecord, so the UI shows stopped while
	 * conversion still runs in the background.
	 */
	private void stopRecord(int playerId){
		ToastUtils.showToast(SnVideoPlayActivity.this,getResources().getString(R.string.stopRecord),Toast.LENGTH_SHORT);
		isRecording = false;
		leshi_video.setImageResource(R.drawable.vr_video);
		closeRecord(playerId);
	}
	private void closeRecord(int playerId){
		// Stops the native recording first; the raw file is then converted from dpath (the h264
		// folder) into the video folder as an .mp4 of the same name.
		nativePlayer.JniVideoPlayerStopRecord(playerId);
		// Three folders under external storage /p2p: video for the .mp4 output, image for
		// thumbnails and h264 for raw recordings.
		final String dPath=Environment.getExternalStorageDirectory().getPath()+"/p2p"+"/video"+"/";
		final String imgPath=Environment.getExternalStorageDirectory().getPath()+"/p2p"+"/image"+"/";
		final String h264=Environment.getExternalStorageDirectory().getPath()+"/p2p"+"/h264"+"/";
		// Only the video output folder is created here; openRecord created the h264 folder.
		FileUtil.getDir(dPath);
		// Conversion runs off the UI thread. It uses the name of the recording just stopped,
		// taken here, so a new recording started meanwhile does not change which file it converts.
		final String name = orginStreamName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result=NativeMediaPlayer.JniToMp4File(dpath+name+".h264", dPath+name+".mp4");
				// On a negative result the matching .jpeg thumbnail and raw .h264 are removed and
				// the image record for that name is deleted; for name thum_X that is
				// image/thum_X.jpeg and h264/thum_X.h264.
				if(result<0){
					File file = new File(imgPath+name+".jpeg");
					File file1 = new File(h264+name+".h264");
					if(file.exists()){
						file.delete();
					}
					if(file1.exists()){
						file1.delete();
					}
					dao.deleteImage(name);
				}
			}
		}).start();
	}
	
	
	/**
	 * Does the full teardown only while connecting or playing; when idle it just hides the spinner
	 * and shows retry, so a second call changes nothing else.
	 */
	public void closeVideoPlay(EqupInfo info){
		if (isConnecting||isPlayer) {
			// An active recording is stopped and handed to conversion before the stream is closed.
			if(isRecording){
				stopRecord(playerId);
			}
			if(glSurface!=null){
				glSurface.isRun = false;
			}
			isShowXunhang(false);
			isVoice = false;
			vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
			// The stop request always sends channel 0, the same channel the play request uses.
			if (isConnecting||isPlayer) {
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("cmd", "cmd_stop_live_video");
				params.put("device_id", info.getEqupId());
				params.put("channel_id", 0);
				nativePlayer.JniCloseVideoPlay(playerId, JniRequestUtils.getRequestToJni(params));
				
			}
			// isPlayer goes false before dissmissPop, so its setWinSel call takes the branch that
			// turns every mode icon off.
			isPlayer = false;
			// These renderer fields are static and outlive the session; resetting them to 0
			// matches currSelect going back to 1, fisheye with displayMode 0 and eyeMode 0.
			if(mFrameRender!=null){
				GLFrameRenderer.displayMode = 0;
				GLFrameRenderer.isPlayer = false;
				GLFrameRenderer.eyeMode = 0;
			}
			System.out.println("close 1111111111111111111111");
			// The surface is removed from its container and its listener unregistered;
			// startConnVideoPlay makes a new one next time.
			if(glSurface!=null){
				glContains.removeView(glSurface);
				glSurface.unRigisterListener();
			}
			System.out.println("close 3333333333333333333");
			currSelect = 1;
			
			isConnecting = false;
			videoprogress.setVisibility(View.GONE);
			playerAgain.setVisibility(View.VISIBLE);
			dissmissPop();
		}else {
			videoprogress.setVisibility(View.GONE);
			playerAgain.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Sets one dingshi icon on and the other five off: 1 fisheye, 2 3D sensor, 3 danzhan, 4
	 * siping, 5 shuangzhan, 6 yuantong.
	 */
	private void topModleSel(int currSel){
		if(currSelect ==1){
			fishNor.setImageResource(R.drawable.icon_fishnor_on);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
		}else if (currSelect==2) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_on);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		}else if (currSelect ==3) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_on);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		}else if (currSel ==4) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_on);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		}else if (currSel == 5) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_on);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
		}else if (currSel ==6) {
			vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			fishNor.setImageResource(R.drawable.icon_fishnor_nor);
			shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
			danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
			sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
			yuantongImg.setImageResource(R.drawable.icon_yuantong_on);
		}
	}
	
	/**
	 * Same for the bigua popup: 7 bigua, 8 jiaozheng, 9 guangjiao, 10 banyuan; any other value
	 * changes nothing.
	 */
	private void biguaModleSel(int currSel){
		if (currSel ==7) {
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_on);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		}else if (currSel ==8) {
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_on);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		}else if (currSel == 9) {
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_on);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
		}else if (currSel ==10) {
			jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
			popbigua.setImageResource(R.drawable.icon_bigua_nor);
			guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
			banyuanImg.setImageResource(R.drawable.icon_banyuan_on);
		}
	}
	
	/**
	 * Closes whichever popup is open, then resets tab and icon highlights through setWinSel with
	 * selection 0.
	 */
	private void dissmissPop(){
		if (dingshiPop!=null&&dingshiPop.isShowing()) {
				dingshiPop.dismiss();
		}
		if (biguaPop!=null&&biguaPop.isShowing()) {
				biguaPop.dismiss();
		}
		setWinSel(isPlayer,currModle,0);
	}
	
	/**
	 * 设置查看模式
	 */
	private void setWinSel(boolean isPlyay,int currModle,int currSel){
		// When playing, zeroes the renderer's view angles, greys the active group's tab, closes
		// the other group's popup and lights the chosen icon; otherwise whitens both tabs and
		// turns all ten icons off. Example: setWinSel(true, 2, 9) greys biguaLin, closes
		// dingshiPop and lights guangjiao.
		if (isPlyay) {
			GLFrameRenderer.vDegrees = 0;
			GLFrameRenderer.hDegrees = 0;
			if (currModle==1) {
				dingshiLin.setBackgroundColor(Color.parseColor("#efefef"));
				biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));
				if (biguaPop.isShowing()) {
					biguaPop.dismiss();
				}
				topModleSel(currSel);
			}else if (currModle==2) {
				dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
				biguaLin.setBackgroundColor(Color.parseColor("#efefef"));
					if (dingshiPop.isShowing()) {
						dingshiPop.dismiss();
					}
				biguaModleSel(currSel);
			}
		}else {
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
	 * Drives the connection state machine on the main looper; its own copies of topModleSel,
	 * biguaModleSel, setWinSel and isShowXunhang shadow the activity's, so calls inside
	 * handleMessage use these.
	 */
	class MyHandler extends Handler{

		private MyHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// First frame size means the stream is live: the credentials are saved under the
			// device id, the state moves from connecting to playing, the renderer is built for
			// this size and the current mode's icons are lit.
			case PfContext.POSTFRAMESIZE://收到视频帧尺寸，开始渲染
				FrameSize frameSize = (FrameSize)msg.obj;
				PfContext.application.savePreference(info.getEqupId(), stringToJson(info.getLocalUser(), info.getLocalPwd()));
				isConnecting = false;
				isPlayer = true;
				videoprogress.setVisibility(View.GONE);
				initSurfaceView(frameSize.getFrameWidth(),frameSize.getFrameHeight());
				System.out.println("POSTFRAMESIZE...........getFrameWidth is."+frameSize.getFrameWidth()+"  getFrameHeight is "+frameSize.getFrameHeight());
				GLFrameRenderer.isPlayer = true;
				setWinSel(isPlayer, currModle, currSelect);
				break;
			case PfContext.JNIRESPONSECODE://JNI响应
				// Replies that arrive while both flags are false, as after closeVideoPlay, are
				// ignored.
				if(!isConnecting&&!isPlayer){
					break;
				}
				final JniResponseBean jnibean = (JniResponseBean) msg.obj;
				System.out.println("JNIRESPONSECODE............................."+jnibean.getType());
				// session_status reply: 200 closes and restarts after 500 ms; 6 closes, shows the
				// username error and finishes; any other code asks for stream info again.
				if (jnibean.getType().equals("session_status")) {
					if (jnibean.getResponseCode()==200) {
						
						closeVideoPlay(info);
						// The 500 ms wait runs on a plain thread so the UI thread is not blocked;
						// the STARTPLAY it posts is dropped if the screen is finishing.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message m = new Message();
								m.what = STARTPLAY;
								handler.sendMessage(m);
							}
						}).start();
					}else if (jnibean.getResponseCode()==6) {
						closeVideoPlay(info);
						ToastUtils.showToast(SnVideoPlayActivity.this,getResources().getString(R.string.username_error),Toast.LENGTH_SHORT);
						finish();
					}else {
						startgetStreamInfo(info);
					}
				}else if (jnibean.getType().equals("stream_info")) {
					if (jnibean.getResponseCode()==200) {
						closeVideoPlay(info);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message m = new Message();
								m.what = STARTPLAY;
								handler.sendMessage(m);
							}
						}).start();
					}else if (jnibean.getResponseCode()==6) {
						closeVideoPlay(info);
						ToastUtils.showToast(SnVideoPlayActivity.this,getResources().getString(R.string.username_error),Toast.LENGTH_SHORT);
						finish();
					}else {
						startConnVideoPlay(info);//开始连接
					}
				}
				break;
				//处理截图
			case PfContext.THUMBSUCCESS:
				// Thumbnail result: the image is tagged with this device's id and name and stored.
				ImageInfo image = (ImageInfo) msg.obj;
				image.setdId(info.getEqupId());
				image.setdName(info.getDeviceName());
				dao.addImage(image);
				break;
			case PfContext.CONNFILURE://连接失败
				System.out.println("connect failure...........................");
				closeVideoPlay(info);
			break;
			case PfContext.CUTSUCCESS: 
				//处理滚图截图
                    ImageInfo imageItem = (ImageInfo) msg.obj;
                    imageItem.setdName(info.getEqupId());
                    dao.addImage(imageItem);
                    // Sets back the icon that the snapshot button turned on.
                    leshiCamera.setImageResource(R.drawable.vr_camera);
                    ToastUtils.showToast(SnVideoPlayActivity.this,getResources().getString(R.string.cutSucc),Toast.LENGTH_SHORT);
                    System.out.println("cut success.......................");
               break;
			// Code 4040 gets the same close-and-restart-after-500-ms handling as a 200 reply.
			case 4040:
				closeVideoPlay(info);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.what = STARTPLAY;
						handler.sendMessage(m);
					}
				}).start();
				break;
			case STARTPLAY:
				// A restart that arrives once the screen is leaving is dropped, so it does not
				// connect again for a screen that is gone.
				if (!isFinishing()) {
					startgetStreamInfo(info);
				}
				break;
			// Code 13941 only closes both popups.
			case 13941:
				System.out.println("..............13941.....");
				if (biguaPop!=null) {
					biguaPop.dismiss();
				}
				if (dingshiPop!=null) {
					dingshiPop.dismiss();
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Handler-side copy of the activity's topModleSel with the same branches; icon changes
		 * have to be made in both.
		 */
		private void topModleSel(int currSel){
			if(currSelect ==1){
				fishNor.setImageResource(R.drawable.icon_fishnor_on);
				shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
				danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
				sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
				yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
				vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
			}else if (currSelect==2) {
				vSensorImg.setImageResource(R.drawable.icon_vrsensor_on);
				fishNor.setImageResource(R.drawable.icon_fishnor_nor);
				shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
				danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
				sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
				yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			}else if (currSelect ==3) {
				vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
				fishNor.setImageResource(R.drawable.icon_fishnor_nor);
				shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
				danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_on);
				sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
				yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			}else if (currSel ==4) {
				vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
				fishNor.setImageResource(R.drawable.icon_fishnor_nor);
				shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
				danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
				sipingImg.setImageResource(R.drawable.icon_vrsiping_on);
				yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			}else if (currSel == 5) {
				vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
				fishNor.setImageResource(R.drawable.icon_fishnor_nor);
				shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_on);
				danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
				sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
				yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
			}else if (currSel ==6) {
				vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
				fishNor.setImageResource(R.drawable.icon_fishnor_nor);
				shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
				danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
				sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
				yuantongImg.setImageResource(R.drawable.icon_yuantong_on);
			}
		}
		
		
		/**
		 * Handler-side copy of the activity's biguaModleSel.
		 */
		private void biguaModleSel(int currSel){
			if (currSel ==7) {
				jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
				popbigua.setImageResource(R.drawable.icon_bigua_on);
				guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
				banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
			}else if (currSel ==8) {
				jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_on);
				popbigua.setImageResource(R.drawable.icon_bigua_nor);
				guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
				banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
			}else if (currSel == 9) {
				jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
				popbigua.setImageResource(R.drawable.icon_bigua_nor);
				guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_on);
				banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
			}else if (currSel ==10) {
				jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
				popbigua.setImageResource(R.drawable.icon_bigua_nor);
				guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
				banyuanImg.setImageResource(R.drawable.icon_banyuan_on);
			}
		}
		
		/**
		 * 设置查看模式
		 */
		private void setWinSel(boolean isPlyay,int currModle,int currSel){
			// Handler-side copy of the activity's setWinSel, reached from the POSTFRAMESIZE case.
			if (isPlyay) {
				GLFrameRenderer.vDegrees = 0;
				GLFrameRenderer.hDegrees = 0;
				if (currModle==1) {
					dingshiLin.setBackgroundColor(Color.parseColor("#efefef"));
					biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));
					if (biguaPop.isShowing()) {
						biguaPop.dismiss();
					}
					topModleSel(currSel);
				}else if (currModle==2) {
					dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
					biguaLin.setBackgroundColor(Color.parseColor("#efefef"));
						if (dingshiPop.isShowing()) {
							dingshiPop.dismiss();
						}
					biguaModleSel(currSel);
				}
			}else {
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
		 * 将设备名称和设备密码转换成字符串
		 */
		private String stringToJson(String deviceName,String devicePwd)
		{
			// Builds a JSON object with the keys localName and localPwd, e.g. ("u", "p") gives
			// {"localName":"u","localPwd":"p"}; on any exception it returns the empty string.
			String s = "";
			try {
				JSONObject object = new JSONObject();
				object.put("localName", deviceName);
				object.put("localPwd", devicePwd);
				s = object.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
		
		private void initSurfaceView(int videoWidth,int videoHeight){
			
			// The renderer gets the view size measured in onCreate and the stream's frame size; it
			// is set on the surface before the surface is added to glContains.
			mFrameRender = new GLFrameRenderer(SnVideoPlayActivity.this, glSurface, mWidth, mHeight, handler, videoWidth, videoHeight);
			System.out.println("0000000000000000000000000000000000");
			glSurface.setRenderer(mFrameRender);
			glContains.addView(glSurface);
			System.out.println("22222222222222222222222222222222222");
	    }
		
		public  void isShowXunhang(boolean show)
		{
			if (show) {
				xunhangLin.setVisibility(View.VISIBLE);
				vrxunhang.setImageResource(R.drawable.xunhang_touch);
			}else {
				xunhangLin.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shuangzhanImg://双战
			// Each mode pick does nothing unless playing and not already selected; otherwise it
			// records the selection, updates icons and sets the renderer's static displayMode and
			// eyeMode. shuangzhan is displayMode 4, eyeMode 0, cruise off.
			if (currSelect!= 5&&isPlayer) {
				currSelect = 5;
				setWinSel(isPlayer, currModle, currSelect);
				GLFrameRenderer.displayMode = 4;
				GLFrameRenderer.eyeMode = 0;
				glSurface.isRun = false;
				isShowXunhang(false);
				// The popup is closed after a pick only in portrait; in landscape it stays open.
				if (dingshiPop.isShowing()&&isScreenView) {
					dingshiPop.dismiss();
				}
			}
			break;
		case R.id.danzhanImg://单战
			// danzhan: displayMode 3, eyeMode 0, cruise off.
			if (currSelect!= 3&&isPlayer) {
				currSelect = 3;
				glSurface.isRun = false;
				isShowXunhang(false);
				setWinSel(isPlayer, currModle, currSelect);
				GLFrameRenderer.displayMode = 3;
				GLFrameRenderer.eyeMode = 0;
				if (dingshiPop.isShowing()&&isScreenView) {
					dingshiPop.dismiss();
				}
			}
			break;
		case R.id.sipingImg://四屏
			// siping turns cruise on: displayMode 0 with eyeMode 2, isRun set and runSmooth
			// called, with the cruise bar shown.
			if (currSelect!=4&&isPlayer) {
				currSelect = 4;
				setWinSel(isPlayer, currModle, currSelect);
				GLFrameRenderer.displayMode = 0;
				GLFrameRenderer.eyeMode = 2;
				glSurface.isRun = true;
				isShowXunhang(true);
				glSurface.runSmooth();
				if (dingshiPop.isShowing()&&isScreenView) {
					dingshiPop.dismiss();
				}
			}
			break;
		case R.id.yuantongImg://圆筒
			// yuantong: displayMode 5, eyeMode 0, cruise off.
			if (currSelect!=6&&isPlayer) {
				currSelect = 6;
				setWinSel(isPlayer, currModle, currSelect);
				GLFrameRenderer.displayMode = 5;
				GLFrameRenderer.eyeMode = 0;
				glSurface.isRun = false;
				isShowXunhang(false);
				if (dingshiPop.isShowing()&&isScreenView) {
					dingshiPop.dismiss();
				}
			}
			break;
		case R.id.vrsensor://3D视角
			// 3D sensor view: eyeMode 3 with the vertical angle set to FHSDK's maximum for
			// GLFrameRenderer.hwin; setWinSel runs before that because it zeroes vDegrees.
			if (currSelect!= 2&&isPlayer) {
				currSelect = 2;
				glSurface.isRun = false;
				isShowXunhang(false);
				setWinSel(isPlayer, currModle, currSelect);
				GLFrameRenderer.displayMode = 0;
				GLFrameRenderer.eyeMode = 3;
				GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
				if (dingshiPop.isShowing()&&isScreenView) {
					dingshiPop.dismiss();
				}
			}
			break;
		case R.id.fishNor://鱼眼
			// Fisheye, the default selection: displayMode 0, eyeMode 0.
			if (currSelect!= 1&&isPlayer) {
				currSelect = 1;
				setWinSel(isPlayer, currModle, currSelect);
				GLFrameRenderer.displayMode = 0;
				GLFrameRenderer.eyeMode = 0;
				glSurface.isRun = false;
				isShowXunhang(false);
				if (dingshiPop.isShowing()&&isScreenView) {
					dingshiPop.dismiss();
				}
			}
			break;
		case R.id.jiaozhengImg://矫正功能
			// jiaozheng: displayMode 7, eyeMode 0.
			if (currSelect!=8&&isPlayer) {
				currSelect = 8;
				glSurface.isRun = false;
				isShowXunhang(false);
				setWinSel(isPlayer, currModle, currSelect);
				GLFrameRenderer.displayMode = 7;
				GLFrameRenderer.eyeMode = 0;
				
				if (biguaPop.isShowing()&&isScreenView) {
					biguaPop.dismiss();
				}
			}
			break;
		case R.id.popbigua://bigua功能
			// bigua: displayMode 6, the same mode the bigua tab selects on entry.
			if (currSelect!=7&&isPlayer) {
				currSelect = 7;
				glSurface.isRun = false;
				isShowXunhang(false);
				setWinSel(isPlayer, currModle, currSelect);
				GLFrameRenderer.displayMode = 6;
				GLFrameRenderer.eyeMode = 0;
				if (biguaPop.isShowing()&&isScreenView) {
					biguaPop.dismiss();
				}
			}
			break;
		case R.id.guangjiaoImg://广角
			// guangjiao also uses displayMode 6 but first sets imaging type 1 and then the depth
			// to FHSDK's maximum; eyeMode is left as it was.
			if (currSelect!= 9&&isPlayer) {
				currSelect = 9;
				setWinSel(isPlayer, currModle, currSelect);
				FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
				glSurface.isRun = false;
				isShowXunhang(false);
				GLFrameRenderer.displayMode = 6;
				GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
				if (biguaPop.isShowing()&&isScreenView) {
					biguaPop.dismiss();
				}
			}
			break;
		case R.id.dingshiLin://定时模式
			// Tapping the tab toggles its popup: a second tap closes it and returns. Opening
			// closes the bigua popup, shows this one at the bottom left lifted by btmHeight and,
			// when coming from the bigua group, resets to fisheye. Example: currModle 2 with
			// currSelect 7 becomes currModle 1, currSelect 1, displayMode 0.
			if (isPlayer) {
				if (dingshiPop.isShowing()) {
					dingshiPop.dismiss();
					return;
				}
				if (biguaPop.isShowing()) {
					biguaPop.dismiss();
				}
				dingshiPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, btmHeight);
				if(currModle!=1){
					currModle = 1;
					if (currSelect!=1) {
						currSelect = 1;
						glSurface.isRun = false;
						isShowXunhang(false);
						setWinSel(isPlayer, currModle, currSelect);
						GLFrameRenderer.displayMode=0;
						GLFrameRenderer.eyeMode = 0;
					}
				}
			}
			break;
		case R.id.biguaLin:
			// Mirror of the dingshi tab with the popup shifted right by dingshiWidth; entering the
			// group from dingshi selects bigua, currSelect 7 with displayMode 6.
			if (isPlayer) {
				if (biguaPop.isShowing()) {
					biguaPop.dismiss();
					return;
				}
				if (dingshiPop.isShowing()) {
					dingshiPop.dismiss();
				}
				biguaPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, dingshiWidth, btmHeight);
				if(currModle!=2){
					currModle = 2;
					if (currSelect!=7) {
						glSurface.isRun = false;
						isShowXunhang(false);
						currSelect = 7;
						setWinSel(isPlayer, currModle, currSelect);
						GLFrameRenderer.displayMode = 6;
						GLFrameRenderer.eyeMode = 0;
						
					}
				}
			}
			break;
		case R.id.xunhangLin://巡航
			// Toggles cruise on the surface and swaps the icon; runSmooth is called only when
			// turning it on. The fast double-click check is keyed by view id.
			if (!ButtonUtil.isFastDoubleClick(R.id.xunhangLin)&&isPlayer) {
				if (glSurface.isRun) {
					glSurface.isRun = false;
					vrxunhang.setImageResource(R.drawable.xunhan_nor);
				}else {
					glSurface.isRun = true;
					vrxunhang.setImageResource(R.drawable.xunhang_touch);
					glSurface.runSmooth();
				}
			}
			break;
		case R.id.voiceLin://声音
			// Sends stop or play live audio with the device credentials and channelId through
			// static native calls, then flips isVoice and the icon.
			if (!ButtonUtil.isFastDoubleClick(R.id.voiceLin)&&isPlayer) {
				if (isVoice) {
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("cmd", "cmd_stop_live_audio");
					params.put("device_id", info.getEqupId());
					params.put("dev_username", info.getLocalUser());
					params.put("dev_passwd", info.getLocalPwd());
					params.put("channel_id", channelId);
					NativeMediaPlayer.JniCloseAudio(playerId, JniRequestUtils.getRequestToJni(params));
					isVoice = false;
					vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
				}else {
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("cmd", "cmd_play_live_audio");
					param.put("device_id", info.getEqupId());
					param.put("dev_username", info.getLocalUser());
					param.put("dev_passwd", info.getLocalPwd());
					param.put("channel_id", channelId);
					NativeMediaPlayer.JniOpenAudio(playerId, JniRequestUtils.getRequestToJni(param));
					isVoice = true;
					vrVoice.setImageResource(R.drawable.icon_bofang);
				}
			}
			
			break;
		case R.id.vrcoleLin://关闭
			// Close is accepted while connecting too, so a connection attempt can be abandoned.
			if (!ButtonUtil.isFastDoubleClick(R.id.vrcoleLin)&&(isPlayer||isConnecting)) {
				closeVideoPlay(info);
				leshi_allclose.setImageResource(R.drawable.icon_connall_selector);
			}
			
			break;
		case R.id.playerAgain://重试播放
			// Retry only from idle; it also puts the close image on leshi_allclose, the same image
			// a started session shows.
			if (!ButtonUtil.isFastDoubleClick(R.id.playerAgain)&&(!isPlayer&&!isConnecting)) {
				leshi_allclose.setImageResource(R.drawable.smore_close_btn);
				Message m = new Message();
				m.what = STARTPLAY;
				handler.sendMessage(m);
			}
			break;
		case R.id.local_camera://截图
			// Records the snapshot request, the view size and the device id in business data and
			// lights the icon; CUTSUCCESS in MyHandler sets the icon back.
			if (!ButtonUtil.isFastDoubleClick(R.id.local_camera)&&isPlayer) {
				PfContext.application.saveBusinessDate("cutPage", true);
				PfContext.application.saveBusinessDate("CutWidth", mWidth);//save 宽
				PfContext.application.saveBusinessDate("CutHeight", mHeight);//save 高
				PfContext.application.saveBusinessDate("dId", info.getEqupId());
				leshiCamera.setImageResource(R.drawable.icon_vrcam_on);
			}
			break;
		case R.id.leshi_video://录像
			if (!ButtonUtil.isFastDoubleClick(R.id.leshi_video)&&isPlayer) {
				// Toggles recording, with playerId as the window id.
				if(isRecording){
					stopRecord(playerId);
				}else{
					startRecord(playerId);
				}
			}
			break;
		case R.id.leshi_allclose://所有关闭方案
			// One button for both ways: from idle it starts like retry, otherwise it closes and
			// shows the connect icon.
			if (!ButtonUtil.isFastDoubleClick(R.id.leshi_allclose)) {
				if (!isPlayer&&!isConnecting) {
					leshi_allclose.setImageResource(R.drawable.smore_close_btn);
					Message m = new Message();
					m.what = STARTPLAY;
					handler.sendMessage(m);
				}else {
					closeVideoPlay(info);
					leshi_allclose.setImageResource(R.drawable.icon_connall_selector);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Teardown runs before super.onDestroy; portrait is requested afterwards, undoing the
		// sensor setting made in onResume.
		closeVideoPlay(info);
		super.onDestroy();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	/**************
	 *   录像功能 *
	 **************/
	private void startRecord(int currentWin){
		// The flag and icon are set before openRecord starts the native recording.
		ToastUtils.showToast(SnVideoPlayActivity.this,getResources().getString(R.string.beginRecord),Toast.LENGTH_SHORT);
		isRecording = true;
		leshi_video.setImageResource(R.drawable.icon_vrrecord_on_);
		openRecord(currentWin);
	}
	
	private void openRecord(int winid){
		 // Raw recordings go into the h264 folder under external storage, named thum_ followed by
		 // getCurrentTime's output with the extension .h264.
		 dpath=Environment.getExternalStorageDirectory().getPath()+"/p2p"+"/h264"+"/";
		 FileUtil.getDir(dpath);
		 orginStreamName = "thum_"+getCurrentTime();
		 // The name, view size, device id and a thubmills flag are saved in business data before
		 // recording starts; closeRecord later uses the same name for the .mp4, the thumbnail and
		 // the image record.
		 PfContext.application.saveBusinessDate("thumbName", orginStreamName);
		 PfContext.application.saveBusinessDate("VideoCutWidth", mWidth);
		 PfContext.application.saveBusinessDate("VideoCutHeight", mHeight);
		 PfContext.application.saveBusinessDate("dId", info.getEqupId());
		 PfContext.application.saveBusinessDate("thubmills", true);
		nativePlayer.JniVideoPlayerStartRecord(winid,dpath+orginStreamName+".h264");
		System.out.println("startRecord::::::winid==::"+winid+":::path ==:"+dpath+orginStreamName+".h264");
	}
	
	
	/** 
     * 获取当前的时间，生成文件名
     */
    public String getCurrentTime(){
    	// Builds year-MM-DD!HH,mm,ss from the local calendar; Calendar.MONTH counts from 0, so 1
    	// is added, and each part below 10 gets a leading zero.
    	Calendar c=Calendar.getInstance();
    	String time=c.get(Calendar.YEAR)+"-"+formatTime((c.get(Calendar.MONTH)+1))+"-"+formatTime(c.get(Calendar.DATE))+
    			"!"+formatTime(c.get(Calendar.HOUR_OF_DAY))+","+formatTime(c.get(Calendar.MINUTE))+","+formatTime(c.get(Calendar.SECOND));
    	return time;
    }
    
    private String formatTime(int t){
    	// Two-digit padding: 7 gives 07, while 10 and above stay as they are, e.g. 23 stays 23.
    	return t>=10?(""+t):("0"+t);
    }
    
}
