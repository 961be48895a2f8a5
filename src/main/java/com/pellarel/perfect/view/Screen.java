/*
 * Screen wraps one video cell of a multi-screen layout. It binds the cell's child views once from
 * the inflated root and keeps per-cell playback state that callers set and read: player id,
 * channel, stream, and the recording, voice and connecting flags. It forwards taps to a single
 * ScreenClickListener. play attaches a GLPlayView into the video frame, and reset or closePlay
 * return the cell to its empty look. The frame's measured size is cached on each layout pass, and
 * refreshVideo uses it to render the current frame for playerId.
 */
package com.pellarel.perfect.view;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.utils.LogUtil;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

public class Screen {
	
	private static final String TAG = "Screen";
	
	private LinearLayout screen;
	private LinearLayout parent;
	private FrameLayout videoLayout;
	private ImageView addActionImg;
	private ProgressBar loadingBar;
	private ImageView recordStatusImg;
	private TextView videoTitle;
	private ScreenClickListener listener;
	private ChooseItem item;
	private int ID;
	
	/**
	 * Width and height stay 0 until the first global layout pass of videoLayout, and are updated
	 * again on every later pass.
	 */
	private int width;	//画面宽度
	private int height; //画面高度
	private int deviceStreams;
	
	/**
	 * Time in milliseconds of the last tap on the video frame. Because it starts at 0, the first
	 * tap can never count as a double tap.
	 */
	private long doubleClickTime = 0;
	
	private GLPlayView glView;
	
	private String orginStreamName;
	
	private String dirPath;
	
	/**
	 * A null view leaves every view field null, so methods that touch views, such as reset, play
	 * or setTitle, would then throw a NullPointerException.
	 */
	public Screen(View view) {
		if(view != null){
			init(view);
		}
	}


	public int getMaxChannel() {
		return maxChannel;
	}


	public void setMaxChannel(int maxChannel) {
		this.maxChannel = maxChannel;
	}

	/**
	 * 设备的码流数
	 * @return
	 */
	public int getDeviceStreams() {
		return deviceStreams;
	}

	/**
	 * 设设置设备的码流数
	 * @param deviceStreams
	 */
	public void setDeviceStreams(int deviceStreams) {
		this.deviceStreams = deviceStreams;
	}


	private boolean isPlayer = false;
	private boolean isConnecting = false;
	private int playerId = 0;
	private boolean isRecording = false;
	private boolean isOpenVoice = false;
	private int playerChann = 0;
	/**
	 * Stream number 2 is the default until setCurrStream changes it.
	 */
	private int currStream = 2;
	private int maxChannel = 0;
	
	public boolean isOpenVoice() {
		return isOpenVoice;
	}

	public void setOpenVoice(boolean isOpenVoice) {
		this.isOpenVoice = isOpenVoice;
	}

	public String getOrginStreamName() {
		return orginStreamName;
	}

	public void setOrginStreamName(String orginStreamName) {
		this.orginStreamName = orginStreamName;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public GLPlayView getGlView() {
		return glView;
	}

	public int getCurrStream() {
		return currStream;
	}
	public void setCurrStream(int currStream) {
		this.currStream = currStream;
	}
	public int getPlayerChann() {
		return playerChann;
	}
	public void setChooseItem(ChooseItem item) {
		this.item = item;
	}
	public ChooseItem getChoose() {
		return item;
	}
	public void setPlayerChann(int playerChann) {
		this.playerChann = playerChann;
	}
	public boolean isRecording() {
		return isRecording;
	}
	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public boolean isPlayer() {
		return isPlayer;
	}

	public void setPlayer(boolean isPlayer) {
		this.isPlayer = isPlayer;
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}

	private void init(View view) {
		if(view != null){
			LogUtil.debugLog("debug##getview init view");
			// The root must be a LinearLayout and each id must resolve to its cast type. Otherwise
			// a ClassCastException is thrown here, or a NullPointerException when the listeners
			// below are set up.
			screen = (LinearLayout) view;
			videoLayout = (FrameLayout) view.findViewById(R.id.video_layout);
			addActionImg = (ImageView) view.findViewById(R.id.add_video_img);
			loadingBar = (ProgressBar) view.findViewById(R.id.videoprogress);
			videoTitle = (TextView) view.findViewById(R.id.video_item_title);
			recordStatusImg = (ImageView) view.findViewById(R.id.play_status_img);
			parent = (LinearLayout) view.findViewById(R.id.itemParent);
			
			ViewTreeObserver viewObs =  videoLayout.getViewTreeObserver();
			// The layout listener is never removed, so width and height follow every resize of the
			// frame, for example after a rotation.
			viewObs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					width = videoLayout.getMeasuredWidth();
					height = videoLayout.getMeasuredHeight();
				}
			});
			
			addActionImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.debugLog("Screenaddimg click");
					if(listener != null){
						listener.addImgClickListener(Screen.this);
					}
				}
			});

			videoLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.debugLog("Screenvideo click");
					if(listener != null){
						listener.chooseScreenListener(Screen.this);
						// Each tap first reports the selection, then counts as a double tap if it
						// comes under 250 ms after the previous one. Taps at 1000 and 1200 ms give
						// 200 < 250 and fire screenDoubleClickListener; taps at 1000 and 1300 ms
						// do not. Taps made while no listener is set don't update doubleClickTime.
						long time = System.currentTimeMillis();
						if(time - doubleClickTime < 250){
							if(listener != null)
								listener.screenDoubleClickListener(Screen.this);
						}
						doubleClickTime = time;
					}
				}
			});
		}
	}
	
	/**
	 * A null argument is ignored, so a listener, once set, can't be removed through this method.
	 */
	public void setScreenClickListener(ScreenClickListener listener){
		LogUtil.debugLog("Screensetclick");
		if(listener != null)
			this.listener = listener;
	}
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public LinearLayout getScreen() {
		return screen;
	}
	public LinearLayout getParent() {
		return parent;
	}
	public void setParent(LinearLayout parent) {
		this.parent = parent;
	}
	public FrameLayout getVideoLayout() {
		return videoLayout;
	}
	public ImageView getAddActionImg() {
		return addActionImg;
	}


	public TextView getVideoTitle() {
		return videoTitle;
	}

	public ImageView getRecordStatusImg() {
		return recordStatusImg;
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getHeight(){
		return height;
	}

	/**
	 * Restores the empty-cell look: unselected background, no video child, add button shown,
	 * spinner hidden, default title and idle record icon. The glView reference and state flags
	 * such as isPlayer are left as they are.
	 */
	public void reset(){
		screen.setBackgroundResource(R.drawable.video_item_shape_one);
		if(videoLayout.getChildCount() > 0){
			videoLayout.removeAllViews();
		}
        System.out.println("reset...........................................");
		addActionImg.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		videoTitle.setText(R.string.setPlayInfo);
		recordStatusImg.setImageResource(R.drawable.ico_connect_sign_nor);
	}
	
	public void showChooseShape(boolean isChoose){
			if(isChoose){
				screen.setBackgroundResource(R.drawable.video_item_shape_two);
			}else {
				screen.setBackgroundResource(R.drawable.video_item_shape_one);
			}
	}
	
	public void setGLPlayView(GLPlayView glview){
		this.glView = glview;
	}
	
	public void clearGLPlayView(){
		this.glView = null;
	}
	
	/**
	 * Re-attaches the stored glView as the frame's only child and marks the cell as playing.
	 * Nothing happens while no view is stored.
	 */
	public void play(){
		if(glView != null){
			if(videoLayout.getChildCount() > 0){
				videoLayout.removeAllViews();
			}
			videoLayout.addView(glView, 0);
			
			isPlayer = true;
		}
	}
	
	/**
	 * Unlike play(), this overload stores the given view as glView but does not set isPlayer.
	 */
	public void play(GLPlayView glview){
		System.out.println("play.............................1");
		if(glview != null){
			if(videoLayout.getChildCount() > 0){
				videoLayout.removeAllViews();
				System.out.println("play.............................2");
			}

			videoLayout.addView(glview, 0);
			System.out.println("play.............................3");
			glView = glview;
		}
	}
	
	public void refreshVideo(){
		if(glView != null){
			// The cached frame size is passed with the height raised by 100, so a 640 by 360 frame
			// renders at 640 by 460. Both values are still 0 if no layout pass has happened yet.
			GLRenderer.renderVideo(playerId, 0, 0, width, height+100);
			NativeMediaPlayer.drawFrame(glView);
		}
	}
	
	public void closePlay(){
		reset();
	}
	
	public void setTitle(String title){
		videoTitle.setText(title);
	}
	
	/**
	 * show takes priority over isplayer. show=true hides the add button and shows the spinner.
	 * show=false hides the spinner and shows the add button only when isplayer is false.
	 */
	public void showLoadingBar(boolean show, boolean isplayer){
		if(show){
			System.out.println("22222222222222222222    visible..........");
			System.out.println("22222222    visible........ count is ::::" + addActionImg);
			addActionImg.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}else {
			if(isplayer){
				System.out.println("3333333333333333333333   visible.........");
				addActionImg.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
			}else {
				System.out.println("444444444444444444444444444444   visible.........");
				addActionImg.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			}
		}
	}
	
	public void showRecordingImg(boolean isRecording){
		if(isRecording){
			recordStatusImg.setImageResource(R.drawable.ico_connect_sign_down);
		}else {
			recordStatusImg.setImageResource(R.drawable.ico_connect_sign_nor);
		}
	}
	
	/**
	 * true shows the parent container; false sets it to GONE, so it takes no layout space.
	 */
	public void hidinView(boolean show){
		if(show){
			parent.setVisibility(View.VISIBLE);
		}else {
			parent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each callback receives this Screen, so one listener can serve every cell.
	 */
	public interface ScreenClickListener{
		public void chooseScreenListener(Screen screen);
		public void addImgClickListener(Screen screen);
		public void screenDoubleClickListener(Screen screen);
	}
}
