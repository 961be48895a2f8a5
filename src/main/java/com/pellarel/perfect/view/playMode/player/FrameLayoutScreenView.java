/*
 * Hosts a grid of 1, 4, 9 or 16 video tiles over sixteen fixed playback slots and drives a
 * DevicePlayer to fill them. Each slot has a one-bit tag in mScreenList; mPlayerConfigs maps tags
 * to PlayerConfig, and mPage with mScreenNum decide which slots the visible tiles show, converted
 * by computeSixteenPosition (tile to slot) and computeScreenPosition (tag to tile). Chosen items
 * are placed into slots by contentDataSort, turned into configs, persisted to SharedPreferences,
 * and played by requesting one player per visible slot once the tiles have been measured. Player
 * status intents, taps, double taps and horizontal swipes change the selection, layout or page and
 * report back through ChooseScreenChangedListener. playActionMode, set by setAddImgResourceType,
 * gates saving, paging, layout switching, reconnecting and playback-time lookups.
 */
package com.pellarel.perfect.view.playMode.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.bean.TVideoFile;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.rtsp.VideoDeviceListActivity;
import com.pellarel.perfect.ui.DeviceSelectActivity;
import com.pellarel.perfect.ui.LoginActivity;
import com.pellarel.perfect.ui.SNSelectDeviceActivity;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Serves as both the tiles' click listener and the player's status listener, so taps and status
 * intents are resolved against the same slot maps and selection.
 */
public class FrameLayoutScreenView extends FrameLayout implements PlayerScreen.ScreenClickListener,
		DevicePlayer.PlayStatusListener {
	private static final String TAG = "FrameLayoutScreenView";
	public static final String objectDataKey = "pellarel.frame.screenview.objectkey";
	public static final String streamIDKey = "pellarel.frame.screenview.streamidkey";
	public static final String playerFaild = "pellarel.screenview.playerfaild";
	/**
	 * Intent action handled in actionRun; the slot tag to reopen travels as an int extra under
	 * "responseDatakey".
	 */
	public static final String RECONNECT_ACTION = "jni_reconnect_action_tag";
	/**
	 * Used both as the stored string's key and as the prefix of the SharedPreferences file name,
	 * which also appends resourceType and the user name.
	 */
	private static final String PLAYER_LIST_KEY = "playerlistsavekey";
	public static final String PARAMS_TYPE_KEY = "deviceplayeraction";
	public static final String playerStatusBroadcastReceiver = "pellarel.screenview.PlayerStatusBroadcastReceiver";
	public static final String playerStatusBroadcastReceiverIntentActionKey = "pellarel.screenview.playerStatusBroadcastReceiverIntentAction";
	public static final String playerStatusBroadcastReceiverIntentResultKey = "pellarel.screenview.playerStatusBroadcastReceiverIntentResult";
	public static final String playerStatusBroadcastReceiverIntentScreenPositionKey = "pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition";
	/**
	 * Bits of playActionMode. Their values coincide with some slot tags, but they are only ever
	 * tested against playActionMode.
	 */
	private static final int SAVE_LOCALE_DATA = 0x0400;
    private static final int SCREEN_SCROLL_SWITCH_TAG = 0x0100;
	private static final int SWITCH_MORE_SCREEN_TAG = 0x0200;
	
	/**
	 * Tile counts per layout; these are also the only values mScreenNum takes and the case labels
	 * of every layout switch.
	 */
	public static final int ONE_SCREEN_MODE = 1;
	public static final int FOUR_SCREEN_MODE = 4;
	public static final int NINE_SCREEN_MODE = 9;
	public static final int SIXTEEN_SCREEN_MODE = 16;
	
	/**
	 * One bit per slot: slot index i has tag 1 << i, and mScreenList lists them in index order, so
	 * tags rise with slot index.
	 */
	public static final int TEN_SCREEN_TAG = 0x0200;
	public static final int ELEVEN_SCREEN_TAG = 0x0400;
	public static final int TWELVE_SCREEN_TAG = 0x0800;
	public static final int THIRTEEN_SCREEN_TAG = 0x1000;
	public static final int FOURTEEN_SCREEN_TAG = 0x2000;
	public static final int FIFTEEN_SCREEN_TAG = 0x4000;
	public static final int SIXTEEN_SCREEN_TAG = 0x8000;
	public static final int NINE_SCREEN_TAG = 0x0100;
	public static final int EIGHT_SCREEN_TAG = 0x0080;
	public static final int SEVEN_SCREEN_TAG = 0x0040;
	public static final int SIX_SCREEN_TAG = 0x0020;
	public static final int FIVE_SCREEN_TAG = 0x0010;
	public static final int FOUR_SCREEN_TAG = 0x0008;
	public static final int THR_SCREEN_TAG = 0x0004;
	public static final int TWO_SCREEN_TAG = 0x0002;
	public static final int ONE_SCREEN_TAG = 0x0001;
	
	public static final int CUT_VIDEO_MODE = 0;
	public static final int CUT_PIC_VIDEO_MODE = 2;
	public static final int PLAYER_VIDEO_MODE = 1;
	public static final int PRE_VIEW = 1;
	public static final int PLAY_BACK = 2;
	/**
	 * VIDEO_DECODE_MODE and DIRECT share the value 3, and VR shares 4 with CHANGED_STREAM_MODE, so
	 * a resourceType set to either value takes the same branches everywhere.
	 */
	public static final int VIDEO_DECODE_MODE = 3;
	public static final int CHANGED_STREAM_MODE = 4;
	public static final int SN = 5;
	public static final int SN_VR = 6;
	public static final int DECODE_OK = 0;
	public static final int DECODE_NO = 1;
    public static final int VR = 4;
	
	/**
	 * More playActionMode bits. Of these, this class itself tests RECONNECT_TAG (in reConnect) and
	 * PLAY_BACK_SWITCH_TIME (in getPlayerCalendar and, as the literal 0x0020, in setBackplayTag).
	 */
	private static final int RECOED_TAG = 0x0001;
	private static final int TAKE_PHOTO_TAG = 0x0002;

	private static final int VOICE_TAG = 0x0004;
	private static final int PTZ_TAG = 0x0008;
	private static final int SWITCH_STREAM = 0x0010;
	private static final int RECONNECT_TAG = 0x0080;
	private static final int VR_TAG = 0x0040;
    /**
     * Bits of mAction for the current gesture: a first-finger down, and whether a second finger
     * touched during it.
     */
    private static final int mActionDown = 0x0001;
    private static final int mActionPointerDown = 0x0002;
    public static final int DIRECT = 3;		//IP direct
    private static final int PLAY_BACK_SWITCH_TIME = 0x0020;
	/**
	 * Slot index to slot tag. Because the entries are ascending powers of two, a range test on
	 * tags equals a range test on slot indices, and a tag can be mapped back to its index by bit
	 * testing.
	 */
	private static final int[] mScreenList = new int[]{FrameLayoutScreenView.ONE_SCREEN_TAG,
		FrameLayoutScreenView.TWO_SCREEN_TAG,
		FrameLayoutScreenView.THR_SCREEN_TAG,
		FrameLayoutScreenView.FOUR_SCREEN_TAG,
		FrameLayoutScreenView.FIVE_SCREEN_TAG,
		FrameLayoutScreenView.SIX_SCREEN_TAG,
		FrameLayoutScreenView.SEVEN_SCREEN_TAG,
		FrameLayoutScreenView.EIGHT_SCREEN_TAG,
		FrameLayoutScreenView.NINE_SCREEN_TAG,
		FrameLayoutScreenView.TEN_SCREEN_TAG,
		FrameLayoutScreenView.ELEVEN_SCREEN_TAG,
		FrameLayoutScreenView.TWELVE_SCREEN_TAG,
		FrameLayoutScreenView.THIRTEEN_SCREEN_TAG,
		FrameLayoutScreenView.FOURTEEN_SCREEN_TAG,
		FrameLayoutScreenView.FIFTEEN_SCREEN_TAG,
		FrameLayoutScreenView.SIXTEEN_SCREEN_TAG};
	/**
	 * Single device whose channels are played (SN, SN_VR, or playback with a device). When
	 * non-null, configs are not saved and the login check in addImgClickListener is skipped.
	 */
	private EqupInfo info;
	/**
	 * Starts at four to match the layout built in the constructor before any mode is chosen.
	 */
	private int mScreenNum = FOUR_SCREEN_MODE;
	/**
	 * Index of the chosen tile on the current page, not a slot index; the slot is
	 * computeSixteenPosition(mScreenPosition).
	 */
	private int mScreenPosition = 0;
	/**
	 * Tile index to PlayerScreen for the current layout; cleared and refilled with new
	 * PlayerScreen wrappers on every view2Screen call.
	 */
	private Map<Integer, PlayerScreen> mScreenCache = new HashMap<Integer, PlayerScreen>();
	private PlayerScreen mChooseScreen;
	private DevicePlayer devicePlayer;
	/**
	 * Slot tag to config for every slot that has content, including slots on pages not shown; this
	 * map is what gets saved, restored and pushed to devicePlayer.
	 */
	private Map<Integer, PlayerConfig> mPlayerConfigs = new HashMap<Integer, PlayerConfig>();
	/**
	 * Snapshot of mPlayerConfigs taken before new content is placed in multi-tile mode; cleared
	 * after a page request and refreshed after a credential change.
	 */
	private Map<Integer, PlayerConfig> mPlayerConfigsBackup = new HashMap<Integer, PlayerConfig>();
	/**
	 * Every item list handed to setContentDataAndPlay is appended here; addImgClickListener
	 * searches it to report which chosen items are still playing. Nothing in this class removes
	 * from it.
	 */
	private List<ChooseItem> playerContentBackup = new ArrayList<ChooseItem>();
	private boolean isShouldIntercept = false;

	/**
	 * One-based page. Valid ranges come from maxPage: 1–16 in one-tile, 1–4 in four-tile, 1–2 in
	 * nine-tile, always 1 in sixteen-tile.
	 */
	private int mPage = 1;//now page
	private View mScreenView;
	/**
	 * Double-tap toggle state, kept separately from isSingScreen(), which only tests mScreenNum.
	 */
	private boolean isSingScreen = false;
	/**
	 * Tile count to return to when a double tap leaves the one-tile view.
	 */
	private int switchAfternum = 0;

	private ChooseScreenChangedListener listener;

	/**
	 * Callbacks to the host. chooseScreenChanged receives devicePlayer's stream value for the
	 * chosen slot; reConnectStatus receives isCanReConnect().
	 */
	public interface ChooseScreenChangedListener {
		void chooseScreenChanged(int videoQualityStatus);
		void screenNumberChanged(int screennum);
		void clickAddResource();
		void reConnectStatus(boolean canReConnect);
		void action(Intent in);
		void playFaild();
	}

    @SuppressLint("NewApi")
	public FrameLayoutScreenView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        LogUtil.debugLog(TAG + "##create view");
		// Each view owns its DevicePlayer, initialised with the application context so it does not
		// hold on to the hosting activity.
		devicePlayer = new DevicePlayer();
	    devicePlayer.init(context.getApplicationContext());
		devicePlayer.setPlayStatusListener(this);
		// ctx must be assigned before view2Screen, which inflates the layout and resolves tile ids
		// through it.
		ctx = context;
		view2Screen();
		if(mScreenView != null) {
			addView(mScreenView);
		}
		// Needs the four-tile layout to supply a tile at key 0; otherwise showChooseShape is
		// called on null.
		mChooseScreen = mScreenCache.get(mScreenPosition);
		mChooseScreen.showChooseShape(true);
	}

	/**
	 * Sets resourceType and the playActionMode feature mask, then loads or builds content for that
	 * mode. The optional arguments depend on the mode: for PLAY_BACK, obj[0] is a PlaybackListener
	 * and obj[1] an optional EqupInfo; for SN and SN_VR, obj[0] is the EqupInfo. playActionMode is
	 * assigned before snMode runs, so its switchScreen call sees the new mask.
	 */
	public void setAddImgResourceType(int resType, Object ...obj) {
		resourceType = resType;
	    switch (resType) {
		case PRE_VIEW:
			// Sets SAVE_LOCALE_DATA, SCREEN_SCROLL_SWITCH_TAG, SWITCH_MORE_SCREEN_TAG and
			// RECONNECT_TAG, but not PLAY_BACK_SWITCH_TIME.
			playActionMode = 0x079F;
			readLocalContentData();
			break;
		case PLAY_BACK://playBack
			// Same bits as preview plus PLAY_BACK_SWITCH_TIME. Saved configs are read first so
			// that setBackplayTag marks the restored entries as playback.
			playActionMode = 0x07BF;
			readLocalContentData();
			setBackplayTag(true);
			if(obj != null && obj.length > 0) {
				DevicePlayer.PlaybackListener playbackListener = (DevicePlayer.PlaybackListener)obj[0];
				devicePlayer.setPlaybackListener(playbackListener);
				if(obj.length >= 2 && obj[1] != null) {
					info = (EqupInfo)obj[1];
					if(info != null) {
						snMode();
					}
				}
			}
		    break;
		case VIDEO_DECODE_MODE:
			// Saving, paging, layout switching and reconnect are on, but not
			// PLAY_BACK_SWITCH_TIME; resourceType becomes 3, which the rest of the class treats as
			// DIRECT.
			playActionMode = 0x07D3;
			readLocalContentData();
			break;
		case CHANGED_STREAM_MODE:
			// Only saving and reconnect are on: no paging or layout switching.
			playActionMode = 0x04C7;//100 1100 0111
			break;
		case SN:
			// Paging, layout switching, reconnect and playback time are on, but saving is off.
			playActionMode = 0x03BF;//11 1011 1111
			if(obj != null) {
				info = (EqupInfo)obj[0];
				snMode();
			}
			break;
		case SN_VR:
			// Of the bits tested here, only RECONNECT_TAG is set, so snMode's switchScreen call
			// has no effect in this mode.
			playActionMode = 0x00C7;
			if(obj != null) {
				info = (EqupInfo)obj[0];
				snMode();
			}			
			break;
		}
	}
	
	/**
	 * Returns the start time of the chosen slot's config, or null when PLAY_BACK_SWITCH_TIME is
	 * off or the slot has no config.
	 */
	public Calendar getPlayerCalendar() {
		Calendar c = null;
		if((playActionMode & PLAY_BACK_SWITCH_TIME) != 0) {
			PlayerConfig cf = mPlayerConfigs.get(mScreenList[computeSixteenPosition(mScreenPosition)]);
			if(cf != null) {
				c = Calendar.getInstance();
				c.setTimeInMillis(cf.getStartTime());
			}
		}

		return c;
	}
	
	/**
	 * This and the next three methods act on the chosen tile's slot tag, resolved through the
	 * current page.
	 */
	public Calendar getBackPlayNowTime() {
		return devicePlayer.getBackPlayNowTime(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}
	
	public List<TVideoFile> getChooseBackplayRecordTime() {
		return devicePlayer.getbackplayTime(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}
	
	public void skipTime(Calendar calendar) {
		if(calendar != null) {
			devicePlayer.skipBackplay(calendar, mScreenList[computeSixteenPosition(mScreenPosition)]);
		}
	}
	
	/**
	 * Restarts playback of the chosen slot at a new time. The player is closed, the stored
	 * config's start and end are zeroed, the new start is written into devicePlayer's config for
	 * the slot, and reConnect reopens it after its delay. Nothing happens when calendar is null or
	 * devicePlayer has no config for the slot.
	 */
	public void backplayTimeChanged(Calendar calendar) {
		if(calendar != null) {
			if(mChooseScreen != null) {
				mChooseScreen.reset();
				LogUtil.debugLog(TAG + "##closeChooseScreen chooseID = %d,computeID = %d", mScreenList[computeSixteenPosition(mChooseScreen.getID())],
						mScreenList[computeSixteenPosition(mScreenPosition)]);
				devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
			}
			PlayerConfig cf = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
			if(cf != null) {
				mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getID())]).setStartTime(0);
				mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getID())]).setEndTime(0);
				cf.setStartTime(calendar.getTimeInMillis());
				reConnect(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
			}
		}
	}
	
	public void setChooseScreenChangedListener(ChooseScreenChangedListener l) {
		listener = l;
	}
	
	/**
	 * Status callbacks can come from any thread; work that touches views is run directly on the
	 * main thread or posted to it.
	 */
	@Override
	public void action(final Intent in) {
		if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
			actionRun(in);
		}else {
			post(new Runnable() {
				
				@Override
				public void run() {
					actionRun(in);
				}
			});
		}
	}
		
	/**
	 * The listener sees every intent first. The intent is then handled as a device deletion, a
	 * reconnect request for one slot tag, or a player status report whose screen-position extra is
	 * a slot tag.
	 */
	private void actionRun(final Intent in) {
	    if(in != null) {
	    	if(listener != null) {
	    		LogUtil.debugLog("changed password dialog framelayoutscreenview action = %s", in.getAction());
                	listener.action(in);
	    	}
	    	String ac = in.getAction();
	    	// Deletion removes every slot config of that device id (only when saving is enabled),
	    	// then refreshes the host's reconnect and stream state.
	    	if("com.pellarel.perfect.deldevice".equals(ac)) {
	    		Bundle b = in.getBundleExtra("responseDatakey");
	    		if(b != null) {
		    		String deviceId = b.getString("responseDatakey");
		    		if(!TextUtils.isEmpty(deviceId)) {
		    			delCacheData(deviceId);
		                if(listener != null) {
		                    listener.reConnectStatus(isCanReConnect());
		                    listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
		                }
		    		}
	    		}
	    	}else if(RECONNECT_ACTION.equals(ac)) {
				// The slot is closed before reConnect, which reopens it after 100 ms if
				// RECONNECT_TAG is set; a missing extra yields -1.
				int ID = in.getIntExtra("responseDatakey", -1);
                LogUtil.debugLog("player##connect###FrameLayoutScreenView##onReceive reconn ID = %d", ID);
				devicePlayer.closePlayer(ID);
                reConnect(ID);
                if(listener != null) {
                    listener.reConnectStatus(isCanReConnect());
                    listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                }
	    	}else {
	    		LogUtil.debugLog(TAG + "##onReceive intent = " + in.toString());
				in.getIntExtra(playerStatusBroadcastReceiverIntentActionKey, -1);
				int p = in.getIntExtra(playerStatusBroadcastReceiverIntentScreenPositionKey, -1);
				int result = in.getIntExtra(playerStatusBroadcastReceiverIntentResultKey, -1);
				int actionType = in.getIntExtra(PARAMS_TYPE_KEY, -1);
				// Page bounds as slot indices. Example: four-tile page 2 gives nStart 4 and
				// nLength 7, so only tags 0x0010 to 0x0080 are handled; reports for off-page slots
				// are ignored.
				int nStart = computeSixteenPosition(0);
				int nLength = computeSixteenPosition(mScreenNum-1);
				LogUtil.debugLog(TAG + "##onReceive p = %d computescreenP = %d", p, computeScreenPosition(p));
				if(p >= mScreenList[nStart] && p <= mScreenList[nLength]) {
					// Only actionType 3 updates the tile; the recording icons below are refreshed
					// for any in-range report.
					if(actionType == 3) {
						int psc = computeScreenPosition(p);
						LogUtil.debugLog(TAG + "##onReceive p = %d computescreenP = %d", p, psc);
						PlayerScreen ps = mScreenCache.get(psc);
						// Result 0 means the player started: the loading bar is hidden and the
						// title is rebuilt from the config.
						if (result == 0) {
							if(ps != null) {
								LogUtil.debugLog(TAG + "##onReceive player start p = %d computeP = %d", p, psc);
								ps.showLoadingBar(false);//close the loading
								PlayerConfig pc = mPlayerConfigs.get(p);
								if(pc != null) {
									String name = pc.getDeviceName();
									// Multi-channel devices (mode 2001 and up) get a one-based
									// channel suffix, for example tMode 2 gives "Name,CH3". In
									// DIRECT mode a stream label follows: stream 1 uses
									// R.string.streamBd and stream 0 uses R.string.streamHd.
									if(pc.getMode() >= 2001) {
										name += ",CH" + (pc.gettMode() + 1);
									}
									if(resourceType == DIRECT) {
										if(pc.getStream() == 1) {
											name = name+","+ ctx.getString(R.string.streamBd);
										}else if(pc.getStream() == 0)	{
											name = name+","+ ctx.getString(R.string.streamHd);
										}
									}
									ps.setTitle(name);
									LogUtil.debugLog(TAG + "##onReceive settitle");
									// A tile that has no GL view yet is attached to the slot's
									// view here.
									if(ps.getGlView() == null) {
										LogUtil.debugLog(TAG + "##onReceive glview == null play again ps == " + ps.toString());
										ps.play(devicePlayer.getPlayerView(p));
									}
								}
							}else {
								LogUtil.debugLog(TAG + "##onReceive ID = %d ps == null", p);
							}
						}else {
							// On failure the tile is reset and reattached only when isSureValue
							// places the slot on the current page; the slot's player is closed in
							// all cases and the host is told about the failure.
							LogUtil.debugLog(TAG + "##onReceive player error start p = %d computeP = %d", p, computeScreenPosition(p));
							if(ps != null && isSureValue(p)) {
								LogUtil.debugLog(TAG + "##onReceive player error reset start p = %d computeP = %d", p, computeScreenPosition(p));
								ps.reset();
						        PlayerConfig pc = mPlayerConfigs.get(p);
						        if(pc != null) {
						            String name = pc.getDeviceName();
						            if(pc.getMode() >= 2001) {
						                name += ",CH" + (pc.gettMode() + 1);
						            }
									if(resourceType == DIRECT) {
										if(pc.getStream() == 1) {
											name = name+","+ ctx.getString(R.string.streamBd);
										}else if(pc.getStream() == 0)	{
											name = name+","+ ctx.getString(R.string.streamHd);
										}
									}
						            if(devicePlayer.getPlayerView(p) != null) {
						                ps.play(devicePlayer.getPlayerView(p));
							            ps.setTitle(name);
						            }else{
						                ps.reset();
						            }
						        }
						        in.getIntExtra(playerFaild,  -1);
							}
							devicePlayer.closePlayer(p);
							if(listener != null) {
								listener.playFaild();
							}
						}

	                    if(listener != null) {
	                        LogUtil.debugLog("testallconn33333333333333");
	                        listener.reConnectStatus(isCanReConnect());
	                        listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
	                    }
					}
					// Recording icons are refreshed for every tile of the page, not just the one
					// reported.
					for(Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
						if(devicePlayer.isRecording(mScreenList[computeSixteenPosition(e.getKey())])) {
							e.getValue().showRecordingImg(true);
						}else {
							e.getValue().showRecordingImg(false);
						}
					}
				}
	    	}
		}
	}
    
    public FrameLayoutScreenView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    public FrameLayoutScreenView(Context context) {
        this(context, null);
    }
    
    private int playActionMode = 0;
    private int resourceType = PRE_VIEW;
    
    /**
     * Builds the item list for a single device and places it. Models of 2000 and above get one
     * item per channel with channel index as mode, capped at 16 items by the break at i == 15.
     * Lower models switch to one tile and get a single item. A model string that does not parse
     * lands in the catch and nothing is played.
     */
    private void snMode() {
    	final EqupInfo info = this.info;
        try {
        	if(info != null) {
        		List<ChooseItem> list = new ArrayList<ChooseItem>();
        		if(Integer.parseInt(this.info.getEquoModle()) >= 2000) {
        			int channel = createTotalChannel(this.info.getEquoModle());
        			for(int i = 0; i < channel; i++) {
        				ChooseItem c = new ChooseItem();
        				c.setInfo(this.info);
        				c.setMode(i);
        				list.add(c);
        				if(i == 15) {
        					break;
        				}
        			}
        		}else {
        			switchScreen(1);
        			ChooseItem c = new ChooseItem();
    				c.setInfo(this.info);
    				list.add(c);
        		}
                LogUtil.debugLog("framelayoutscreen##snmode list = %s", list.toString());
        		setContentDataAndPlay(list);
        	}
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private Context ctx;

    public void setShowNoSupportToast(boolean is) {
    	devicePlayer.setShowNoSupportToast(is);
    }
    
    public void setPreView(boolean isPre) {
    	devicePlayer.setPreView(isPre);
	}
    
    public void setNativeHandler() {
        devicePlayer.setNativeHandler();
    }

    /**
     * Ignored when the count is unchanged or SWITCH_MORE_SCREEN_TAG is off in playActionMode.
     */
    public void switchScreen(int screenNumber) {
	    if(mScreenNum != screenNumber && (playActionMode & SWITCH_MORE_SCREEN_TAG) != 0) {
	        switchScreenH(screenNumber);
	    }
    }

    /**
     * Changes the layout while keeping the chosen slot in view. The slot index is taken before
     * mScreenNum and mPage change, because computeSixteenPosition depends on both. The page is
     * then chosen to contain that slot, the chosen tile becomes tile 0, the layout is swapped, and
     * players are requested for the new page.
     */
    private void switchScreenH(int screenNumber) {
        devicePlayer.resetScroll();
        int sixteenPosition = computeSixteenPosition(mScreenPosition);
        mScreenPosition = 0;
        mScreenNum = screenNumber;
        switch (screenNumber) {
        case ONE_SCREEN_MODE:
            // Example: four-tile page 2, tile 1 is slot 5; in one-tile mode mPage becomes 6, which
            // maps back to slot 5.
            mPage = sixteenPosition + 1;
            break;
        case FOUR_SCREEN_MODE:
            mPage = sixteenPosition / 4 + 1;
            break;
        case NINE_SCREEN_MODE:
            // Nine-tile page 1 covers slots 0–8 and page 2 covers slots 7–15, so slots 7 and 8
            // stay on page 1.
            if (sixteenPosition <= 8) {
                mPage = 1;
            } else {
                mPage = 2;
            }
            break;
        case SIXTEEN_SCREEN_MODE:
            mPage = 1;
            break;
        }
        view2Screen();
        if(mScreenView != null) {
	        removeAllViews();
	    	addView(mScreenView);
        }
        if(listener != null) {
        	listener.screenNumberChanged(mScreenNum);
        }
        // Players are requested only for a logged-in user, a single device (info) or DIRECT mode,
        // which is the same test that addImgClickListener uses to decide whether to send the user
        // to login.
        if(PfContext.application.getBooleanPreference("islogin") || (info != null) || (resourceType == DIRECT)) {
			if(mScreenNum == 1) {
				requestSingPagePlayer();
			}else {
				requestNowPagePlayer();
			}
        }
        if(listener != null) {
            LogUtil.debugLog("testallconn4444444444444");
            listener.reConnectStatus(isCanReConnect());
        }
    }
    
    /**
     * Stream of the chosen slot as reported by devicePlayer.
     */
    public int getStream() {
    	return devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }
    
    @SuppressWarnings("unused")
	private void allScreenReset() {
    	for(Entry<Integer, PlayerScreen> p : mScreenCache.entrySet()) {
    		p.getValue().reset();
    	}
        if(listener != null) {
            LogUtil.debugLog("testallconn5555555555555");
            listener.reConnectStatus(isCanReConnect());
        }
    }

    /**
     * Requests the player for the one slot shown in one-tile mode (slot mPage − 1) and attaches it
     * to tile 0, which also becomes the chosen tile.
     */
    private void requestSingPagePlayer() {
        devicePlayer.resetScroll();
    	final int ID = mScreenList[mPage - 1];
		LogUtil.debugLog(TAG + "##requestSingPagePlayer ID = %d, mPage = %d", ID, mPage);
    	mChooseScreen = mScreenCache.get(0);
    	if(mChooseScreen != null) {
    		mChooseScreen.reset();
    	}
    	
		// The request is posted to the tile's layout so its size is read on a later UI turn rather
		// than before layout; requestPlayer uses that width and height, and its boolean result
		// controls the loading bar.
		mChooseScreen.getVideoLayout().post(new Runnable() {
			
			@Override
			public void run() {
				int width = mChooseScreen.getVideoLayout().getMeasuredWidth();
				int height = mChooseScreen.getVideoLayout().getMeasuredHeight();
				boolean showBar = devicePlayer.requestPlayer(ID, width, height);
				GLPlayView gl = devicePlayer.getPlayerView(ID);
				PlayerConfig pc = mPlayerConfigs.get(ID);
		    	if(mChooseScreen != null) {
		    		mChooseScreen.reset();
		    	}
				if((mChooseScreen != null) && (gl != null)) {
					if(pc != null) {
						String name = pc.getDeviceName();
						if(pc.getMode() >= 2001) {
							name += ",CH" + (pc.gettMode() + 1);
						}
						if(resourceType == DIRECT) {
							if(pc.getStream() == 1) {
								name = name+","+ctx.getString(R.string.streamBd);
							}else if(pc.getStream() == 0)	{
								name = name+","+ ctx.getString(R.string.streamHd);
							}
						}
						mChooseScreen.setTitle(name);
					}
					if(devicePlayer.isRecording(ID)) {
						mChooseScreen.showRecordingImg(true);
					}else {
						mChooseScreen.showRecordingImg(false);
					}
					mChooseScreen.showLoadingBar(showBar);
					mChooseScreen.play(gl);
				}
				if(listener != null) {
                    LogUtil.debugLog("testallconn66666666666");
                    listener.reConnectStatus(isCanReConnect());
		        }
			}
		});
	}
    
    /**
     * Drops all slot configs without closing players or touching the saved list.
     */
    public void clearConfig() {
    	if(mPlayerConfigs != null) {
	    	mPlayerConfigs.clear();
    	}
    }
    
    /**
     * Requests a player for each slot of the current page, in order, and pairs slot i with tile j.
     * Tile 0 becomes the chosen tile.
     */
    private void requestNowPagePlayer() {//request now page to play the video
    	LogUtil.debugLog(TAG + "##requestNowPagePlayer start mScreenNum = " + mScreenNum);
		devicePlayer.resetScroll();
    	final PlayerScreen ps = mScreenCache.get(0);
		mChooseScreen = ps;
		if (ps != null) {
			ps.getVideoLayout().post(new Runnable() {
				
				@Override
				public void run() {
					int saves = 0;
					int width = ps.getVideoLayout().getMeasuredWidth();
					int height = ps.getVideoLayout().getMeasuredHeight();
					int j = 0;
					// The j < mScreenNum bound stops the walk once every tile is used, even if
					// clamping in computeSixteenPosition shortened the slot range.
					for (int i = computeSixteenPosition(0); i <= computeSixteenPosition(mScreenNum - 1) && j < mScreenNum; i++, j++) {
						int ID_f = mScreenList[i];
						LogUtil.debugLog(TAG + "##requestNowPagePlayer for i = %d, j = %d, ID_f = %d , mplayerConfigs = %s", i, j, ID_f, mPlayerConfigs.toString());
						boolean showbar = devicePlayer.requestPlayer(ID_f, width, height);
						GLPlayView gl_f = devicePlayer.getPlayerView(ID_f);
						PlayerConfig pc = mPlayerConfigs.get(ID_f);
						PlayerScreen mScreen = mScreenCache.get(j);
						if (mScreen != null) {
							mScreen.reset();
						}

						if ((mScreen != null)
								&& (gl_f != null)) {
							// saves collects the tag of each slot that got a view, and the
							// combined mask is given to devicePlayer.savePlayer. Example: views
							// for slots 0 and 2 give 0x0005.
							saves = saves | ID_f;
							if (pc != null) {
								LogUtil.debugLog(TAG + "##requestNowPagePlayer for config = " + pc.toString());
								String name = pc.getDeviceName();
								LogUtil.debugLog(TAG + "##requestNowPagePlayer for config get name = %s", name);
								if (pc.getMode() >= 2001) {
									name += ",CH" + (pc.gettMode() + 1);
								}
								if(resourceType == DIRECT) {
									if(pc.getStream() == 1) {
										name = name+","+ctx.getString(R.string.streamBd);
									}else if(pc.getStream() == 0)	{
										name = name+","+ ctx.getString(R.string.streamHd);
									}
								}
								mScreen.setTitle(name);
								LogUtil.debugLog(TAG + "##requestNowPagePlayer for config name = %s", name);
								if (devicePlayer.isRecording(ID_f)) {
									mScreen.showRecordingImg(true);
								} else {
									mScreen.showRecordingImg(false);
								}
							}
							LogUtil.debugLog(TAG + "##requestNowPagePlayer for player start i = %d, j = %d, ID_f = %d", i, j, ID_f);
							mScreen.showLoadingBar(showbar);
							mScreen.play(gl_f);
						}
					}

					// The page is now placed, so the snapshot taken by setContentDataAndPlay is
					// dropped and the intercept flag reset.
					isShouldIntercept = false;
					mPlayerConfigsBackup.clear();
					devicePlayer.savePlayer(saves);
					for (Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
						if (e.getValue().getGlView() == null) {
							LogUtil.debugLog(TAG + "##requestNowPagePlayer glview == null pos = %d", e.getKey());
						} else {
							LogUtil.debugLog(TAG + "##requestNowPagePlayer glview != null pos = %d screen = %s", e.getKey(), e.getValue().toString());
						}
					}

					if(listener != null) {
                        LogUtil.debugLog("testallconn777777777777777");
                        listener.reConnectStatus(isCanReConnect());
					}
				}
			});
		}
	}
    
    /**
     * Reopens one slot and refreshes its tile. It does nothing unless RECONNECT_TAG is set in
     * playActionMode, and logs only when the slot's tile is not on the current layout.
     */
    private void reConnect(final int ID) {
    	if((playActionMode & RECONNECT_TAG) != 0) {
			LogUtil.debugLog(TAG + "##reConnect ID = %d", ID);
	    	int pos = computeScreenPosition(ID);
			devicePlayer.resetScroll();
	    	final PlayerScreen ps = mScreenCache.get(pos);
	    	if(ps != null) {
	    		// A 100 ms delay, after which the player is requested with the tile's measured
	    		// size.
	    		ps.getVideoLayout().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						int width = ps.getVideoLayout().getMeasuredWidth();
						int height = ps.getVideoLayout().getMeasuredHeight();
						int ID_f = ID;
						boolean showbar = devicePlayer.requestPlayer(ID_f, width, height);
						// requestPlayer has already run. The tile is redrawn in multi-tile mode,
						// in one-tile DIRECT mode, or in one-tile mode when the slot is the one
						// shown, so a different slot reconnecting does not take over the single
						// tile.
						if(((mScreenNum == 1) && (resourceType == DIRECT))
								|| (mScreenNum != 1) || ((mScreenNum == 1) && (ID == getChooseID()))) {
							GLPlayView gl_f = devicePlayer.getPlayerView(ID_f);
							PlayerConfig pc = mPlayerConfigs.get(ID_f);
							PlayerScreen mScreen = ps;
					    	if(mScreen != null) {
					    		mScreen.reset();
					    	}
							if((mScreen != null) && (gl_f != null)) {
			    				if(pc != null) {
									LogUtil.debugLog(TAG + "##requestNowPagePlayer reconnect for config = " + pc.toString());
			    					String name = pc.getDeviceName();
			    					if(pc.getMode() >= 2001) {
			    						name += ",CH" + (pc.gettMode() + 1);
			    					}
									if(resourceType == DIRECT) {
										if(pc.getStream() == 1) {
											name = name+","+ctx.getString(R.string.streamBd);
										}else if(pc.getStream() == 0)	{
											name = name+","+ ctx.getString(R.string.streamHd);
										}
									}
			    					mScreen.setTitle(name);
				    				if(devicePlayer.isRecording(ID_f)) {
				    					mScreen.showRecordingImg(true);
				    				}else {
				    					mScreen.showRecordingImg(false);
				    				}
			    				}
			    				mScreen.showLoadingBar(showbar);
			    				mScreen.play(gl_f);
							}
							if(listener != null) {
			                    listener.reConnectStatus(isCanReConnect());
			                }
						}
					}
				}, 100);
	    	}else {
	    		LogUtil.debugLog("reConnect screen == null");
	    	}
    	}
    }

	/**
	 * True when the slot tag ID lies on the current page. Because tags rise with slot index, a
	 * range of tags is also a range of slots.
	 */
	private boolean isSureValue(int ID) {
		boolean result = false;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			result = ID == mScreenList[mPage - 1];
			break;
		case FOUR_SCREEN_MODE:
			result = ID >= mScreenList[(mPage - 1) * mScreenNum]
			&& ID <= mScreenList[mPage * mScreenNum - 1];
			break;
		case NINE_SCREEN_MODE:
			if(mPage == 1) {
				result = ID >= mScreenList[0] && ID <= mScreenList[8];
			}else if(mPage == 2) {
				// Matches computeSixteenPosition, which adds 7 on nine-tile page 2, so tags of
				// slots 7 and 8 pass on both pages.
				result = ID >= mScreenList[7] && ID <= mScreenList[15];
			}
			break;
		case SIXTEEN_SCREEN_MODE:
			result = ID >= mScreenList[0] && ID <= mScreenList[15];
			break;
		default:
		}
		return result;
	}
	
	/**
	 * Returns the live cache map, so callers see tiles replaced by later layout changes.
	 */
	public Map<Integer, PlayerScreen> getScreen() {
		return mScreenCache;
	}
	
	public int getScreenSize() {
		return mScreenNum;
	}

	/**
	 * Takes the layout for mScreenNum, wraps its tiles in new PlayerScreen objects, fills
	 * mScreenCache and marks tile 0 as chosen. In one-tile mode the whole inflated view is the
	 * single tile and the method returns before notifying the listener. Multi-tile layouts find
	 * tiles by resource name "frame_screen" plus a one-based index; names without an id are
	 * skipped.
	 */
	private void view2Screen() {
	    LogUtil.debugLog(TAG + "##view2Screen start");
		mScreenView = getContentView();
		if (mScreenView != null) {
			String baseName = "frame_screen";
			int maxLength = mScreenNum;
			// The cache is cleared only after a layout was found, so an unknown tile count leaves
			// the old tiles in place.
			mScreenCache.clear();
			PlayerScreen s;
			switch (mScreenNum) {
			case ONE_SCREEN_MODE:
				LogUtil.debugLog(TAG + "##view2Screen run ONE_SCREEN_MODE");
				s = findScreen(mScreenView);
				if (s != null) {
					int i = 0;
					s.setID(i);
					s.setType(i);
					// Only the one-tile tile has small/big scrolling enabled; pinch and pan in
					// dispatchTouchEvent act on this tile's layout.
					s.getVideoLayout().setScrollSmallBig(true);
					mChooseScreen = s;
					mChooseScreen.showChooseShape(true);
					s.getVideoLayout().setScreenPosition(i);
					mScreenCache.put(i, s);
		            LogUtil.debugLog(TAG + "##view2Screen run ONE_SCREEN_MODE return");
					return;
				}
				break;
			case FOUR_SCREEN_MODE:
			case NINE_SCREEN_MODE:
			case SIXTEEN_SCREEN_MODE:
				for (int i = 1; i <= maxLength; i++) {
					int id = getResources().getIdentifier(baseName + i, "id",
							ctx.getPackageName());
					LogUtil.debugLog(TAG + "##view2Screen for id = " + id);
					if (id == 0) {
						continue;
					}
					View v = mScreenView.findViewById(id);
					if (v != null) {
						s = findScreen(v);
						if (s != null) {
							LogUtil.debugLog(TAG + "##view2Screen put into cache");
							// Tile ids are zero-based: view "frame_screen1" becomes tile 0, which
							// is also its key in mScreenCache and its screen position.
							s.setID(i - 1);
							if (mScreenNum == FOUR_SCREEN_MODE) {
								s.setType(1);
							}else if(mScreenNum == 2) {
								s.setType(2);
							}else if(mScreenNum == 3) {
								s.setType(3);
							}
							s.getVideoLayout().setScreenPosition(i - 1);
							mScreenCache.put(i - 1, s);
						}
					}
				}
				// Only the first tile keeps the choose outline; all others are cleared, because
				// cached layout views are reused across switches.
				mChooseScreen = mScreenCache.get(0);
				for (Entry<Integer, PlayerScreen> e : mScreenCache
						.entrySet()) {
					if (e.getValue() == mChooseScreen) {
						e.getValue().showChooseShape(true);
					}else {
						e.getValue().showChooseShape(false);
					}
				}
				break;
			}
			if(listener != null) {
				LogUtil.debugLog(TAG + "##view2Screen screenNum = %d", mScreenNum);
				listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
			}
		}
	}
	
	/**
	 * True when the chosen slot's config has mode 2001 or higher; slots without a config give
	 * false.
	 */
	public boolean isNvr() {
		return isNvr(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}
	
	private boolean isNvr(int ID) {
		boolean result = false;
        LogUtil.debugLog(TAG + "##isNvr ID = %d", ID);
		PlayerConfig pc = mPlayerConfigs.get(ID);
		if(pc != null) {
            LogUtil.debugLog(TAG + "##isNvr mode = %d", pc.getMode());
			result = pc.getMode() >= 2001;
		}
		return result;
	}

	/**
	 * Inflates each layout the first time it is needed and returns the same view after that, so
	 * switching back and forth reuses the views. A tile count outside the four modes gives null.
	 */
	private View getContentView() {
		LogUtil.debugLog(TAG + "##getContentView start");
		View v = null;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
            LogUtil.debugLog(TAG + "##getContentView  run ONE_SCREEN_MODE");
			if(mOneScreenView != null) {
				v = mOneScreenView;
			}else {
	            LogUtil.debugLog(TAG + "##getContentView  init ONE_SCREEN_MODE");
				v = View.inflate(ctx, R.layout.video_conn_item_layout, null);
				mOneScreenView = v;
			}
			break;
		case FOUR_SCREEN_MODE:
            LogUtil.debugLog(TAG + "##getContentView  run FOUR_SCREEN_MODE");
			if(mFourScreenView != null) {
				v = mFourScreenView;
			}else {
	            LogUtil.debugLog(TAG + "##getContentView  init FOUR_SCREEN_MODE");
				v = View.inflate(ctx, R.layout.frame_two_screen_layout, null);
				mFourScreenView = v;
			}
			break;
		case NINE_SCREEN_MODE:
            LogUtil.debugLog(TAG + "##getContentView  run NINE_SCREEN_MODE");
			if(mNineScreenView != null) {
				v = mNineScreenView;
			}else {
	            LogUtil.debugLog(TAG + "##getContentView  init NINE_SCREEN_MODE");
				v = View.inflate(ctx, R.layout.frame_thr_screen_layout, null);
				mNineScreenView = v;
			}
			break;
		case SIXTEEN_SCREEN_MODE:
            LogUtil.debugLog(TAG + "##getContentView  run SIXTEEN_SCREEN_MODE");
			if(mSixteenScreenView != null) {
				v = mSixteenScreenView;
			}else {
	            LogUtil.debugLog(TAG + "##getContentView  init SIXTEEN_SCREEN_MODE");
				v = View.inflate(ctx, R.layout.frame_four_screen_layout, null);
				mSixteenScreenView = v;
			}
			break;
		}
		return v;
	}

	private View mOneScreenView;
	private View mFourScreenView;
	private View mNineScreenView;
	private View mSixteenScreenView;
	
	/**
	 * Every call creates a new PlayerScreen on the given view, bound to this DevicePlayer and
	 * reporting its clicks here.
	 */
	private PlayerScreen findScreen(View v) {
	    PlayerScreen screen;
	    LogUtil.debugLog(TAG + "##findScreen start");
		if (v == null) {
			screen =  null;
		}else {
			screen = new PlayerScreen(v, devicePlayer);
			screen.setScreenClickListener(this);
	        LogUtil.debugLog(TAG + "##findScreen return");
		}
		return screen;
	}
	
	/**
	 * Moves the choose outline to the tapped tile and reports that slot's stream. A tap on the
	 * tile that is already chosen does nothing.
	 */
	@Override
	public void chooseScreenListener(PlayerScreen screen) {
		if(screen != null) {
			if(mChooseScreen != screen) {
                LogUtil.debugLog(TAG + "##chooseScreenListener start");
				for(Map.Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
					if(e.getValue() == screen) {
						e.getValue().showChooseShape(true);
					}else {
						e.getValue().showChooseShape(false);
					}
				}
				mChooseScreen = screen;
				// In one-tile mode the position stays fixed, because the slot shown comes from
				// mPage and computeSixteenPosition ignores the tile index there.
				if(mScreenNum != 1) {
					mScreenPosition = screen.getID();
				}
				if(listener != null) {
					listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
				}
			}
		}
	}

	/**
	 * Without login, a single device or DIRECT mode, the user is sent to login and the activity is
	 * finished. Otherwise it opens a selector chosen by resourceType, passing what is now playing,
	 * with request codes 2 (preview, device playback, default, SN), 3 (playback without a device)
	 * and 1 (DIRECT). After the login branch or a started activity, the tapped tile becomes the
	 * chosen one.
	 */
	@Override
	public void addImgClickListener(PlayerScreen screen) {
        LogUtil.debugLog(TAG + "##addImgClickListener start");
		if(!PfContext.application.getBooleanPreference("islogin") && (info == null) && (resourceType != DIRECT)) {
			Intent in = new Intent(ctx, LoginActivity.class);
			ctx.startActivity(in);
			if(ctx instanceof Activity) {
				((Activity)ctx).finish();
			}
		}else {
			Intent in = new Intent();
			Bundle data = new Bundle();
			Class<? extends Activity> toActivity = null;
			int request = 0;
			switch (resourceType) {
				case PRE_VIEW:
					toActivity = DeviceSelectActivity.class;
					request = 2;
					ArrayList<ChooseItem> playingss = new ArrayList<ChooseItem>();
					// An item is added once for each held view whose slot config has the item's
					// device id, so a device shown in two slots is listed twice. Every view key is
					// expected to have a config here.
					for(Entry<Integer, GLPlayView> m : devicePlayer.getViews().entrySet()) {
						for(ChooseItem c : playerContentBackup) {
                            if(mPlayerConfigs.get(m.getKey()).getDeviceId().equals(c.getInfo().getEqupId())) {
                                playingss.add(c);
                            }
						}
					}
					data.putSerializable("devicesSel", playingss);
					in.putExtra("fromBack", 0);
					in.putExtra("responseDatakey", 3);
				break;
				case PLAY_BACK:
					if(info == null) {
						toActivity = DeviceSelectActivity.class;
						request = 3;
						ArrayList<ChooseItem> playings;
						playings = new ArrayList<ChooseItem>();
						for(Entry<Integer, GLPlayView> m : devicePlayer.getViews().entrySet()) {
							for(ChooseItem c : playerContentBackup) {
								if(mPlayerConfigs.get(m.getKey()).getDeviceId().equals(c.getInfo().getEqupId())) {
									playings.add(c);
								}
							}
						}
						data.putSerializable("devicesSel", playings);
						in.putExtra("deviceSelect", data);
						in.putExtra("fromBack", 1);
						in.putExtra("responseDatakey", 0);
					}else {
						// With a single device, only models of 2000 and above open the channel
						// selector, given the channel (tMode) of each held view; other models and
						// parse failures return before the selection is updated.
						ArrayList<Integer> playings = new ArrayList<Integer>();
						request = 2;
						if(info != null) {
							try {
								if(Integer.parseInt(info.getEquoModle()) >= 2000) {
									toActivity = SNSelectDeviceActivity.class;
									for(Entry<Integer, GLPlayView> m : devicePlayer.getViews().entrySet()) {
										playings.add(mPlayerConfigs.get(m.getKey()).gettMode());
									}									
								}else {
									return;
								}
							}catch(Exception e) {
								e.printStackTrace();
								return;
							}
						}
						if(info != null) {
	                        data.putSerializable("sndevice", info);
						}
						in.putExtra("deviceSelect", data);
	                    in.putIntegerArrayListExtra("playings", playings);
	                    in.putExtra("fromBack", 1);
	                    in.putExtra("responseDatakey", 3);
					}
				break;
				// The default label sits above later cases, but Java still matches DIRECT,
				// CHANGED_STREAM_MODE and SN by value, so only other types reach it.
				default:
					toActivity = DeviceSelectActivity.class;
					request = 2;
					break;
				case DIRECT:
					toActivity = VideoDeviceListActivity.class;
					ArrayList<String> playingsD = new ArrayList<String>();
					// DIRECT reports the URL of each held slot's config; views whose slot has no
					// config are skipped.
					for(Entry<Integer, GLPlayView> m : devicePlayer.getViews().entrySet()) {
						PlayerConfig pc = mPlayerConfigs.get(m.getKey());
						if(pc != null) {
                            playingsD.add(pc.getUrl());
						}
					}
                    in.putStringArrayListExtra("playingsD", playingsD);
					request = 1;
					break;
				// No selector in stream-change mode: toActivity stays null and the method returns
				// before starting an activity or updating the selection.
				case CHANGED_STREAM_MODE:
					break;
                case SN:
                	ArrayList<Integer> playings = new ArrayList<Integer>();
                    request = 2;
                    if(info != null) {
                        try {
                            if(Integer.parseInt(info.getEquoModle()) >= 2000) {
                                toActivity = SNSelectDeviceActivity.class;
                            	for(Entry<Integer, GLPlayView> m : devicePlayer.getViews().entrySet()) {
                                    // Unlike the playback branch, a failed parse here does not
                                    // return: an intent to SN select is built only if toActivity
                                    // was already set, otherwise the null check below exits.
                                    playings.add(mPlayerConfigs.get(m.getKey()).gettMode());
                            	}
                            }else {
                            	return;
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(info != null) {
                        data.putSerializable("sndevice", info);
                    }
                    in.putExtra("deviceSelect", data);
                    in.putIntegerArrayListExtra("playings", playings);
                    in.putExtra("fromBack", 0);
                    in.putExtra("responseDatakey", 3);
                    break;
			}
			if(toActivity == null) {
				return;
			}
			// ctx must be an Activity here, as the result is started through
			// startActivityForResult on it.
			in.setClass(ctx, toActivity);
			if(listener != null) {
				listener.clickAddResource();
			}
			((Activity) ctx).startActivityForResult(in, request);
		}
        mChooseScreen = screen;
        mScreenPosition = screen.getID();
        if(listener != null) {
            listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
        }
	}

	/**
	 * With SWITCH_MORE_SCREEN_TAG set, toggles between one tile showing the tapped slot and the
	 * earlier tile count. Example: four-tile page 1, tapping tile 2 (slot 2) opens one-tile page
	 * 3; a double tap there has tile id 0, and since computeSixteenPosition(0) is mPage − 1 = 2,
	 * switching back lands on four-tile page 1.
	 */
	@Override
	public void screenDoubleClickListener(PlayerScreen screen) {
        LogUtil.debugLog(TAG + "##screenDoubleClickListener start");
        if((playActionMode & SWITCH_MORE_SCREEN_TAG) != 0) {
			mChooseScreen = screen;
			mScreenPosition = screen.getID();
			if(!isSingScreen) {
				switchAfternum = mScreenNum;
				switchScreen(1);
			}else {
				if(mChooseScreen != null) {
					// Leaving the one-tile view clears any pan offset on its layout before the
					// grid is rebuilt.
					mChooseScreen.getVideoLayout().clearScroll();
				}
				mScreenPosition = screen.getID();
				switchScreen(switchAfternum);
			}
			isSingScreen = !isSingScreen;
			if(listener != null) {
				listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
			}
        }
	}
	
	/**
	 * Maps a slot tag to the tile index showing it on the current layout. The loop keeps the last
	 * index whose bit overlaps ID, which for a single-bit tag is its own slot index. Four-tile
	 * mode uses the index modulo 4 on any page; nine-tile returns 0 when the slot is off the
	 * current page; one-tile always returns 0.
	 */
	private int computeScreenPosition(int ID) {
		int pos = 0;
		for(int i = 0; i < mScreenList.length; i++) {
			if((mScreenList[i] & ID) != 0) {
				pos = i;
			}
		}
		int result = 0;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			result = 0;
			break;
		case FOUR_SCREEN_MODE:
			if(pos < 4) {
				result = pos;
			}else {
				// Example: tag 0x0400 is slot 10 and maps to tile 2, which is where page 3 shows
				// it.
				result = pos % FOUR_SCREEN_MODE;
			}
			break;
		case NINE_SCREEN_MODE:
			if(mPage == 1) {
				if(pos >= 0 && pos < 9) {
					result = pos;
				}
			}else if(mPage == 2) {
				if(pos >= 7 && pos < 16) {
					result = pos - 7;
				}
			}
			break;
		case SIXTEEN_SCREEN_MODE:
			result = pos;
			break;
		default:
		}
		return result;
	}

	/**
	 * Maps a tile index on the current page to a slot index. Example: four-tile page 3, tile 1
	 * gives (3 − 1) * 4 + 1 = 9. One-tile ignores p and returns mPage − 1. The sixteen-tile case
	 * falls through into the empty default with the same result.
	 */
	public int computeSixteenPosition(int p) {
		int result = 0;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			result = mPage - 1;
			break;
		case FOUR_SCREEN_MODE:
			result = (mPage - 1) * FOUR_SCREEN_MODE + p;
			break;
		case NINE_SCREEN_MODE:
			if(mPage == 1) {
				result = p;
			}else if(mPage == 2) {
				result = p + 7;
			}
			break;
		case SIXTEEN_SCREEN_MODE:
			result = p;
		default:
		}
		// Results are clamped to 0–15 so they always index mScreenList; for instance one-tile mode
		// with mPage 17 would give slot 15.
		if(result < 0) {
			result = 0;
		}
		if(result > 15) {
			result = 15;
		}
		return result;
	}

	/**
	 * Places new items relative to the chosen tile, saves the configs and starts the page; a null
	 * or empty list does nothing. In multi-tile mode the current configs are snapshot first.
	 */
	public void setContentDataAndPlay(List<ChooseItem> list) {
		if(list == null || list.size() == 0) {
			return;
		}
		if(mScreenNum != 1) {
			mPlayerConfigsBackup.clear();
			mPlayerConfigsBackup.putAll(mPlayerConfigs);
			isShouldIntercept = true;
		}
		playerContentBackup.addAll(list);
		setContentData(list);
		startPlay();
	}
	
	/**
	 * Slot tag of the chosen tile; mChooseScreen must be set, as it is after construction.
	 */
	public int getChooseID() {
		return mScreenList[computeSixteenPosition(mChooseScreen.getID())];
	}
	
	/**
	 * Start time from devicePlayer's config for the chosen slot, or null when it has none.
	 */
	public Calendar getNowPlayCalender() {
		PlayerConfig config = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
		Calendar c = null;
		if(config == null) {
			return c;
		}else {
			long startTime = config.getStartTime();
			c = Calendar.getInstance();
			c.setTimeInMillis(startTime);
		}
		
		return c;
	}
	
	/**
	 * True while devicePlayer holds any view, including players still loading.
	 */
	public boolean isPlaying() {
        LogUtil.debugLog(TAG + "##isPlaying size = " + devicePlayer.getViews().size());
		return devicePlayer.getViews().size() > 0;
	}
	
	/**
	 * Tests for a held view for the slot tag, so a loading player counts too.
	 */
	public boolean isPlayingAndLoading(int ID) {
		return devicePlayer.getViews().containsKey(ID);
	}

	public boolean isPlayingBest() {
		return devicePlayer.isPlaying();
	}

	public boolean isChoosePlaying() {
		return devicePlayer.isplaying(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
	}

	/**
	 * Replays the current page from the existing configs; does nothing when there are none.
	 */
	public void reConnect() {
		startPlay();
	}

	/**
	 * Closes the chosen slot's player. Outside SN mode and without a single device, its config is
	 * also removed and the saved list is rewritten, so it does not return on the next launch.
	 */
	public void closeChooseScreen() {
        LogUtil.debugLog(TAG + "##closeChooseScreen start");
		if(mChooseScreen != null) {
			mChooseScreen.reset();
			LogUtil.debugLog(TAG + "##closeChooseScreen chooseID = %d,computeID = %d", mScreenList[computeSixteenPosition(mChooseScreen.getID())],
					mScreenList[computeSixteenPosition(mScreenPosition)]);
			devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getID())], true);
			if((resourceType != SN) && (info == null)) {
				mPlayerConfigs.remove(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
				LogUtil.debugLog(TAG + "##closeChooseScreen save start");
				saveLocalContentData();
			}
            if(listener != null) {
                LogUtil.debugLog("testallconn88888888888888");
                listener.reConnectStatus(isCanReConnect());
            }
		}
	}

	/**
	 * Stops all players and clears tiles but keeps the configs, so reConnect() or hvChanged can
	 * restart the same content.
	 */
	public void closeAllScreen() {
    	for(Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
    		e.getValue().reset();
    	}
    	System.out.println("reset all................................");
    	devicePlayer.closeAll();
		devicePlayer.resetScroll();
	}

	/**
	 * Only acts in one-tile mode, on the slot of the shown page.
	 */
	public void scale(int scaletype, int status) {
		if(isSingScreen()) {
			devicePlayer.scale(mScreenList[computeSixteenPosition(0)],scaletype,status);
		}
	}

	public boolean isSingScreen() {
		return mScreenNum == 1;
	}

	public boolean isOpeningVoice() {
		return devicePlayer.isOpeningVoice(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	/**
	 * After 500 ms, requests players for the current page again, as long as any slot has a config.
	 */
	public void hvChanged() {
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isCanconn()) {
					if(mScreenNum == 1) {
						requestSingPagePlayer();
					}else {
						requestNowPagePlayer();
					}
				}
			}
		}, 500);
	}

	/**
	 * Acts only when the 0x0020 bit (PLAY_BACK_SWITCH_TIME) is set. Configs already marked
	 * playback are skipped, so passing false leaves them marked; the result is pushed to
	 * devicePlayer.
	 */
	public void setBackplayTag(boolean backplay) {
		if((playActionMode & 0x0020) != 0) {
			for(Entry<Integer, PlayerConfig> m : mPlayerConfigs.entrySet()) {
				if(!m.getValue().isPlayback()) {
					m.getValue().setPlayback(backplay);
				}
			}
			devicePlayer.setConfigs(mPlayerConfigs);
		}
	}
    
	/**
	 * Pushes the configs to devicePlayer before requesting players, since requestPlayer works from
	 * devicePlayer's configs.
	 */
	private void startPlay() {
        LogUtil.debugLog(TAG + "##startPlay config size = %d", mPlayerConfigs.size());
		if(isCanconn()) {
			devicePlayer.setConfigs(mPlayerConfigs);
			if(mScreenNum == 1) {
				requestSingPagePlayer();
			}else {
				requestNowPagePlayer();
			}
		}
	}

	private boolean isPlaying(int ID) {
		return devicePlayer.isplaying(ID);
	}
	
	/**
	 * Replaces the configs of the slots in the sorted placement; the other slots keep theirs.
	 * Placeholder slots keep their earlier config, unless the same device and channel were chosen
	 * again: then that old player is closed and dropped, because the item was placed in another slot.
	 */
	private void setContentData(List<ChooseItem> list) {
		if(list != null || list.size() != 0) {
			Map<Integer,PlayerConfig> backup = new HashMap<Integer,PlayerConfig>();
			Map<Integer,PlayerConfig> backupResult = new HashMap<Integer,PlayerConfig>();
			// The old configs are copied before the placed slots are removed, so placeholder slots
			// can restore their earlier config.
			backup.putAll(mPlayerConfigs);
			Map<Integer,ChooseItem> datas = contentDataSort(list, mScreenPosition);
            LogUtil.debugLog(TAG + "##setContentData sort datas = " + datas.toString());
			if(datas != null && datas.size() > 0) {
				// Every slot named in the placement loses its config, including placeholders; only
				// entries put into backupResult come back.
				mPlayerConfigs.keySet().removeAll(datas.keySet());
				for(Entry<Integer, ChooseItem> e : datas.entrySet()) {
                    int x = e.getKey();
                    ChooseItem c = e.getValue();
                    PlayerConfig p = null;
                    if(c.isNULLChoose()) {
                        p = backup.get(x);
                        for(int i = 0; i < list.size(); i++) {
                            if(p != null && p.getDeviceId().equals(list.get(i).getInfo().getEqupId())) {
                                // Only the first list item with the same device id is checked. If
                                // its channel equals the old config's channel, that old player is
                                // closed and the slot stays empty; otherwise the old config is
                                // kept.
                                if(p.gettMode() == Integer.valueOf(list.get(i).getMode())) {
                                    mScreenCache.get(computeScreenPosition(x)).reset();
                                    devicePlayer.closePlayer(x);
                                    p = null;
                                }
                                break;
                            }
                        }
                    }else {
                        p = ChooseItem2PlayerConfig(c);
                        // An existing slot with an equal config is closed and removed, so the same
                        // channel does not play in two slots.
                        isSamePlayerConfigDel(p);
                    }   
                    if(p != null) {
                        if(resourceType == PLAY_BACK) {
                            p.setPlayback(true);
                        }
                        backupResult.put(x,p);
                    }
				}
				mPlayerConfigs.putAll(backupResult);
			}
			// Saving is skipped when the map is empty or a single device is set, so an emptied
			// list leaves the previous saved data in place.
			if(mPlayerConfigs.size() > 0) {
				if(info == null) {
					saveLocalContentData();
				}
			}
			devicePlayer.setConfigs(mPlayerConfigs);
            LogUtil.debugLog(TAG + "##setContentData configs = " + mPlayerConfigs.toString());
		}
	}

    /**
     * Closes, unregisters and removes the first slot whose config equals pc, and reports whether
     * one was found.
     */
    private boolean isSamePlayerConfigDel(PlayerConfig pc) {
        boolean result = false;
        if(pc != null) {
            for(Iterator<Entry<Integer, PlayerConfig>> iterator = mPlayerConfigs.entrySet().iterator(); iterator.hasNext();) {
                Entry<Integer, PlayerConfig> e = iterator.next();
                if(pc.equals(e.getValue())) {
                    devicePlayer.closePlayer(e.getKey(), true);
                    devicePlayer.rmConfig(e.getKey());
                    mPlayerConfigs.remove(e.getKey());
                    result = true;
                    // The loop stops right after the removal, since the map was changed outside
                    // the iterator and iterating on would fail.
                    break;
                }
            }
        }
        return result;
    }

	private Map<Integer, ChooseItem> contentDataSort(List<ChooseItem> list, int position) {
		Map<Integer, ChooseItem> result = null;
		if(list == null || list.size() == 0) {
			return null;
		}
		result = new LinkedHashMap<Integer, ChooseItem>();
		int length = list.size();
		switch(mScreenNum) {
		// One-screen mode maps items in order to the shown page's slot and the slots after it,
		// wrapping to slot 0.
		case ONE_SCREEN_MODE:
			for(int i = 0; i < list.size(); i++) {
				// Example: mPage 15 with three items gives slots 14, 15 and 0.
				result.put(mScreenList[(mPage - 1 + i) % mScreenList.length], list.get(i));
			}
			break;
		case FOUR_SCREEN_MODE:
		case NINE_SCREEN_MODE:
		case SIXTEEN_SCREEN_MODE:
			// Page bounds as slot indices; the chosen slot always takes the first item, even if it
			// is already playing.
			int nStart = computeSixteenPosition(0);
			int nLength = computeSixteenPosition(mScreenNum-1);
			int p = 0;
			result.put(mScreenList[computeSixteenPosition(mScreenPosition)], list.get(p));
			p++;
			for(int i = nStart; i <= nLength; i++) {
				if(i == computeSixteenPosition(mScreenPosition)) {
				}else {
	                LogUtil.debugLog(TAG + "##contentDataSort for1 p = %d, i = %d", p, i);
					// Other page slots that hold a view keep it as a placeholder; free slots take
					// the next items in order.
					if(isPlayingAndLoading(mScreenList[i])) {
	    				LogUtil.debugLog(TAG + "##contentDataSort playing for1 p = %d, i = %d", p, i);
						ChooseItem c = new ChooseItem();
						c.setNULLChoose(true);
						result.put(mScreenList[i], c);
					}else {
						if(p < length) {
							result.put(mScreenList[i], list.get(p));
							p++;
						}
					}
				}
			}
			// Remaining items fill the slots after the page, then the slots before it.
			if(nLength <= 15) {
				for(int i = nLength + 1; i <= 15; i++) {
					if(p < length) {
						result.put(mScreenList[i], list.get(p));
						p++;
					}
				}
			}
			if(nStart > 0) {
				for(int i = 0; i < nStart; i++) {
					if(p < length) {
						result.put(mScreenList[i], list.get(p));
						p++;
					}
				}
			}
			// If items are still left, placeholder slots are taken over in their placement order
			// and their players closed. Example: four-tile page 1 with the chosen tile 1 and slot
			// 0 playing, items A, B and C go to slots 1, 2 and 3 while slot 0 keeps its player.
			if(p < length) {
				for(Entry<Integer, ChooseItem> e : result.entrySet()) {
					if(e.getValue().isNULLChoose()) {
						if(p < length) {
							result.put(e.getKey(), list.get(p));
							LogUtil.debugLog(TAG + "##contentDataSort key = %d,computeScreenPos = %d,msl = %d", e.getKey(),computeScreenPosition(e.getKey()),e.getKey());
							mScreenCache.get(computeScreenPosition(e.getKey())).reset();
							devicePlayer.closePlayer(e.getKey(), true);
							p++;
						}
					}
				}
			}
			break;
		}
		return result;
	}
	
	/**
	 * Builds a config from an item; a null item gives null. Mode −1 gets a channel count from the
	 * device model and channel 0; any other mode gets count 0 and uses the mode as channel, the
	 * same rule readLocalContentData uses when restoring. A model string that is not a number
	 * throws.
	 */
	private PlayerConfig ChooseItem2PlayerConfig(ChooseItem c) {
		PlayerConfig config = null;
		if(c == null) {
			return config;
		}
		if(c.getMode() == -1) {
			config = new PlayerConfig(c.getMode(), Integer.valueOf(c.getInfo().getEquoModle()), c.getInfo().getEqupId(), 
				createTotalChannel(c.getInfo().getEquoModle()),
				c.getInfo().getDeviceName(), c.getPrivateName(), c.getPrivatePwd(), c.getPrivateServer(), 0, c.getInfo().getDeviceName(),
				c.getInfo().getLocalUser(),c.getInfo().getLocalPwd());
			config.setChannel(c.getMode() + 1);
		}else {
			config = new PlayerConfig(c.getMode(), Integer.valueOf(c.getInfo().getEquoModle()), c.getInfo().getEqupId(), 
				0,
				c.getInfo().getDeviceName(), c.getPrivateName(), c.getPrivatePwd(), c.getPrivateServer(), 0, c.getInfo().getDeviceName(),
				c.getInfo().getLocalUser(),c.getInfo().getLocalPwd());
			config.setChannel(c.getMode());
		}
		// DIRECT items also carry their device type, connect-server URL and port.
		if(resourceType == DIRECT) {
			config.setTypeString(c.getInfo().getDeviceType());
			config.setDirect(true);
			config.setUrl(c.getInfo().getDeviceConnectServer());
			config.setPrivatePort(c.getPort());
		}
		return config;
	}
	
	/**
	 * Channel count for a model number taken from fixed ranges; anything outside them, including
	 * 2000 itself, counts as 4. Example: "2150" falls in 2101–2200 and gives 8, "4350" gives 25. A
	 * non-numeric string throws NumberFormatException.
	 */
	private int createTotalChannel(String deviceModle) {
		int chann = 4;
		int modle = Integer.parseInt(deviceModle);
		if((modle > 2000 && modle < 2101)
				|| (modle > 4000 && modle < 4101)) {
			chann = 4;
		}else if((modle > 2100 && modle < 2201) 
				|| (modle > 4100 && modle < 4201)){
			chann = 8;
		}else if((modle > 2200 && modle < 2301)
				|| (modle > 4200 && modle < 4301)) {
			chann = 16;
		}else if(modle > 2300 && modle < 2401) {
			chann = 24;
		}else if((modle > 2400 && modle < 2501)
				|| (modle > 4400 && modle < 4501)) {
			chann = 32;
		}else if((modle > 4500 && modle < 4601)
				|| (modle > 4300 && modle < 4401)) {
			chann = 25;
		}else if(modle > 4600 && modle < 4701) {
			chann = 9;
		}else if(modle > 4700 && modle < 4801) {
			chann = 36;
		}else if(modle > 4800 && modle < 4901) {
			chann = 64;
		}
		return chann;
	}
	
    /**
     * Multi-screen mode: true if any slot on the page has a config.
     */
    private boolean isCanReConnect() {
        boolean result = true;
        if(mScreenNum != 1) {
            int nStart = computeSixteenPosition(0);
            int nLength = computeSixteenPosition(mScreenNum - 1);
            result = false;
            for(int i = nStart; i <= nLength; i++) {
                if(mPlayerConfigs.containsKey(mScreenList[i])) {
                    result = true;
                    break;
                }
            }
        }else {
            // One-tile mode: true only if the shown page's slot has a config.
            result = mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(0)]);
        }
        return result;
    }

	/**
	 * Page count per layout: 16 slots divided into pages of the tile count, with nine-tile pages
	 * overlapping so two are enough.
	 */
	private int maxPage() {
		int max = 0;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			max = 16;
			break;
		case FOUR_SCREEN_MODE:
			max = 4;
			break;
		case NINE_SCREEN_MODE:
			max = 2;
			break;
		case SIXTEEN_SCREEN_MODE:
			max = 1;
			break;
		}
		return max;
	}

	/**
	 * Goes back one page when SCREEN_SCROLL_SWITCH_TAG is set and this is not the first page.
	 * Multi-tile layouts reset the chosen tile to 0 and request the new page.
	 */
	private void scrollUpPage() {
		if((playActionMode & SCREEN_SCROLL_SWITCH_TAG) != 0) {
			if(mPage > 1) {
				mPage --;
				switch (mScreenNum) {
				case ONE_SCREEN_MODE:
					// One-tile mode skips back to the nearest earlier slot that has a config and
					// shows it only if devicePlayer already holds a view for it; otherwise
					// mPageBackup + 1 restores the page from before the decrement. Example: from
					// page 5 with configs only on slots 1 and 7, the search stops at page 2.
					int mPageBackup = mPage;
					boolean isup = true;
					// In one-tile mode computeSixteenPosition ignores its argument and returns
					// mPage − 1, so these lookups read the slot of the page being tried.
					if(mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
						int ID = mScreenList[computeSixteenPosition(mPage - 1)];
						if(devicePlayer.getPlayerView(ID) == null) {
							mPage = mPageBackup + 1;
						}else {
							requestSingPagePlayer();
						}
					}else {
						for(int i = mPage; i > 0; i--) {
							mPage = i;
							if(mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(i - 1)])) {
								isup = false;
								i = 0;
							}
						}
						int ID = mScreenList[computeSixteenPosition(mPage - 1)];
						if(devicePlayer.getPlayerView(ID) == null) {
							mPage = mPageBackup + 1;
						}else {
							if(!isup) {
								requestSingPagePlayer();
							}else {
								mPage = mPageBackup + 1;
							}
						}
					}
					break;
				case FOUR_SCREEN_MODE:
				case NINE_SCREEN_MODE:
				case SIXTEEN_SCREEN_MODE:
					mScreenPosition = 0;
					requestNowPagePlayer();
					break;
				}
			}
		}
	}
	
	/**
	 * Mirror of scrollUpPage, going forward up to maxPage. The one-tile search runs up to page 16
	 * and exits by setting i to 17. If it finds no configured slot, mPage is left at 16 and then
	 * restored, because isdown stays true.
	 */
	private void scrollDownPage() {
		if((playActionMode & SCREEN_SCROLL_SWITCH_TAG) != 0) {
			if(mPage < maxPage()) {
				mPage ++;
				switch (mScreenNum) {
				case ONE_SCREEN_MODE:
					int mPageBackup = mPage;
					boolean isdown = true;
                    LogUtil.debugLog(TAG + "##scrollDownPage mPlayerConfigs = %s", mPlayerConfigs);
					if(mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
						int ID = mScreenList[computeSixteenPosition(mPage - 1)];
						if(devicePlayer.getPlayerView(ID) == null) {
							mPage = mPageBackup - 1;
						}else {
							requestSingPagePlayer();
						}
					}else {
						for(int i = mPage; i <= 16; i++) {
							mPage = i;
                            LogUtil.debugLog(TAG + "##scrollDownPage for i = %d", mPage);
							if(mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
                                LogUtil.debugLog(TAG + "##scrollDownPage for has video i = %d", mPage);
								isdown = false;
								i = 17;
							}
						}
						int ID = mScreenList[computeSixteenPosition(mPage - 1)];
						if(devicePlayer.getPlayerView(ID) == null) {
							mPage = mPageBackup - 1;
						}else {
							if(!isdown) {
								requestSingPagePlayer();
							}else {
								mPage = mPageBackup - 1;
							}
						}
					}
					break;
				case FOUR_SCREEN_MODE:
				case NINE_SCREEN_MODE:
				case SIXTEEN_SCREEN_MODE:
					mScreenPosition = 0;
					requestNowPagePlayer();
					break;
				}
			}
		}
	}
	
	/**
	 * Gesture state: sumX is the signed horizontal drag and sumY the total vertical movement; both
	 * are reset on each first-finger down and whenever several fingers move.
	 */
	private int mAction = 0;
	private int sumX = 0;
	private int lastX = 0;
	private int moveX = 0;
	private int sumY = 0;
	private int lastY = 0;
	private int moveY = 0;
	
	/**
	 * Accumulated pan offset for enlarged video, kept across gestures and clamped so that sumXS
	 * stays in −lessWidth..0 and sumYS in 0..lessHeight.
	 */
	private int sumXS = 0;//screen the video need to move distance
	private int sumYS = 0;
	
	/**
	 * Turns single-finger horizontal swipes into page changes and single-finger drags into video
	 * panning. Panning happens only when the chosen tile's layout refuses page switching and no
	 * second finger touched in this gesture. Multi-finger events go to that layout first and fall
	 * back to normal dispatch if it does not consume them.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
        VideoLayoutFrameLayout f = null;
        if(mChooseScreen != null) {
        	f = mChooseScreen.getVideoLayout();
        }
        boolean iscanPage = true;
        if(f != null) {
        	iscanPage = f.requestSwitchPage();
        }
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mAction = 0;
            mAction |= mActionDown;
            lastX = 0;
            lastY = 0;
            moveX = 0;
            moveY = 0;
            sumX = 0;
            sumY = 0;
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            LogUtil.debugLog(TAG + "## lastX = " + lastX);
            LogUtil.debugLog(TAG + "fg## lastY = " + lastY);
            break;
        case MotionEvent.ACTION_POINTER_2_DOWN:
            // Marks the gesture as multi-touch so the pan and the page swipe on release are both
            // skipped for the rest of it.
            mAction |= mActionPointerDown;
            break;
		case MotionEvent.ACTION_MOVE:
            if(event.getPointerCount() > 1) {
                lastX = 0;
                lastY = 0;
                moveX = 0;
                moveY = 0;
                sumX = 0;
                sumY = 0;
                break;
            }else if(event.getPointerCount() == 1) {
                if(moveX != 0) {
                    lastX = moveX;
                }
                if(moveY != 0) {
                    lastY = moveY;
                }
                moveY = (int) event.getY();
                moveX = (int) event.getX();

                sumY += Math.abs(moveY - lastY);
                sumX += moveX - lastX;	
                LogUtil.debugLog(TAG + "## moveX = "+ moveX + " moveY = " + moveY + " lastX = " + lastX + " lastY = " + lastY);
                LogUtil.debugLog(TAG + "## sumX = "+ sumX + " sumY = " + sumY);
                LogUtil.debugLog(TAG + "##iscanPage = " + iscanPage + "#getChildCount = " + f.getChildCount() 
                        + "#getPointerCount() = " + event.getPointerCount());
                if(!iscanPage && (f != null) 
                        && (f.getChildCount() > 0 
                                 && event.getPointerCount() == 1)//single
                                 && ((mAction & mActionPointerDown) == 0)) {		
                    //scroll video
                    LogUtil.debugLog(TAG + "##scroll start");
                    int scrollX = moveX - lastX;
                    int scrollY = moveY - lastY;
                    sumXS += scrollX;
                    sumYS += scrollY;
                    if(sumXS > 0) {
                        sumXS = 0;
                    }
                    if(Math.abs(sumXS) > f.getmComputeLessWidth()) {
                        sumXS = -f.getmComputeLessWidth();
                    }
                    if(sumYS < 0) {
                        sumYS = 0;
                    }
                    if(sumYS > f.getmComputeLessHeight()) {
                        sumYS = f.getmComputeLessHeight();
                    }
                    mChooseScreen.getVideoLayout().post(new Runnable() {
                        
                        @Override
                        public void run() {
                            int width = mChooseScreen.getVideoLayout().getMeasuredWidth();
                            int height = mChooseScreen.getVideoLayout().getMeasuredHeight();
                            int glWidth = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]).getWidth();
                            int glHeight = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]).getHeight();
                            // The offset is applied only when the decoded picture is more than 5
                            // px larger than the tile in either dimension; Y is sent negated.
                            if((glWidth - width) > 5 || (glHeight - height) > 5) {
                                    devicePlayer.changedScreenXY(mScreenList[computeSixteenPosition(mScreenPosition)], sumXS, -sumYS);
                            }
                        }
                    });
                }
            }
			break;
        case MotionEvent.ACTION_UP:
            if(iscanPage) {
            	// A swipe turns pages only when it is mostly horizontal, single-finger and longer
            	// than 350 px. Example: sumX −400 with sumY 120 goes to the next page.
            	if ((Math.abs(sumX) >= Math.abs(sumY)) && ((mAction & mActionPointerDown) == 0) ){
            		if(Math.abs(sumX) > 350) {
	            		LogUtil.debugLog(TAG + "## up sumX = " + sumX + " move = " + moveX + " lastX = " + lastX);
	            		if (sumX < 0) {
	            			scrollDownPage();//next page
	            		} else if(sumX > 0) {
	            			scrollUpPage();//last page
	            		}
	                    if(listener != null) {
	                        LogUtil.debugLog("testallconn9999999999999");
	                        listener.reConnectStatus(isCanReConnect());
	                    }
            		}
            	}
            }
            break;
        default:
        }

    	return (event.getPointerCount() > 1 && (mChooseScreen != null) && f != null && f.dispatchTouchEvent(event)) ? true : super.dispatchTouchEvent(event);
    }

	/**
	 * Applies a new local account and password to every slot of the same device as slot ID, then
	 * refreshes the snapshot, saves and pushes the configs. Empty values or a slot without a
	 * config change nothing.
	 */
	public void changedAccountPassword(int ID,String account,String pass) {
		if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pass)) {
			return;
		}
		if(!mPlayerConfigs.containsKey(ID)) {
			return;
		}
		PlayerConfig pc = mPlayerConfigs.get(ID);
		if(pc != null) {
			for(Entry<Integer, PlayerConfig> p : mPlayerConfigs.entrySet()) {
				if(pc.getDeviceId().equals(p.getValue().getDeviceId())) {
					p.getValue().setLocalName(account);
					p.getValue().setLocalPwd(pass);
				}
			}
			mPlayerConfigsBackup.clear();
			mPlayerConfigsBackup.putAll(mPlayerConfigs);
			saveLocalContentData();
			devicePlayer.setConfigs(mPlayerConfigs);
		}
	}
	
	/**
	 * Collects matching slot tags first and removes them afterwards, so the map is not changed
	 * while it is iterated. Runs only when SAVE_LOCALE_DATA is set.
	 */
	private void delCacheData(String deviceId) {
		if(TextUtils.isEmpty(deviceId)) {
			return;
		}
		if((playActionMode & SAVE_LOCALE_DATA) != 0) {
			List<Integer> keys = new ArrayList<Integer>();
			for(Entry<Integer, PlayerConfig> e : mPlayerConfigs.entrySet()) {
				if(e.getValue() != null) {
					if(deviceId.equals(e.getValue().getDeviceId())) {
						keys.add(e.getKey());
					}
				}
			}
			if(keys.size() > 0) {
				for(Integer i : keys) {
					mPlayerConfigs.remove(i);
					devicePlayer.delResourse(i);
				}
				saveLocalContentData();
			}
		}
	}
	
	/**
	 * Saves only with SAVE_LOCALE_DATA set and no single device; the data goes to the preferences
	 * file for the current resourceType and user.
	 */
	private void saveLocalContentData() {
		if(info != null) {
			return;
		}
		if((playActionMode & SAVE_LOCALE_DATA) != 0) {
			String data = playerList2String(mPlayerConfigs);
            LogUtil.debugLog(TAG + "##saveLocalContentData save data = %s", data);
			if(!TextUtils.isEmpty(data)) {
				savePlayerListString(data);
			}
		}
	}
	
	/**
	 * For a logged-in user with saving enabled, merges the saved configs over the current ones,
	 * rederives each channel from tMode (−1 becomes 0, otherwise tMode), and pushes the result to
	 * devicePlayer.
	 */
	private void readLocalContentData() {
		if((playActionMode & SAVE_LOCALE_DATA) != 0) {
			if(PfContext.application.getBooleanPreference("islogin")) {
				String data = readPlayerListString();
				if(!TextUtils.isEmpty(data)) {
					Map<Integer, PlayerConfig> da = new HashMap<Integer, PlayerConfig>();
					da.putAll(PlayerConfig.parase(data));
					LogUtil.debugLog(TAG + "##readLocalContentData local data = " + da.toString());
					if(da.size() > 0) {
						mPlayerConfigs.putAll(da);
					}
				}
				for(Entry<Integer, PlayerConfig> e : mPlayerConfigs.entrySet()) {
					if(e.getValue().gettMode() == -1) {
						e.getValue().setChannel(e.getValue().gettMode() + 1);
					}else {
						e.getValue().setChannel(e.getValue().gettMode());
					}
				}
				devicePlayer.setConfigs(mPlayerConfigs);
			}
		}
	}
	
	/**
	 * Wraps each config's createJSONStr output, keyed by its slot tag, in a "playerlist" array
	 * with commas between entries; a null map gives "".
	 */
	private String playerList2String(Map<Integer, PlayerConfig> c) {
		if(c != null) {
			String startStr = "{\"playerlist\": [";
			String endStr = "]}";
			StringBuilder result = new StringBuilder();
			result.append(startStr);
			int i = 0;
			for(Entry<Integer, PlayerConfig> e : c.entrySet()) {
				i ++;
				result.append(e.getValue().createJSONStr(e.getKey()));
				if(i < c.size()) {
					result.append(",");
				}
			}
			result.append(endStr);
            LogUtil.debugLog(TAG + "##playerList2String result = %s", result.toString());
			return result.toString();
		}
		return "";
	}
	
	/**
	 * True when at least one slot has a config; gates every request to play.
	 */
	public boolean isCanconn() {
		return mPlayerConfigs.size() > 0;
	}
	
	private void savePlayerListString(String value) {
		if(TextUtils.isEmpty(value)) {
			return;
		}
        LogUtil.debugLog(TAG + "##savePlayerListString value = " + value);
		// The file name joins the key, the resourceType number and the user name, so each mode and
		// user keeps a separate list, for example mode 1 uses "playerlistsavekey1" followed by the
		// name.
		SharedPreferences spf = ctx.getSharedPreferences(PLAYER_LIST_KEY+resourceType+PfContext.application.getPreference("userName"), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString(PLAYER_LIST_KEY, value);
		ed.apply();
	}
	
	/**
	 * Reads from the same file and key that savePlayerListString writes, returning "" when nothing
	 * is stored.
	 */
	public String readPlayerListString() {
		SharedPreferences spf = ctx.getSharedPreferences(PLAYER_LIST_KEY+resourceType+PfContext.application.getPreference("userName"), Context.MODE_PRIVATE);
		return spf.getString(PLAYER_LIST_KEY, "");
	}

	/**
	 * Changes the chosen slot's stream only when it is playing and the value differs. It closes
	 * the player, writes the stream into both the local and devicePlayer configs, clears the tile
	 * and reopens through reConnect, which only reopens when RECONNECT_TAG is set.
	 */
	public void directChangeStream(final int stream) {
		if(isChoosePlaying()) {
			PlayerConfig config = mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
			PlayerConfig conf = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
			if((config != null) && (conf.getStream() != stream)) {
				int ID = mScreenList[computeSixteenPosition(mChooseScreen.getID())];
				devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
				config.setStream(stream);
				conf.setStream(stream);
				mChooseScreen.reset();
				LogUtil.debugLog(TAG + "##closeChooseScreen chooseID = %d,computeID = %d", mScreenList[computeSixteenPosition(mChooseScreen.getID())],
						mScreenList[computeSixteenPosition(mScreenPosition)]);
				LogUtil.debugLog("DevicePlayer##createPlayer create player config  localconfig = %d , ID = %d",stream, ID);
                reConnect(ID);
			}
		}
	}
	
	/**
	 * Passes the stream change for the chosen slot directly to devicePlayer without closing or
	 * reopening it.
	 */
	public void changedStream(int stream) {
		devicePlayer.changedStream(mScreenList[computeSixteenPosition(mChooseScreen.getID())], stream);
	}

	public boolean takePhoto() {
		return devicePlayer.takePhoto(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
	}
	
	public boolean isRecording() {
		return devicePlayer.isRecording(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
	}

	/**
	 * Result 0 shows the recording icon and a toast; any other value hides the icon. The code is
	 * returned unchanged.
	 */
	public int recordAction() {
		int r = devicePlayer.actionRecord(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
        LogUtil.debugLog(TAG + "##recordAction result = " + r);
		if(r == 0) {
			mChooseScreen.showRecordingImg(true);
			ToastUtils.showToast(ctx, getResources().getString(R.string.beginRecord), Toast.LENGTH_SHORT);
		}else {
			mChooseScreen.showRecordingImg(false);
		}
		return r;
	}

	public int voiceAction() {
		return devicePlayer.voiceAction(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);
	}

	/**
	 * Stops every player, releases devicePlayer and drops the configs; the saved list is left as
	 * it is.
	 */
	public void clearResource() {
		closeAllScreen();
		if(devicePlayer != null) {
			devicePlayer.clear();
		}
		if(mPlayerConfigs != null) {
			mPlayerConfigs.clear();
		}
	}
}
