/*
 * Builds and drives a grid of four video windows, each backed by one SingScreenViewBean slot that
 * holds that window's child views and its play, connect and record state. Callers address windows
 * by a 1-based id, and every accessor maps it to slot id minus one. setFullWindow and
 * setMuiltWindow switch between one enlarged window and the four-window grid by toggling container
 * visibility. Both then start short background threads that post REDERVIEW messages to MyHandler,
 * which redraws on the constructing thread's Looper using the sizes the layout listeners from
 * getView recorded. selectWin keeps the highlight and the record icon in step with
 * currentSelectWin.
 */
package com.pellarel.perfect.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ConnctInfo;
import com.pellarel.perfect.fragment.DirectFragment;
import com.pellarel.perfect.rtsp.VideoDeviceListActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

public class CreateVideoScreen {
    /**
     * Message code shared by every delayed render request and MyHandler; a message with any other
     * code reaches the handler and does nothing.
     */
    public static final int REDERVIEW = 0x41b;
	/**
	 * Root of the inflated layout, handed out by getScreenView; only fourScreenView inside it is
	 * hidden or shown.
	 */
	private View screenView; // 显示四分布局的视频播放体；
	private View fourScreenView; // 显示四分布局的视频播放体；
	/**
	 * One slot per window, index = window id - 1, so every method taking a playerId expects 1 to 4
	 * and throws ArrayIndexOutOfBoundsException otherwise. All four slots are filled in getView
	 * during construction, before any other method can read them.
	 */
	private SingScreenViewBean[] fourScreenViewBean = new SingScreenViewBean[4];;
	/**
	 * True after setFullWindow and false after setMuiltWindow; getScreenView and setScreenView
	 * overwrite it directly, and isSingWin reports it.
	 */
	private boolean SingOrMoreScreenSwitch = false;// 用来判断是否是单屏还是多屏的切换的开关；
	private View firstScreen;
	private View secondScreen;
	private View thrthScreen;
	private View fourthScreen;
	/**
	 * 1-based id of the highlighted window; starting at 1 makes the selectWin call in getView
	 * highlight the first window on creation.
	 */
	private int currentSelectWin = 1; // 默认为第一个窗口；
	private MainActivity activity;
	private DirectFragment mContext;
	private MyHandler handler;
	/**
	 * Order matters: getView fills the slots and registers listeners first, and the handler is
	 * created afterwards, so no render message can be posted before it exists.
	 */
	public CreateVideoScreen(DirectFragment context, MainActivity activity) {
		this.mContext = context;
		this.activity = activity;
		getView();
		// Bound to the Looper of the thread running the constructor, so every queued redraw runs
		// there while the background threads only sleep and post; that thread must have a Looper
		// for this to work.
		handler = new MyHandler(Looper.myLooper());
	}

	/**
	 * The accessors below each map the 1-based id to its slot and read or write a single bean
	 * field, with no effect on any view.
	 */
	public void setClose(int playerId, boolean isClose) {
		fourScreenViewBean[playerId - 1].isClose = isClose;
	}
	public boolean getIfclose(int playerId) {
		return fourScreenViewBean[playerId - 1].isClose;
	}
	/**
	 * currWidth and currHeight feed redenerVideo; each layout pass of the window resets them to
	 * the full layout size, overwriting what was set here.
	 */
	public void setCurrWidth(int playerId,int currWidth) {
		fourScreenViewBean[playerId - 1].currWidth = currWidth;
	}
	public int  getCurrWidth(int playerId) {
		return fourScreenViewBean[playerId - 1].currWidth;
	}
	public void setCurrHeight(int playerId,int currHeight) {
		fourScreenViewBean[playerId - 1].currHeight = currHeight;
	}
	public int  getCurrHeight(int playerId) {
		return fourScreenViewBean[playerId - 1].currHeight;
	}
	/**
	 * Hides the window's bottom bar; setMuiltWindow makes all four bottom bars visible again.
	 */
	public void setPlayerBottomGone(int playerId) {
		fourScreenViewBean[playerId - 1].playerBottom.setVisibility(View.GONE);
	}
	/**
	 * Returns the container a caller adds the window's video view into; closeConnect later empties
	 * it with removeAllViews. getSingScreenViewBean returns the same container.
	 */
	public FrameLayout getViewFrament(int playerId) {
		return fourScreenViewBean[playerId - 1].videoLayout;
	}
	public void setorginStreamName(int playerId,String orgName) {
		fourScreenViewBean[playerId - 1].orginStreamName = orgName;
	}
	public String getorginStreamName(int playerId) {
		return fourScreenViewBean[playerId - 1].orginStreamName;
	}
	public void setdirPath(int playerId,String dirPath) {
		 fourScreenViewBean[playerId - 1].dirPath = dirPath;
	}
	public String getdirPath(int playerId) {
		return fourScreenViewBean[playerId - 1].dirPath;
	}
	public ConnctInfo getConnctInfo(int playerId) {
		return fourScreenViewBean[playerId - 1].connectInfo;
	}
	public void setConnectInfo(int playerId,ConnctInfo connectInfo) {
		 fourScreenViewBean[playerId - 1].connectInfo = connectInfo;
	}
	public void setCurrStream(int playId,int stream) {
		fourScreenViewBean[playId-1].currentStream = stream;
	}
	public int  getCurrStream(int playerId) {
		return fourScreenViewBean[playerId -  1].currentStream ;
	}
	/**
	 * Changes the icon directly without touching isRecording; selectWin redraws the icon from
	 * isRecording when the window is selected, so setRecording should be kept in step with these
	 * two calls.
	 */
	public void setRecordTag(int playId) {
		fourScreenViewBean[playId-1].playStatus.setImageResource(R.drawable.ico_connect_sign_down);

	}
	public void setNomalRecordTag(int playerId) {
		fourScreenViewBean[playerId-1].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);

	}
	public void setRecording(int playerId , boolean isRecord) {
		fourScreenViewBean[playerId - 1].isRecording = isRecord;
	}
	public boolean isRecording(int playerId) {
		return fourScreenViewBean[playerId -1].isRecording;
	}
	/**
	 * Returns the label built by setVideoName, or "" until that has been called.
	 */
	public String getDeviceName(int playId) {
		return fourScreenViewBean[playId-1].videoNameString;
	}
	public void setPlayView(int playId, GLPlayView video) {
		fourScreenViewBean[playId-1].videoGlPlayView = video;
	}
	public GLPlayView getPlayView(int playId) {
		return fourScreenViewBean[playId-1].videoGlPlayView;
	}
	public void setUUid(int playId, String uuid) {
		fourScreenViewBean[playId-1].uuid = uuid;
	}
	public String getDeviceUuid(int playId) {
		return fourScreenViewBean[playId-1].uuid;
	}
	public void setIsConnect(int playId,boolean ifConnect) {
		fourScreenViewBean[playId-1].isConnecting = ifConnect;
	}
	public boolean getIsConnect(int playId) {
		return fourScreenViewBean[playId-1].isConnecting;
	}
	/**
	 * IPC-type devices get "name ,stream"; any other type also gets the channel, so deviceName
	 * "Cam", playChannel 3 and stream "HD" give "Cam ,Channel3 ,HD". type must not be null because
	 * equals is called on it. The label is only stored; setVideoTitle shows it.
	 */
	public void setVideoName(int playId, String deviceName , int playChannel ,String type, String stream) {
		if (type.equals("1") || type.equals("IPC")) {
			fourScreenViewBean[playId-1].videoNameString = deviceName +" ,"+ stream;
		} else {
			fourScreenViewBean[playId-1].videoNameString = deviceName +" ,"+ "Channel"+ playChannel+" ,"+ stream;
		}
	}

	/**
	 * Redraws the highlight only when the selection really changes, so repeated calls with the
	 * same id do no work.
	 */
	public void setSelectWin(int selectWin) {
		if (currentSelectWin != selectWin) {
			currentSelectWin = selectWin;
			selectWin(currentSelectWin);
		}
	}
	/**
	 * Enlarges one window: hides the other three containers and their progress bars and video
	 * views, then shows this window's progress bar or video view and queues a redraw. An id
	 * outside 1 to 4 matches no branch and changes no view, yet still sets SingOrMoreScreenSwitch
	 * to true.
	 */
	public void setFullWindow(final int playerId) {
		// The four branches repeat the same steps, each with its own window kept and the other
		// three hidden.
		if (playerId == 1) {
			secondScreen.setVisibility(View.GONE);
			thrthScreen.setVisibility(View.GONE);
			fourthScreen.setVisibility(View.GONE);
			firstScreen.setVisibility(View.VISIBLE);
			//第一个全屏后，隐藏其他窗口进度条；
			if(fourScreenViewBean[1].isConnecting)
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[2].isConnecting)
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[3].isConnecting)
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			//第一个全屏后，显示第一个窗口进度条；
			if(fourScreenViewBean[0].isConnecting)
			{
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
				// A connecting window may not have a video view yet, hence the null check here;
				// the isPlayer branches below call it without one, so a window flagged as playing
				// needs its view set through setPlayView beforehand.
				if(fourScreenViewBean[0].videoGlPlayView!=null)
					fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
			}
            //第一个全屏后，除第一个窗口其他的都不能显示；
			if(fourScreenViewBean[1].isPlayer)
			{
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[2].isPlayer)
			{
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[3].isPlayer)
			{
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}
			////第一个全屏后，设置第一个窗口可以渲染
			if(fourScreenViewBean[0].isPlayer)
			{
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				// The render is not called inline: the thread sleeps 100 ms and then posts
				// REDERVIEW, so the redraw runs after the visibility change has had time to be
				// laid out and the layout listener to refresh WithVideo and HeightVideo.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					// playerId is autoboxed to Integer here, which is the type MyHandler casts
					// msg.obj back to.
					m.obj=playerId;	
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
		}
		else if (playerId == 2)
		{
			// Same steps for window 2 enlarged: hide windows 1, 3 and 4, show window 2 and queue
			// its redraw.
			thrthScreen.setVisibility(View.GONE);
			fourthScreen.setVisibility(View.GONE);
			firstScreen.setVisibility(View.GONE);
			secondScreen.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[0].isConnecting)
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[2].isConnecting)
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[3].isConnecting)
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[1].isConnecting)
			{
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
				if(fourScreenViewBean[1].videoGlPlayView!=null)
					fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if(fourScreenViewBean[0].isPlayer)
			{
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[2].isPlayer)
			{
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[3].isPlayer)
			{
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[1].isPlayer)
			{
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=playerId;	
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
		}
		else if (playerId == 3)
		{
			// Same steps for window 3 enlarged.
			fourthScreen.setVisibility(View.GONE);
			firstScreen.setVisibility(View.GONE);
			secondScreen.setVisibility(View.GONE);
			thrthScreen.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[0].isConnecting)
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[1].isConnecting)
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[3].isConnecting)
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[2].isConnecting)
			{
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
				if(fourScreenViewBean[2].videoGlPlayView!=null)
					fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if(fourScreenViewBean[1].isPlayer)
			{
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[0].isPlayer)
			{
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[3].isPlayer)
			{
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[2].isPlayer)
			{
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=playerId;	
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
		}
		else if (playerId == 4)
		{
			// Same steps for window 4 enlarged; the hide and show calls come in a different order,
			// but the final visibility is the same as in the other branches.
			firstScreen.setVisibility(View.GONE);
			secondScreen.setVisibility(View.GONE);
			thrthScreen.setVisibility(View.GONE);
			fourthScreen.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[0].isConnecting)
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[1].isConnecting)
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[2].isConnecting)
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			if(fourScreenViewBean[1].isPlayer)
			{
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[3].isConnecting)
			{
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
				if(fourScreenViewBean[3].videoGlPlayView!=null)
					fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if(fourScreenViewBean[2].isPlayer)
			{
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[0].isPlayer)
			{
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}
			if(fourScreenViewBean[3].isPlayer)
			{
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=playerId;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
		}
		// Set on every call, including ids that matched no branch above.
		SingOrMoreScreenSwitch = true;
	}

	/**
	 * Redraws with the caller's X and Y passed straight through as the offset and with currWidth
	 * and currHeight as the size, so it can show a region other than the full layout; it runs
	 * synchronously on the calling thread.
	 */
	public void redenerVideo(final int X, final int Y, final int playerId) {
		System.out.println("preview ::::::: currWidth =="+fourScreenViewBean[playerId - 1].currWidth+"currHeight::::"+fourScreenViewBean[playerId - 1].currHeight);
		GLRenderer.renderVideo(playerId, X, Y,fourScreenViewBean[playerId - 1].currWidth,fourScreenViewBean[playerId - 1].currHeight);
		NativeMediaPlayer.drawFrame(fourScreenViewBean[playerId - 1].videoGlPlayView);
	}
	
	/**
	 * Returns from one enlarged window to the grid: shows the other three containers, all bottom
	 * bars and any progress bars still connecting, then queues a redraw for every playing window
	 * at its grid size. An id outside 1 to 4 matches no branch but still clears
	 * SingOrMoreScreenSwitch.
	 */
	public void setMuiltWindow(final int playerId) {
		if (playerId == 1) {
			secondScreen.setVisibility(View.VISIBLE);
			thrthScreen.setVisibility(View.VISIBLE);
			fourthScreen.setVisibility(View.VISIBLE);
			// Covers all four ids, including the bar of the window that was enlarged.
			for (int i = 1; i<5; i++){
			this.setPlayerBottomVisiable(i);
			}
			if(fourScreenViewBean[2].isConnecting)
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[1].isConnecting)
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[3].isConnecting)
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			// Each playing window gets its own thread and its own REDERVIEW message, so the four
			// redraws are queued independently of each other.
			if(fourScreenViewBean[1].isPlayer)
			{
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					// A literal id is used because this thread always targets window 2, whatever
					// window the call restores from.
					m.obj=2;	
					m.what=REDERVIEW;
					handler.sendMessage(m);
					}
				}).start();
			}
			if(fourScreenViewBean[2].isPlayer)
			{
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=3;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					}
				}).start();
			}
			if(fourScreenViewBean[3].isPlayer)
			{
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=4;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					}
				}).start();
				
			}
			// The restored window's own video view is not made visible again here, since it stayed
			// visible while enlarged; it only gets a redraw at its new grid size.
			if(fourScreenViewBean[0].isPlayer)
			{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=playerId;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
			
		}
		else if (playerId == 2)
		{
			// Same steps with window 2 as the window being restored.
			thrthScreen.setVisibility(View.VISIBLE);
			fourthScreen.setVisibility(View.VISIBLE);
			firstScreen.setVisibility(View.VISIBLE);
			for (int i = 1; i<5; i++){
			this.setPlayerBottomVisiable(i);
			}
			if(fourScreenViewBean[0].isConnecting)
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[2].isConnecting)
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[3].isConnecting)
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[0].isPlayer)
			{
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=1;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
			if(fourScreenViewBean[2].isPlayer)
			{
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=3;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					}
				}).start();
			}
			if(fourScreenViewBean[3].isPlayer)
			{
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=4;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
				
			}
			if(fourScreenViewBean[1].isPlayer)
			{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=playerId;	
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
		}
		else if (playerId == 3)
		{
			// Same steps with window 3 as the window being restored.
			fourthScreen.setVisibility(View.VISIBLE);
			firstScreen.setVisibility(View.VISIBLE);
			secondScreen.setVisibility(View.VISIBLE);
			for (int i = 1; i<5; i++){
			this.setPlayerBottomVisiable(i);
			}
			if(fourScreenViewBean[0].isConnecting)
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[1].isConnecting)
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[3].isConnecting)
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[1].isPlayer)
			{
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=2;	
					m.what=REDERVIEW;
					handler.sendMessage(m);
					
					}
				}).start();
			}
			if(fourScreenViewBean[0].isPlayer)
			{
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=1;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
			if(fourScreenViewBean[3].isPlayer)
			{
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=4;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					
					}
				}).start();
				
			}
			if(fourScreenViewBean[2].isPlayer)
			{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=playerId;	
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
			}
		}
		else if (playerId == 4)
		{
			// Same steps with window 4 as the window being restored.
			firstScreen.setVisibility(View.VISIBLE);
			secondScreen.setVisibility(View.VISIBLE);
			thrthScreen.setVisibility(View.VISIBLE);
			for (int i = 1; i<5; i++){
			this.setPlayerBottomVisiable(i);
			}
			if(fourScreenViewBean[0].isConnecting)
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[1].isConnecting)
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[2].isConnecting)
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			if(fourScreenViewBean[1].isPlayer)
			{
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=2;	
					m.what=REDERVIEW;
					handler.sendMessage(m);
					
					}
				}).start();
			}
			if(fourScreenViewBean[2].isPlayer)
			{
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=3;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					
					}
				}).start();
			}
			if(fourScreenViewBean[0].isPlayer)
			{
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=1;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					}
				}).start();
			}
			if(fourScreenViewBean[3].isPlayer)
			{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m=new Message();
					m.obj=playerId;
					m.what=REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
					}
				}).start();
				
			}
		}
		// Cleared on every call, including ids that matched no branch.
		SingOrMoreScreenSwitch = false;
		
	}

	/**
	 * Queues a redraw for each window whose isPlayer flag is set, one thread per window; windows
	 * that are not playing get nothing.
	 */
	public void renderAllPlayer() {
		for (int i = 0; i < 4; i++) {
			if (fourScreenViewBean[i].isPlayer) {
				// A final copy of the loop index is needed because the anonymous Runnable can only
				// capture final locals; with i = 2 the message carries window id 3.
				final int tempPlayer = i + 1;
				Runnable o = new Runnable() {
					
					@Override
					public void run() {
						try {
							// Waits 200 ms, twice the pause used by the window switches, before
							// posting to the handler.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Message m = new Message();
					m.obj = tempPlayer;
					m.what = REDERVIEW;
					handler.sendMessage(m);
					System.out.println("222222222222222222");
				   }
			   };
			   new Thread(o).start();
			}
		}
	}

	/**
	 * Full layout size recorded by the layout listener; it stays 0 until the window has been laid
	 * out once.
	 */
	public  int getVideoWidth(int playerId) {
		return fourScreenViewBean[playerId -1 ].WithVideo;
	}
	public  int getVideoHeight(int playerId) {
		return fourScreenViewBean[playerId -1 ].HeightVideo;
	}
	public void setPlayChannel(int playId, int channel) {
		fourScreenViewBean[playId - 1].playChannel = channel;
	}
	public int getPlayChannel(int playId) {
		return fourScreenViewBean[playId - 1].playChannel;
	}
	/**
	 * isPlayer gates the redraws in setFullWindow, setMuiltWindow and renderAllPlayer, and
	 * closeConnect clears it.
	 */
	public void setPlayStatus(int playId, boolean isplay) {
		fourScreenViewBean[playId - 1].isPlayer = isplay;
	}
	public boolean getPlayStatus(int playId) {
		return fourScreenViewBean[playId - 1].isPlayer;
	}
	//playerBottom
	public void setPlayerBottomVisiable(int playerId) {
		// Counterpart of setPlayerBottomGone.
		fourScreenViewBean[playerId - 1].playerBottom.setVisibility(View.VISIBLE);
	}
	public FrameLayout getSingScreenViewBean(int window) {
		return fourScreenViewBean[window -1].videoLayout;
	}
	/**
	 * Same redraw MyHandler performs, at offset 0,0 and full layout size, but run at once on the
	 * calling thread instead of being queued.
	 */
	public void reRenderView(int playerId) {
		GLRenderer.renderVideo(playerId, 0, 0,fourScreenViewBean[playerId - 1].WithVideo,fourScreenViewBean[playerId - 1].HeightVideo);
		NativeMediaPlayer.drawFrame(fourScreenViewBean[playerId - 1].videoGlPlayView);
	}
	
	/**
	 * Swaps the add icon for the progress bar while a connection is being made; the isConnecting
	 * flag is separate and set through setIsConnect.
	 */
	public void startConnect(int window) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[window -1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.GONE);
		singScreenViewBean.videoPro.setVisibility(View.VISIBLE);
	}
	/**
	 * Hides both the add icon and the progress bar, leaving the area to the video view.
	 */
	public void ConnectSuccess(int window) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[window -1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.GONE);
		singScreenViewBean.videoPro.setVisibility(View.GONE);
	}
	/**
	 * Returns the window to its empty state: add icon back, progress hidden, video container
	 * emptied, isPlayer cleared so no redraw targets it, and the title set to the default string
	 * resource.
	 */
	public void closeConnect(int windowId) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[windowId -1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.VISIBLE);
		singScreenViewBean.videoPro.setVisibility(View.GONE);
		singScreenViewBean.videoLayout.removeAllViews();
		singScreenViewBean.isPlayer = false;
		// Only the shown text is reset; videoNameString keeps the previous label until
		// setVideoName is called again.
		singScreenViewBean.videoTitle.setText(mContext.getResources().getString(R.string.setPlayInfo));
	}
	
	/**
	 * Inflates the layout, builds one slot per window, and wires touch, layout and click
	 * listeners; the constructor calls it once, before the handler exists.
	 */
	private void getView() {
		// Inflated without a parent; the caller attaches the view returned by getScreenView.
		screenView = View.inflate(activity, R.layout.video_screen_layout, null);
		fourScreenView = screenView.findViewById(R.id.four_screen);
		firstScreen = fourScreenView.findViewById(R.id.first_screen);
		secondScreen = fourScreenView.findViewById(R.id.second_screen);
		thrthScreen = fourScreenView.findViewById(R.id.thrth_screen);
		fourthScreen = fourScreenView.findViewById(R.id.fourth_screen);
		// Slot order follows window order, so slot 0 is window 1 and so on.
		fourScreenViewBean[0] = initScreenView(firstScreen);
		fourScreenViewBean[1] = initScreenView(secondScreen);
		fourScreenViewBean[2] = initScreenView(thrthScreen);
		fourScreenViewBean[3] = initScreenView(fourthScreen);
		selectWin(currentSelectWin);
		// DirectFragment must implement View.OnTouchListener for this call to compile; touches on
		// all four video areas go to it.
		fourScreenViewBean[0].videoLayout.setOnTouchListener(mContext);
		fourScreenViewBean[1].videoLayout.setOnTouchListener(mContext);
		fourScreenViewBean[2].videoLayout.setOnTouchListener(mContext);
		fourScreenViewBean[3].videoLayout.setOnTouchListener(mContext);
		// Fires on every layout pass of the window's content area, so the recorded size follows
		// any resize, not just the first layout.
		ViewTreeObserver videoScreen = fourScreenViewBean[0].relContent.getViewTreeObserver();
		videoScreen.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fourScreenViewBean[0].WithVideo = fourScreenViewBean[0].relContent.getWidth();
				fourScreenViewBean[0].HeightVideo = fourScreenViewBean[0].relContent.getHeight();
				// Resets the current size to the full size, discarding any value set through
				// setCurrWidth or setCurrHeight.
				fourScreenViewBean[0].currWidth  = fourScreenViewBean[0].WithVideo;
				fourScreenViewBean[0].currHeight =  fourScreenViewBean[0].HeightVideo;
				System.out.println("WithVideo::" + fourScreenViewBean[0].WithVideo);
				System.out.println("HeightVideo::" + fourScreenViewBean[0].HeightVideo);
			}
		});
		ViewTreeObserver videoScreense = fourScreenViewBean[1].relContent.getViewTreeObserver();
		videoScreense.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fourScreenViewBean[1].WithVideo = fourScreenViewBean[1].relContent.getWidth();
				fourScreenViewBean[1].HeightVideo = fourScreenViewBean[1].relContent.getHeight();
				fourScreenViewBean[1].currWidth  = fourScreenViewBean[1].WithVideo;
				fourScreenViewBean[1].currHeight =  fourScreenViewBean[1].HeightVideo;
				System.out.println("WithVideo1::" + fourScreenViewBean[1].WithVideo);
				System.out.println("HeightVideo1::" + fourScreenViewBean[1].HeightVideo);
			}
		});
		ViewTreeObserver videoScreenth = fourScreenViewBean[2].relContent.getViewTreeObserver();
		videoScreenth.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fourScreenViewBean[2].WithVideo = fourScreenViewBean[2].relContent.getWidth();
				fourScreenViewBean[2].HeightVideo = fourScreenViewBean[2].relContent.getHeight();
				fourScreenViewBean[2].currWidth  = fourScreenViewBean[2].WithVideo;
				fourScreenViewBean[2].currHeight =  fourScreenViewBean[2].HeightVideo;
				System.out.println("WithVideo2::" + fourScreenViewBean[2].WithVideo);
				System.out.println("HeightVideo2::" + fourScreenViewBean[2].HeightVideo);
			}
		});
		ViewTreeObserver videoScreenfo = fourScreenViewBean[3].relContent.getViewTreeObserver();
		videoScreenfo.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fourScreenViewBean[3].WithVideo = fourScreenViewBean[3].relContent.getWidth();
				fourScreenViewBean[3].HeightVideo = fourScreenViewBean[3].relContent.getHeight();
				fourScreenViewBean[3].currWidth  = fourScreenViewBean[3].WithVideo;
				fourScreenViewBean[3].currHeight =  fourScreenViewBean[3].HeightVideo;
				System.out.println("WithVideo3::" + fourScreenViewBean[3].WithVideo);
				System.out.println("HeightVideo3::" + fourScreenViewBean[3].HeightVideo);
			}
		});
		// Tapping a window's add icon selects that window first and then opens the device list.
		fourScreenViewBean[0].addVideoImgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 1 ) {
					currentSelectWin = 1;
					selectWin(currentSelectWin);
				}
				// The selection is updated before the device list opens, so getCurrentWin already
				// returns this window while the list is shown.
				addVideoButton();
			}
		});
		fourScreenViewBean[1].addVideoImgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 2) {
					currentSelectWin = 2;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});
		fourScreenViewBean[2].addVideoImgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 3) {
					currentSelectWin = 3;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});
		fourScreenViewBean[3].addVideoImgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 4) {
					currentSelectWin = 4;
					selectWin(currentSelectWin);
				}
				addVideoButton();
	   }
	 });
		// Tapping anywhere on a window container only changes the selection; it starts nothing.
		firstScreen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 1) {
					currentSelectWin = 1;
					selectWin(currentSelectWin);
				}
				
			}
		});
		secondScreen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 2) {
					currentSelectWin = 2;
					selectWin(currentSelectWin);
				}
				
				
			}
		});
		thrthScreen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 3) {
					currentSelectWin = 3;
					selectWin(currentSelectWin);
				}
				
			}
		});
		fourthScreen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 4) {
					currentSelectWin = 4;
					selectWin(currentSelectWin);
				}
				
			}
		});
	}
	public int getCurrentWin() {
		return currentSelectWin;
	}

	/**
	 * Paints the selected container with one background color and the other three with a shared
	 * second color, then sets the selected window's icon from its isRecording flag; the other
	 * windows' icons are left as they were. An id outside 1 to 4 changes nothing.
	 */
	private void selectWin(int window) {
		if (window == 1) {
			firstScreen.setBackgroundColor(Color.parseColor("#a4e6ff"));
			secondScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			thrthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			fourthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			if (fourScreenViewBean[0].isRecording) {
				fourScreenViewBean[0].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
			} else {
				fourScreenViewBean[0].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
			}
		} else if (window == 2) {
			firstScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			secondScreen.setBackgroundColor(Color.parseColor("#a4e6ff"));
			thrthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			fourthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			if (fourScreenViewBean[1].isRecording) {
				fourScreenViewBean[1].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
			} else {
				fourScreenViewBean[1].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
			}
		} else if (window == 3) {
			firstScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			secondScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			thrthScreen.setBackgroundColor(Color.parseColor("#a4e6ff"));
			fourthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			if (fourScreenViewBean[2].isRecording) {
				fourScreenViewBean[2].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
			} else {
				fourScreenViewBean[2].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
			}
		} else if (window == 4) {
			firstScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			secondScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			thrthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			fourthScreen.setBackgroundColor(Color.parseColor("#a4e6ff"));
			if (fourScreenViewBean[3].isRecording) {
				fourScreenViewBean[3].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
			} else {
				fourScreenViewBean[3].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
			}
		}
	}
	/**
	 * Holds one window's child views, found by initScreenView, together with its play and connect
	 * state; fields are read and written directly by the outer class.
	 */
	class SingScreenViewBean{
		// 用来显示view的frament，将videoview加入其中；
		private FrameLayout videoLayout;
		// 显示的el_addvideo的图标；
		private ImageView addVideoImgButton;
		// 显示视频播放的名称，即连接设备的名称；
		private TextView videoTitle; 
		// 显示播放/停止播放的图标icon；
		private ImageView playStatus; 
		//当点击添加一个视频时显示progressbar；
		private ProgressBar videoPro;
		//获取videoview的宽高；
		private RelativeLayout relContent;
		/**
		 * Bottom bar hidden by setPlayerBottomGone and shown again by setPlayerBottomVisiable.
		 */
		private RelativeLayout playerBottom;
		// 判断视频是否正在播放；
		public boolean isPlayer = false;
		/**
		 * Set by setPlayChannel; setVideoName takes the channel as its own argument instead of
		 * reading this field.
		 */
		public int playChannel = 0; 
		/**
		 * Label built by setVideoName and shown by setVideoTitle; "" until set.
		 */
		public String videoNameString = "";
		/**
		 * While true, the window switches show or hide this window's progress bar.
		 */
		public boolean isConnecting = false;
		public String uuid = "";
		public boolean isRecording = false;
		/**
		 * Full layout size from the layout listener, used by MyHandler and reRenderView.
		 */
		public int WithVideo = 0;
		public int HeightVideo = 0;
		/**
		 * Size used by redenerVideo; reset to the full size on each layout pass.
		 */
		public int currWidth = 0;
		public int currHeight = 0;
		/**
		 * Starts at 1 and is only changed through setCurrStream.
		 */
		public int  currentStream = 1;
		/**
		 * Must be set whenever isPlayer is true, because the window switches call setVisibility on
		 * it without a null check in that case.
		 */
		public GLPlayView videoGlPlayView;
		public boolean isClose = false;
		public ConnctInfo connectInfo;
		public String orginStreamName;
		public String dirPath;
		
	}
	/**
	 * Reports SingOrMoreScreenSwitch, which is true while one window is enlarged.
	 */
	public boolean isSingWin() {
		return SingOrMoreScreenSwitch;
	}
	public void setScreenView(boolean isSin){
		this.SingOrMoreScreenSwitch = isSin;
	}
	
	/**
	 * Stores the requested mode, hides the four-window container when sing is true and shows it
	 * otherwise, then returns the root view; it does not touch individual window visibility.
	 */
	public View getScreenView(boolean sing) {
		SingOrMoreScreenSwitch = sing;
		if (SingOrMoreScreenSwitch) {
			fourScreenView.setVisibility(View.GONE);
		} else {
			fourScreenView.setVisibility(View.VISIBLE);
		}
		return screenView;
	}
	public void screenSwitch(boolean sing){
	}
	public void HDSwitchBD(boolean hd){
	}
	/**
	 * Opens the device list with request code 1, so the pick comes back through MainActivity's
	 * onActivityResult.
	 */
	public void addVideoButton() {
		Intent i = new Intent(activity, VideoDeviceListActivity.class);
		activity.startActivityForResult(i, 1);
		//start activity
	}
	/**
	 * Copies the label stored by setVideoName into the window's title view.
	 */
	public void setVideoTitle(int playId) {
		SingScreenViewBean view = fourScreenViewBean[playId - 1];
		view.videoTitle.setText(view.videoNameString);
	}
	/**
	 * Each lookup is made inside the given window container, so all four windows get their own
	 * child views even though they share the same view ids.
	 */
	private SingScreenViewBean initScreenView(View v) {
		SingScreenViewBean view = new SingScreenViewBean();
		view.videoLayout = (FrameLayout) v.findViewById(R.id.video_layout);
		view.addVideoImgButton = (ImageView) v.findViewById(R.id.add_video_img);
		view.videoTitle = (TextView) v.findViewById(R.id.video_item_title);
		view.playStatus = (ImageView) v.findViewById(R.id.play_status_img);
		view.videoPro = (ProgressBar)v.findViewById(R.id.videoprogress);
		view.relContent = (RelativeLayout)v.findViewById(R.id.relContent);
		view.playerBottom = (RelativeLayout)v.findViewById(R.id.playerBottom);
		return view;
	}
	/**
	 * Same icon mapping selectWin uses: the down icon when playing, the normal one otherwise.
	 */
	private void changPlayStatus(ImageView v, boolean isPlaying) {
		v.setImageResource(isPlaying ? R.drawable.ico_connect_sign_down:R.drawable.ico_connect_sign_nor);
	}
	
	/**
	 * Receives the delayed render requests from the background threads and draws on this handler's
	 * Looper thread.
	 */
	class MyHandler extends Handler{
		private MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			
			case REDERVIEW:
				// Every sender shown puts an autoboxed int into obj, so this cast succeeds for all
				// REDERVIEW messages.
				int playId=(Integer) msg.obj;
				System.out.println("preview player is " +playId);
				// Draws at offset 0,0 with the full layout size, ignoring currWidth and
				// currHeight, so the window fills its whole area again after a switch.
				GLRenderer.renderVideo(playId, 0, 0,fourScreenViewBean[playId -1].WithVideo,fourScreenViewBean[playId -1].HeightVideo);
				NativeMediaPlayer.drawFrame(fourScreenViewBean[playId -1].videoGlPlayView);
				break;
			}
		}
	};
}
