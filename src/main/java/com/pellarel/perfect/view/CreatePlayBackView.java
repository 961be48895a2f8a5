/*
 * Builds a four-pane video screen from one inflated layout and keeps each pane's playback state in
 * a four-slot array of inner beans. Every public accessor takes a 1-based pane id and reads or
 * writes slot id - 1. Layout listeners record each pane's measured size. The switches between one
 * pane and four panes change view visibility, then start short-lived threads that post REDERVIEW
 * messages to a handler built on the constructor's looper. That handler redraws the pane through
 * GLRenderer.renderVideo and NativeMediaPlayer.drawFrame. The constructor fills the array before
 * any accessor can be used, and the selected pane (currentSelectWin) decides which pane is
 * highlighted.
 */
package com.pellarel.perfect.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.ConnctInfo;
import com.pellarel.perfect.bean.RecordTimeBean;
import com.pellarel.perfect.bean.TVideoFile;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.fragment.PlayBackFragment;
import com.pellarel.perfect.ui.DeviceSelectActivity;
import com.pellarel.perfect.ui.LoginActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreatePlayBackView {
	/**
	 * The owning fragment: it is installed as the touch listener of all four video layouts,
	 * supplies string resources for closeConnect and supplies the device list that addVideoButton
	 * hands to the picker.
	 */
	private PlayBackFragment mContext;
	/**
	 * Used as the inflation context in getView and as the component that starts the login and
	 * device-picker activities.
	 */
	private MainActivity activity;
	/**
	 * Slot i holds pane i + 1. Slots are filled once in getView and never replaced. An id outside
	 * 1..4 passed to any accessor throws ArrayIndexOutOfBoundsException.
	 */
	private SingScreenViewBean[] fourScreenViewBean = new SingScreenViewBean[4];

	/**
	 * Root of the inflated layout, returned by getScreenView. Its four-pane container and the pane
	 * containers below are looked up inside it.
	 */
	private View screenView;
	private View fourScreenView;// 一窗口到四窗口布局
	private View firstScreen;
	private View secondScreen;
	private View thrthScreen;
	private View fourthScreen;
	/**
	 * Set to true by setFullWindow and to false by setMuiltWindow. getScreenView overwrites it
	 * with its argument and getSingleOrMoreScreen reports it.
	 */
	private boolean SingOrMoreScreenSwitch = false;// 单窗口和四窗口切换标志
	/**
	 * 1-based id of the highlighted pane. It is changed only through setSelectWin or the click
	 * listeners, which call selectWin only when the value actually changes.
	 */
	private  int currentSelectWin = 1;

	/**
	 * currWidth/currHeight are the size used by redenerVideo. Every layout pass of the pane resets
	 * them to the measured size, so a value set here lasts only until the next layout change.
	 */
	public void setCurrWidth(int playerId, int currWidth) {
		fourScreenViewBean[playerId - 1].currWidth = currWidth;

	}

	/**
	 * Returns the draw width last set here or by the layout listener. It is 0 before the first
	 * layout pass.
	 */
	public int getCurrWidth(int playerId) {
		return fourScreenViewBean[playerId - 1].currWidth;

	}

	public void setCurrHeight(int playerId, int currHeight) {
		fourScreenViewBean[playerId - 1].currHeight = currHeight;

	}

	public int getCurrHeight(int playerId) {
		return fourScreenViewBean[playerId - 1].currHeight;

	}
	/**
	 * lastTime defaults to 0 per pane and is only stored and returned here.
	 */
	public long getLastTime(int playerId){
		return fourScreenViewBean[playerId - 1].lastTime;
	}
	public void setLastTime(int playerId,long lastTime){fourScreenViewBean[playerId- 1].lastTime= lastTime;}

	/**
	 * The ChooseItem starts as null for every pane, so callers must handle null until one is set.
	 */
	public void setCurrChoose(int playerId,ChooseItem choose){fourScreenViewBean[playerId - 1].choose= choose;}

	public ChooseItem getCurrChoose(int playerId){
		return fourScreenViewBean[playerId - 1].choose;
	}
	/**
	 * The getter for this value is getCurrentBuff. The default is 0.
	 */
	public void setCurrBuffStream(int playerId,long currentBuff){fourScreenViewBean[playerId - 1].currentBuffStream= currentBuff;}

	public long getCurrentBuff(int playerId){
		return fourScreenViewBean[playerId - 1].currentBuffStream;
	}
	/**
	 * isSkip defaults to false and is only stored here.
	 */
	public void setIfSkip(int playerId,boolean isSkip){fourScreenViewBean[playerId - 1].isSkip= isSkip;}

	public boolean getIfSkip(int playerId){
		return fourScreenViewBean[playerId - 1].isSkip;
	}
	/**
	 * Replaces the pane's Calendar reference. Each bean starts with its own Calendar.getInstance()
	 * taken when the bean was built.
	 */
	public void setCalendar(int playerId,Calendar calendar){fourScreenViewBean[playerId - 1].mCalendar= calendar;}

	public Calendar getCalendar(int playerId){
		return fourScreenViewBean[playerId - 1].mCalendar;
	}

	/**
	 * Stores the caller's list reference as is. Each pane starts with its own empty ArrayList, so
	 * the getter never returns null unless null is set here.
	 */
	public void setRecordTimes(int playerId,List<RecordTimeBean> recordTimes){fourScreenViewBean[playerId - 1].recordTimes= recordTimes;}

	public List<RecordTimeBean> getRecordTimes(int playerId){
		return fourScreenViewBean[playerId - 1].recordTimes;
	}
	/**
	 * Same storage rule as setRecordTimes: the reference replaces the pane's initial empty list.
	 */
	public void setTvVideoData(int playerId,List<TVideoFile> data){fourScreenViewBean[playerId - 1].data= data;}

	public List<TVideoFile> getTvData(int playerId){
		return fourScreenViewBean[playerId - 1].data;
	}
	/**
	 * orginStreamName and dirPath start as null for each pane.
	 */
	public void setorginStreamName(int playerId,String orgName){fourScreenViewBean[playerId - 1].orginStreamName= orgName;}

	public String getorginStreamName(int playerId){
		return fourScreenViewBean[playerId - 1].orginStreamName;
	}
	public void setdirPath(int playerId,String dirPath){fourScreenViewBean[playerId - 1].dirPath= dirPath;}

	public String getdirPath(int playerId){
		return fourScreenViewBean[playerId - 1].dirPath;
	}

	/**
	 * connectInfo is null until setConnectInfo is called for that pane.
	 */
	public ConnctInfo getConnctInfo(int playerId) {
		return fourScreenViewBean[playerId - 1].connectInfo;
	}

	public void setConnectInfo(int playerId, ConnctInfo connectInfo) {
		fourScreenViewBean[playerId - 1].connectInfo = connectInfo;
	}

	public void setCurrStream(int playId, int stream) {
		fourScreenViewBean[playId - 1].currentStream = stream;
	}

	public int getCurrStream(int playerId) {
		return fourScreenViewBean[playerId - 1].currentStream;
	}

	/**
	 * Hides the pane's bottom bar. setMuiltWindow shows all four bars again whenever the view
	 * returns to four panes.
	 */
	public void setPlayerBottomGone(int playerId) {
		fourScreenViewBean[playerId - 1].playerBottom.setVisibility(View.GONE);

	}

	public void setPlayerBottomVisiable(int playerId) {
		fourScreenViewBean[playerId - 1].playerBottom.setVisibility(View.VISIBLE);

	}

	/**
	 * Changes only the icon and leaves isRecording untouched. selectWin redraws this icon from
	 * isRecording whenever the pane is selected, so pair this call with setRecording(id, true) or
	 * the icon reverts.
	 */
	public void setRecordTag(int playId) {
		fourScreenViewBean[playId - 1].playStatus.setImageResource(R.drawable.ico_connect_sign_down);// 录像中标识
	}
	public void setNomalRecordTag(int playerId) {
		fourScreenViewBean[playerId - 1].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);

	}
	/**
	 * Read by selectWin to choose the recording or normal status icon when this pane becomes
	 * selected.
	 */
	public void setRecording(int playerId, boolean isRecord) {
		fourScreenViewBean[playerId - 1].isRecording = isRecord;
	}

	public boolean isRecording(int playerId) {
		return fourScreenViewBean[playerId - 1].isRecording;
	}

	/**
	 * Returns the label built by setVideoName, which is "" until setVideoName runs.
	 */
	public String getDeviceName(int playId) {
		return fourScreenViewBean[playId - 1].videoNameString;
	}

	/**
	 * The stored view is what drawFrame draws into. The window switches call setVisibility on it
	 * without a null check when isPlayer is true, so set it before marking the pane as playing.
	 */
	public void setPlayView(int playId, GLPlayView video) {
		fourScreenViewBean[playId - 1].videoGlPlayView = video;

	}

	public GLPlayView getPlayView(int playId) {
		return fourScreenViewBean[playId - 1].videoGlPlayView;
	}

	/**
	 * uuid starts as "" for every pane.
	 */
	public void setUUid(int playId, String uuid) {
		fourScreenViewBean[playId - 1].uuid = uuid;
	}

	public String getDeviceUuid(int playId) {
		return fourScreenViewBean[playId - 1].uuid;
	}

	/**
	 * isConnecting controls whether the window switches show or hide the pane's progress bar.
	 * startConnect and ConnectSuccess do not change it, so callers keep it in step.
	 */
	public void setIsConnect(int playId, boolean ifConnect) {
		fourScreenViewBean[playId - 1].isConnecting = ifConnect;
	}

	public boolean getIsConnect(int playId) {
		return fourScreenViewBean[playId - 1].isConnecting;
	}

	/**
	 * Returns the same FrameLayout as getSingScreenView. closeConnect clears all of its children.
	 */
	public FrameLayout getViewFrament(int playerId) {
		return fourScreenViewBean[playerId - 1].videoLayout;
	}

	/**
	 * Repaints only on a real change. For example, setSelectWin(2) while pane 2 is already
	 * selected does nothing. An id outside 1..4 is stored, but selectWin matches no branch, so the
	 * highlight stays as it was.
	 */
	public void setSelectWin(int selectWin) {
		if (currentSelectWin != selectWin) {
			this.currentSelectWin = selectWin;
			selectWin(currentSelectWin);
		}

	}

	/**
	 * isVoiceOpen defaults to false and is only stored and returned here.
	 */
	public void setVoiceState(int playerId, boolean voiceState) {
		fourScreenViewBean[playerId - 1].isVoiceOpen = voiceState;

	}

	public boolean getVoiceState(int playerId) {
		return fourScreenViewBean[playerId - 1].isVoiceOpen;
	}

	/**
	 * Only builds and stores the label. setVideoTitle copies it into the pane's TextView.
	 */
	public void setVideoName(int playId, String deviceName, String playChannel, String deviceModle) {
		// Null or empty models skip parseInt and take the channel branch. A non-numeric model
		// makes parseInt throw NumberFormatException. Example: ("Cam", "3", "3000") stores "Cam
		// ,Channel3", while model "1000" stores "Cam ,IPC".
		if (deviceModle != null && !deviceModle.equals("") && Integer.parseInt(deviceModle) < 2001) {// 型号值小于2001时为IPC
			fourScreenViewBean[playId - 1].videoNameString = deviceName + " ,IPC";
		} else {
			fourScreenViewBean[playId - 1].videoNameString = deviceName + " ,Channel" + playChannel;
		}

	}

	/**
	 * Draws synchronously on the calling thread at offset X,Y, using the adjustable
	 * currWidth/currHeight instead of the measured pane size that reRenderView and the handler
	 * use.
	 */
	public void redenerVideo(int X, int Y, int playerId) {
		System.out.println("preview ::::::: " + "currWidth ==" + fourScreenViewBean[playerId - 1].currWidth
				+ "" + "currHeight::::" + fourScreenViewBean[playerId - 1].currHeight);
		// The pane id is passed as the renderer's player index, so GL player ids and pane ids
		// share the same 1..4 numbering.
		GLRenderer.renderVideo(playerId, X, Y, fourScreenViewBean[playerId - 1].currWidth,
				fourScreenViewBean[playerId - 1].currHeight);
		NativeMediaPlayer.drawFrame(fourScreenViewBean[playerId - 1].videoGlPlayView);// 视频准备显示
	}

	/**
	 * Shows only the pane with the given id. The other three pane containers are set to GONE, and
	 * their progress bars and GL views are hidden where those panes are connecting or playing. The
	 * chosen pane's views are shown, and when it is playing its redraw is posted about 100 ms
	 * later. Any id outside 1..4 matches no branch but still sets the single-pane flag.
	 */
	public void setFullWindow(int playerId) {// 单窗口
		// The four branches are identical except for which pane is kept. Each hides the other
		// containers before showing the kept one.
		if (playerId == 1) {
			secondScreen.setVisibility(View.GONE);
			thrthScreen.setVisibility(View.GONE);
			fourthScreen.setVisibility(View.GONE);
			firstScreen.setVisibility(View.VISIBLE);
			// Progress bars are touched only for panes flagged as connecting. Any other pane's bar
			// keeps whatever visibility it already had.
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			}
			// A connecting pane may not yet have a GL view, hence the null check here, unlike the
			// isPlayer checks below.
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
				if (fourScreenViewBean[0].videoGlPlayView != null) {
					fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				}
			}
			// A pane marked as playing is expected to have a GL view, and it is dereferenced
			// directly.
			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				// The worker thread only sleeps and posts. Drawing happens in MyHandler on the
				// looper captured in the constructor, about 100 ms after the visibility change
				// instead of inside this call.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// msg.obj carries the boxed 1-based pane id that handleMessage unboxes to
						// pick the bean.
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		} else if (playerId == 2) {
			// Same sequence as the pane 1 branch, with pane 2 kept visible.
			thrthScreen.setVisibility(View.GONE);
			fourthScreen.setVisibility(View.GONE);
			firstScreen.setVisibility(View.GONE);
			secondScreen.setVisibility(View.VISIBLE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
				if (fourScreenViewBean[1].videoGlPlayView != null) {
					fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				}
			}
			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
		} else if (playerId == 3) {
			// Same sequence as the pane 1 branch, with pane 3 kept visible.
			fourthScreen.setVisibility(View.GONE);
			firstScreen.setVisibility(View.GONE);
			secondScreen.setVisibility(View.GONE);
			thrthScreen.setVisibility(View.VISIBLE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
				if (fourScreenViewBean[2].videoGlPlayView != null) {
					fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				}
			}
			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
		} else if (playerId == 4) {
			// Same sequence as the pane 1 branch, with pane 4 kept visible.
			firstScreen.setVisibility(View.GONE);
			secondScreen.setVisibility(View.GONE);
			thrthScreen.setVisibility(View.GONE);
			fourthScreen.setVisibility(View.VISIBLE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
				if (fourScreenViewBean[3].videoGlPlayView != null) {
					fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				}
			}

			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		}
		// Marks single-pane mode for getSingleOrMoreScreen whatever the branch taken.
		SingOrMoreScreenSwitch = true;
	}

	/**
	 * Schedules a redraw for every pane whose isPlayer is true, one thread each, after a 200 ms
	 * wait. For example, with panes 1 and 3 playing, two threads post REDERVIEW with 1 and 3.
	 */
	public void renderAllPlayer() {
		for (int i = 0; i < 4; i++) {
			int temPlayer;
			// temPlayer is declared inside the loop and assigned once per iteration, so each
			// runnable captures its own pane id rather than the loop counter.
			if (fourScreenViewBean[i].isPlayer) {
				temPlayer = i + 1;
				// The runnable is created only for playing panes, so idle panes get no thread.
				Runnable o = new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = temPlayer;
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
	 * Restores four-pane mode from the pane given, which is the one setFullWindow left visible.
	 * The other three containers and all bottom bars are shown. Progress bars of connecting panes
	 * are shown, every non-null GL view is made visible, and each playing pane gets its own
	 * delayed redraw. The four branches differ only in which pane's container is already visible.
	 */
	public void setMuiltWindow(int playerId) {// 四窗口
		if (playerId == 1) {// 从一窗口切到四窗口

			// The current pane's container is not touched because setFullWindow left it visible.
			secondScreen.setVisibility(View.VISIBLE);
			thrthScreen.setVisibility(View.VISIBLE);
			fourthScreen.setVisibility(View.VISIBLE);
			// Runs for ids 1 to 4 inclusive, so every pane's bottom bar becomes visible again,
			// including any hidden with setPlayerBottomGone.
			for (int i = 1; i < 5; i++) {
				setPlayerBottomVisiable(i);
			}
			// The current pane's progress bar is skipped because setFullWindow already shows it
			// when that pane is connecting.
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			}

			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			}
			// GL views are shown whenever they exist, even for panes not marked as playing, which
			// undoes the GONE that setFullWindow applied only to playing panes.
			if (fourScreenViewBean[1].videoGlPlayView != null) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			// Redraws use WithVideo/HeightVideo, which the layout listeners refresh once the panes
			// shrink back to quarter size.
			if (fourScreenViewBean[1].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 2;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[2].videoGlPlayView != null) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 3;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[3].videoGlPlayView != null) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 4;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			// Last in this branch is the pane that was full-screen, whose redraw id comes from
			// playerId, here equal to 1.
			if (fourScreenViewBean[0].videoGlPlayView != null) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[0].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						// playerId equals 1 in this branch, so this posts the same id as a literal
						// 1 would.
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
		} else if (playerId == 2) {

			// Same steps for a return from pane 2. Its own redraw is scheduled last, using
			// playerId (2).
			thrthScreen.setVisibility(View.VISIBLE);
			fourthScreen.setVisibility(View.VISIBLE);
			firstScreen.setVisibility(View.VISIBLE);
			for (int i = 1; i < 5; i++) {
				setPlayerBottomVisiable(i);
			}
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			}

			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[0].videoGlPlayView != null) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[0].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 1;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
			if (fourScreenViewBean[2].videoGlPlayView != null) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 3;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[3].videoGlPlayView != null) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 4;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
			if (fourScreenViewBean[1].videoGlPlayView != null) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
		} else if (playerId == 3) {
			// Same steps for a return from pane 3. Its own redraw is scheduled last, using
			// playerId (3).
			fourthScreen.setVisibility(View.VISIBLE);
			firstScreen.setVisibility(View.VISIBLE);
			secondScreen.setVisibility(View.VISIBLE);
			for (int i = 1; i < 5; i++) {
				setPlayerBottomVisiable(i);
			}
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].videoGlPlayView != null) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 2;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[0].videoGlPlayView != null) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[0].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 1;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
			if (fourScreenViewBean[3].videoGlPlayView != null) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 4;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[2].videoGlPlayView != null) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
		} else if (playerId == 4) {

			// Same steps for a return from pane 4. Its own redraw is scheduled last, using
			// playerId (4).
			firstScreen.setVisibility(View.VISIBLE);
			secondScreen.setVisibility(View.VISIBLE);
			thrthScreen.setVisibility(View.VISIBLE);
			for (int i = 1; i < 5; i++) {
				setPlayerBottomVisiable(i);
			}
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].videoGlPlayView != null) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 2;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[2].videoGlPlayView != null) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 3;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[0].videoGlPlayView != null) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[0].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 1;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[3].videoGlPlayView != null) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
		}
		// Cleared whatever the branch, so getSingleOrMoreScreen reports four-pane mode afterwards.
		SingOrMoreScreenSwitch = false;
	}

	/**
	 * Measured width of the pane's relContent from the last layout pass. It is 0 until the pane
	 * has been laid out.
	 */
	public int getVideoWidth(int playerId) {
		return fourScreenViewBean[playerId - 1].WithVideo;
	}

	public int getVideoHeight(int playerId) {
		return fourScreenViewBean[playerId - 1].HeightVideo;
	}

	/**
	 * playChannel defaults to 0 for each pane and is only stored and returned here.
	 */
	public void setPlayChannel(int playId, int channel) {
		fourScreenViewBean[playId - 1].playChannel = channel;
	}

	public int getPlayChannel(int playId) {
		return fourScreenViewBean[playId - 1].playChannel;
	}

	/**
	 * isPlayer decides which panes the window switches and renderAllPlayer redraw. closeConnect
	 * sets it back to false.
	 */
	public void setPlayStatus(int playId, boolean isplay) {
		fourScreenViewBean[playId - 1].isPlayer = isplay;
	}

	public boolean getPlayStatus(int playId) {
		return fourScreenViewBean[playId - 1].isPlayer;
	}

	/**
	 * Same view as getViewFrament, and the one the caller places video content in.
	 */
	public FrameLayout getSingScreenView(int window) {// 获取屏幕布局
		return fourScreenViewBean[window - 1].videoLayout;
	}

	/**
	 * Same drawing as the REDERVIEW handler but done synchronously on the calling thread, at
	 * origin 0,0 with the pane's full measured size.
	 */
	public void reRenderView(int playerId) {
		GLRenderer.renderVideo(playerId, 0, 0, fourScreenViewBean[playerId - 1].WithVideo,
				fourScreenViewBean[playerId - 1].HeightVideo);
		NativeMediaPlayer.drawFrame(fourScreenViewBean[playerId - 1].videoGlPlayView);// 视频准备显示
	}

	/**
	 * issingVideo defaults to false and is only stored and returned here.
	 */
	public void setisSingleVide(int playerId, boolean singVideo) {
		fourScreenViewBean[playerId - 1].issingVideo = singVideo;
	}

	public boolean getSingleVideo(int playerId) {
		return fourScreenViewBean[playerId - 1].issingVideo;
	}

	/**
	 * Switches the pane to its loading look: add button hidden, progress bar shown. isConnecting
	 * is not changed here.
	 */
	public void startConnect(int window) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[window - 1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.GONE);
		singScreenViewBean.videoPro.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides both the add button and the progress bar, leaving the pane area to the video.
	 */
	public void ConnectSuccess(int window) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[window - 1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.GONE);
		singScreenViewBean.videoPro.setVisibility(View.GONE);
	}

	/**
	 * Returns the pane to its empty look and marks it not playing. It keeps the stored GL view
	 * reference, uuid, isConnecting and isRecording, which callers reset separately if needed.
	 */
	public void closeConnect(int windowId) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[windowId - 1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.VISIBLE);
		singScreenViewBean.videoPro.setVisibility(View.GONE);
		// Removes every child of the pane's FrameLayout, including any GL view the caller added
		// there.
		singScreenViewBean.videoLayout.removeAllViews();
		singScreenViewBean.isPlayer = false;
		singScreenViewBean.videoTitle.setText(mContext.getResources().getString(R.string.setPlayInfo));
	}

	/**
	 * Builds the whole view tree and per-pane state on construction. Because the handler is bound
	 * to Looper.myLooper(), queued redraws run on whichever thread constructs this object.
	 */
	public CreatePlayBackView(PlayBackFragment mContext, final MainActivity activity) {
		this.mContext = mContext;
		this.activity = activity;
		// getView runs before the handler exists. This works because handler is read only later,
		// by threads started from switch or render calls.
		getView();
		// Every REDERVIEW message is processed on this looper.
		handler = new MyHandler(Looper.myLooper());

	}
	/**
	 * Assigned in the constructor after getView, and read by the redraw threads when they post.
	 */
	private MyHandler handler;

	/**
	 * Inflates the layout with no parent, so the caller must attach getScreenView's result. It
	 * then builds the four beans, highlights pane 1 and installs touch, layout and click listeners
	 * for every pane.
	 */
	private void getView() {
		// The same root is returned by every getScreenView call, so it is inflated only once per
		// instance.
		screenView = View.inflate(activity, R.layout.video_screen_layout, null);
		fourScreenView = screenView.findViewById(R.id.four_screen);
		firstScreen = fourScreenView.findViewById(R.id.first_screen);
		secondScreen = fourScreenView.findViewById(R.id.second_screen);
		thrthScreen = fourScreenView.findViewById(R.id.thrth_screen);
		fourthScreen = fourScreenView.findViewById(R.id.fourth_screen);

		// Each bean is built from its own pane container, so identical child ids resolve to that
		// pane's children.
		fourScreenViewBean[0] = initScreenView(firstScreen);
		fourScreenViewBean[1] = initScreenView(secondScreen);
		fourScreenViewBean[2] = initScreenView(thrthScreen);
		fourScreenViewBean[3] = initScreenView(fourthScreen);
		// The beans must exist before this call, because selectWin reads isRecording and
		// playStatus from them.
		selectWin(currentSelectWin);// 设置默认选中项为1窗口

		// All four video areas report touches to the fragment, which must implement
		// View.OnTouchListener.
		fourScreenViewBean[0].videoLayout.setOnTouchListener(mContext);// 设置触摸时间捕获
		fourScreenViewBean[1].videoLayout.setOnTouchListener(mContext);
		fourScreenViewBean[2].videoLayout.setOnTouchListener(mContext);
		fourScreenViewBean[3].videoLayout.setOnTouchListener(mContext);
		// 获取视频宽高
		ViewTreeObserver videoScreen = fourScreenViewBean[0].relContent.getViewTreeObserver();
		videoScreen.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {// 中途宽高变化的是会调用此方法
				// Width and height come from relContent, which is the size every full redraw uses.
				fourScreenViewBean[0].WithVideo = fourScreenViewBean[0].relContent.getWidth();
				fourScreenViewBean[0].HeightVideo = fourScreenViewBean[0].relContent.getHeight();
				// Copying the measured size here resets any size set earlier through
				// setCurrWidth/setCurrHeight.
				fourScreenViewBean[0].currWidth = fourScreenViewBean[0].WithVideo;
				fourScreenViewBean[0].currHeight = fourScreenViewBean[0].HeightVideo;
				System.out.println("WithVideo::" + fourScreenViewBean[0].WithVideo);
				System.out.println("HeightVideo::" + fourScreenViewBean[0].HeightVideo);
			}
		});
		ViewTreeObserver videoScreense = fourScreenViewBean[1].relContent.getViewTreeObserver();
		videoScreense.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {// 中途宽高变化的是会调用此方法
				fourScreenViewBean[1].WithVideo = fourScreenViewBean[1].relContent.getWidth();
				fourScreenViewBean[1].HeightVideo = fourScreenViewBean[1].relContent.getHeight();
				fourScreenViewBean[1].currWidth = fourScreenViewBean[1].WithVideo;
				fourScreenViewBean[1].currHeight = fourScreenViewBean[1].HeightVideo;
				System.out.println("WithVideo1::" + fourScreenViewBean[1].WithVideo);
				System.out.println("HeightVideo1::" + fourScreenViewBean[1].HeightVideo);
			}
		});
		ViewTreeObserver videoScreenth = fourScreenViewBean[2].relContent.getViewTreeObserver();
		videoScreenth.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {// 中途宽高变化的是会调用此方法
				fourScreenViewBean[2].WithVideo = fourScreenViewBean[2].relContent.getWidth();
				fourScreenViewBean[2].HeightVideo = fourScreenViewBean[2].relContent.getHeight();
				fourScreenViewBean[2].currWidth = fourScreenViewBean[2].WithVideo;
				fourScreenViewBean[2].currHeight = fourScreenViewBean[2].HeightVideo;
				System.out.println("WithVideo2::" + fourScreenViewBean[2].WithVideo);
				System.out.println("HeightVideo2::" + fourScreenViewBean[2].HeightVideo);
			}
		});
		ViewTreeObserver videoScreenfo = fourScreenViewBean[3].relContent.getViewTreeObserver();
		videoScreenfo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {// 中途宽高变化的是会调用此方法
				fourScreenViewBean[3].WithVideo = fourScreenViewBean[3].relContent.getWidth();
				fourScreenViewBean[3].HeightVideo = fourScreenViewBean[3].relContent.getHeight();
				fourScreenViewBean[3].currWidth = fourScreenViewBean[3].WithVideo;
				fourScreenViewBean[3].currHeight = fourScreenViewBean[3].HeightVideo;
				System.out.println("WithVideo3::" + fourScreenViewBean[3].WithVideo);
				System.out.println("HeightVideo3::" + fourScreenViewBean[3].HeightVideo);
			}
		});
		// Tapping a pane's add button first makes that pane the selected one and then opens the
		// login or device picker, so getCurrentWin already names this pane when the picker is
		// shown.
		fourScreenViewBean[0].addVideoImgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Repaints only if the selection actually changes, the same rule setSelectWin
				// follows.
				if (currentSelectWin != 1) {
					currentSelectWin = 1;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});
		fourScreenViewBean[1].addVideoImgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 2) {
					currentSelectWin = 2;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});
		fourScreenViewBean[2].addVideoImgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 3) {
					currentSelectWin = 3;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});
		fourScreenViewBean[3].addVideoImgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 4) {
					currentSelectWin = 4;
					selectWin(currentSelectWin);
				}
				addVideoButton();

			}
		});
		// Tapping anywhere in a pane container only changes the selection. It does not start
		// playback or change the layout.
		firstScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 1) {
					currentSelectWin = 1;
					selectWin(currentSelectWin);
				}
			}
		});
		secondScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 2) {
					currentSelectWin = 2;
					selectWin(currentSelectWin);
				}

			}
		});
		thrthScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 3) {
					currentSelectWin = 3;
					selectWin(currentSelectWin);
				}

			}
		});
		fourthScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelectWin != 4) {
					currentSelectWin = 4;
					selectWin(currentSelectWin);
				}
			}
		});
	}

	/**
	 * 1-based id of the highlighted pane, 1 after construction.
	 */
	public int getCurrentWin() {
		return currentSelectWin;

	}

	/**
	 * Colors the chosen pane's container with the selected color and the other three with the
	 * unselected color. It then refreshes only the chosen pane's status icon from its isRecording
	 * flag. Ids outside 1..4 change nothing.
	 */
	private void selectWin(int window) {
		if (window == 1) {
			firstScreen.setBackgroundColor(Color.parseColor("#a4e6ff"));
			secondScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			thrthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			fourthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			// Only the selected pane's icon is refreshed here, and other panes keep whatever icon
			// they last had.
			if (fourScreenViewBean[0].isRecording) {
				fourScreenViewBean[0].playStatus.setImageResource(R.drawable.ico_connect_sign_down);// 录像中标识
			} else {
				fourScreenViewBean[0].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
			}
		} else if (window == 2) {
			firstScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			secondScreen.setBackgroundColor(Color.parseColor("#a4e6ff"));
			thrthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			fourthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			if (fourScreenViewBean[1].isRecording) {
				fourScreenViewBean[1].playStatus.setImageResource(R.drawable.ico_connect_sign_down);// 录像中标识
			} else {
				fourScreenViewBean[1].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
			}
		} else if (window == 3) {
			firstScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			secondScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			thrthScreen.setBackgroundColor(Color.parseColor("#a4e6ff"));
			fourthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			if (fourScreenViewBean[2].isRecording) {
				fourScreenViewBean[2].playStatus.setImageResource(R.drawable.ico_connect_sign_down);// 录像中标识
			} else {
				fourScreenViewBean[2].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
			}
		} else if (window == 4) {
			firstScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			secondScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			thrthScreen.setBackgroundColor(Color.parseColor("#8c8c8c"));
			fourthScreen.setBackgroundColor(Color.parseColor("#a4e6ff"));
			if (fourScreenViewBean[3].isRecording) {
				fourScreenViewBean[3].playStatus.setImageResource(R.drawable.ico_connect_sign_down);// 录像中标识
			} else {
				fourScreenViewBean[3].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
			}
		}
	}

	/**
	 * Looks up one pane's child views within container v. The casts require the layout to use
	 * these view types for the given ids, otherwise a ClassCastException is thrown.
	 */
	private SingScreenViewBean initScreenView(View v) {
		SingScreenViewBean view = new SingScreenViewBean();
		// findViewById on v, not on the whole screen, keeps the four panes' identically named
		// children apart.
		view.videoLayout = (FrameLayout) v.findViewById(R.id.video_layout);
		view.addVideoImgButton = (ImageView) v.findViewById(R.id.add_video_img);// 添加视频按钮
		view.videoTitle = (TextView) v.findViewById(R.id.video_item_title);
		view.playStatus = (ImageView) v.findViewById(R.id.play_status_img);
		view.videoPro = (ProgressBar) v.findViewById(R.id.videoprogress);
		view.relContent = (RelativeLayout) v.findViewById(R.id.relContent);
		view.playerBottom = (RelativeLayout) v.findViewById(R.id.playerBottom);
		return view;
	}

	/**
	 * Reflects whichever of setFullWindow, setMuiltWindow or getScreenView set the flag last.
	 */
	public boolean getSingleOrMoreScreen() {
		return SingOrMoreScreenSwitch;
	}

	/**
	 * Sets the single-pane flag and shows the four-pane container only when sing is false. The
	 * same root view is returned every time.
	 */
	public View getScreenView(boolean sing) {

		// true hides the entire four-pane container, not just three of the panes.
		this.SingOrMoreScreenSwitch = sing;
		if (SingOrMoreScreenSwitch) {
			fourScreenView.setVisibility(View.GONE);
		} else {
			fourScreenView.setVisibility(View.VISIBLE);
		}

		return screenView;
	}

	public void screenSwitch(boolean sing) {

	}

	public void HDSwitchBD(boolean hd) {

	}

	/**
	 * Opens the device picker when the "islogin" preference is true and the login screen
	 * otherwise. Only the picker is started for a result, so only a picker returns data to the
	 * activity.
	 */
	public void addVideoButton() {

		// The login state is read from the application-wide preference at click time, not cached.
		if (PfContext.application.getBooleanPreference("islogin")) {
			Intent in = new Intent(activity, DeviceSelectActivity.class);
			in.putExtra("responseDatakey", 0);
			Bundle data = new Bundle();
			// The fragment's current device list is passed as the selection. The cast requires the
			// returned object to be Serializable at run time.
			data.putSerializable("devicesSel", (Serializable) mContext.currentPlayDevice());
			System.out.println("item currentPlayDevice size is " + mContext.currentPlayDevice().size());
			in.putExtra("deviceSelect", data);
			in.putExtra("fromBack", 1);
			in.putExtra("responseDatakey", 0);
			// Request code 3 identifies this picker's result in the activity's onActivityResult.
			activity.startActivityForResult(in, 3);
		} else {
			// Plain start with no result, so after logging in the user has to tap the add button
			// again.
			Intent in = new Intent(activity, LoginActivity.class);
			activity.startActivity(in);
		}
	}

	/**
	 * Copies the label built by setVideoName into the pane's title. An empty label is shown if
	 * setVideoName was never called.
	 */
	public void setVideoTitle(int playId) {
		SingScreenViewBean view = fourScreenViewBean[playId - 1];
		view.videoTitle.setText(view.videoNameString);
	}

	private void changPlayStatus(ImageView v, boolean isPlaying) {
		v.setImageResource(isPlaying ? R.drawable.ico_connect_sign_down : R.drawable.ico_connect_sign_nor);
	}

	/******************************* inner bean ****************************************************/
	class SingScreenViewBean {
		/** true 表示正在播放视频，false表示停止播放 **/
		public boolean isPlayer = false;
		/** 记录是第几路视频流 **/
		public int playChannel = 0;
		/** 记录设备昵称**/
		public String videoNameString = "";
		/** 记录是否正连接视频 **/
		public boolean isConnecting = false;
		/** 设备的UUID **/
		public String uuid = "";

		/**
		 * Read by selectWin to pick the status icon and stored by setRecording.
		 */
		public boolean isRecording = false;
		/**
		 * WithVideo/HeightVideo hold relContent's measured size from the last layout pass and are
		 * used by every full redraw.
		 */
		public int WithVideo = 0;
		public int HeightVideo = 0;
		/**
		 * Draw size for redenerVideo. It starts at 0 and is reset to the measured size on each
		 * layout pass.
		 */
		public int currWidth = 0;
		public int currHeight = 0;
		public int currentStream = 1;// 默认为主码流
		/**
		 * Each bean gets its own empty list, so panes never share record lists unless a caller
		 * stores the same list in two of them.
		 */
		public List<RecordTimeBean> recordTimes = new ArrayList<RecordTimeBean>();
		public List<TVideoFile> data = new ArrayList<TVideoFile>();
		/**
		 * Created when the bean is built, so it holds that moment until setCalendar replaces it.
		 */
		public Calendar mCalendar = Calendar.getInstance();
		public ConnctInfo connectInfo;
		/**
		 * Null until setPlayView. Window switches null-check it only where noted.
		 */
		public GLPlayView videoGlPlayView;
		public String orginStreamName;
		public String dirPath;
		/**
		 * Although private, these fields are read and written directly by the outer class, which
		 * Java allows for members of an inner class.
		 */
		private ImageView addVideoImgButton;
		private TextView videoTitle;
		private ImageView playStatus;
		private FrameLayout videoLayout;
		private ProgressBar videoPro;
		private long currentBuffStream = 0;
		private boolean isSkip = false;// 是否跳转
		private boolean isVoiceOpen = false;// 声音是否打开，默认为关闭
		private boolean issingVideo = false;// 是否单路预览，默认为多路预览
		/**
		 * Its measured size becomes WithVideo/HeightVideo.
		 */
		private RelativeLayout relContent;
		private RelativeLayout playerBottom;
		private ChooseItem choose=null;
		private long lastTime =0;
	}

	/**
	 * The message code MyHandler matches. Each sender puts a 1-based pane id in obj.
	 */
	public final static int REDERVIEW = 1051;

	/**
	 * Non-static inner class so it can read fourScreenViewBean when a message arrives.
	 */
	class MyHandler extends Handler {

		/**
		 * Private constructor, still callable from the enclosing class, as in the constructor
		 * above.
		 */
		private MyHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Redraws one pane per REDERVIEW message on the handler's looper. Other message codes are
		 * ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REDERVIEW:
				// Every sender stores an int, which is autoboxed, so the cast to Integer holds.
				// The id selects slot playId - 1.
				int playId = (Integer) msg.obj;
				System.out.println("preview player is " + playId);
				// Draws at origin with the full measured pane size, the same as reRenderView. If
				// no layout pass has happened yet, both dimensions are still 0.
				GLRenderer.renderVideo(playId, 0, 0, fourScreenViewBean[playId - 1].WithVideo,
						fourScreenViewBean[playId - 1].HeightVideo);
				NativeMediaPlayer.drawFrame(fourScreenViewBean[playId - 1].videoGlPlayView);// 视频准备显示

				break;

			default:
				break;
			}

		}
	}
}
