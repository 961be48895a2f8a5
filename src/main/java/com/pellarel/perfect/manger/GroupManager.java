/*
 * Fetches a group list and a device list from the server and merges them into one flat list of
 * DeviceNode entries. The lists are groups, devices and per-channel nodes, and the merged list is
 * broadcast under the action com.pellarel.perfect.getdevicegroup. Each fetch method starts a
 * worker thread that issues both HTTP requests. Each successful response is parsed and posted to
 * the handler, which stores it in Catelist or Devicelist. When both lists are present, getResult
 * builds the nodes on an AsyncTask and clears both lists. init must supply a Context first, and
 * fromType, set per fetch, decides whether channel nodes are added.
 */
package com.pellarel.perfect.manger;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.CateItem;
import com.pellarel.perfect.bean.DeviceNode;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.Action;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupManager {

	private String TAG = "GroupManager";
	private static GroupManager manager = null;
	private Context ctx;
	private static final int GET_GROUP_DEVICE_TYPE = 0;
	private static final int GET_SING_GROUP_TYPE = 1;
	private static final int GET_SING_DEVICE_TYPE = 2;

	private int requestType = -1;
	/**
	 * Values for fromType. Only COMMON_TAG and PLAYBACK_TAG make getResult add channel nodes.
	 */
	public static final int DEFAULT_TAG = -1;
	public static final int COMMON_TAG = 0;
	public static final int PLAYBACK_TAG = 1;
	
	/**
	 * Written by each fetch method before its thread starts and read only when the tree is built,
	 * so a later call overwrites it for any result still pending.
	 */
	private int fromType = -1;
	private GroupManager() {
	}

	public static GroupManager getInstance() {
		synchronized (GroupManager.class) {
			if (manager == null) {
				manager = new GroupManager();
			}
		}
		return manager;
	}

	/**
	 * Needed before any fetch, because error broadcasts, the result broadcast and channel labels
	 * all use ctx.
	 */
	public void init(Context ctx) {
		this.ctx = ctx;
	}

	// Maps a device model number to its channel count.
	private int createTotalChannel(String deviceModle) {
		int chann = 0;
		// parseInt throws NumberFormatException for a non-numeric model. The bounds are exclusive,
		// so 2001 to 2100 gives 4 and 2101 gives 8. 4301 to 4400 gives 25, not 32, and a model
		// outside every range, such as 3000, falls back to 4.
		int modle = Integer.parseInt(deviceModle);
		if ((modle > 2000 && modle < 2101) || (modle > 4000 && modle < 4101)) {
			chann = 4;
		} else if ((modle > 2100 && modle < 2201)
				|| (modle > 4100 && modle < 4201)) {
			chann = 8;
		} else if ((modle > 2200 && modle < 2301)
				|| (modle > 4200 && modle < 4301)) {
			chann = 16;
		} else if (modle > 2300 && modle < 2401) {
			chann = 24;
		} else if ((modle > 2400 && modle < 2501)
				|| (modle > 4400 && modle < 4501)) {
			chann = 32;
		} else if ((modle > 4500 && modle < 4601)
				|| (modle > 4300 && modle < 4401)) {
			chann = 25;
		} else if (modle > 4600 && modle < 4701) {
			chann = 9;
		} else if (modle > 4700 && modle < 4801) {
			chann = 36;
		} else if (modle > 4800 && modle < 4901) {
			chann = 64;
		} else {
			chann = 4;
		}
		return chann;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that first
	 * calls getInstance. Only what == GET_GROUP_DEVICE_TYPE is handled, and arg1 tells whether the
	 * bundle holds groups or devices.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_GROUP_DEVICE_TYPE:
				Bundle b = msg.getData();
				if (msg.arg1 == GET_SING_GROUP_TYPE) {
					// Assigning a new list, even an empty one, marks this half as arrived for
					// getResult.
					Catelist = new ArrayList<CateItem>();
					if (b != null) {
						List<CateItem> l = (List<CateItem>) b
								.getSerializable("responseDatakey");
						if (l != null) {
							Catelist.addAll(l);
						}
					}
				} else if (msg.arg1 == GET_SING_DEVICE_TYPE) {
					Devicelist = new ArrayList<EqupInfo>();
					if (b != null) {
						List<EqupInfo> l = (List<EqupInfo>) b
								.getSerializable("responseDatakey");
						if (l != null) {
							Devicelist.addAll(l);
						}
					}
				}
				// Called after either half arrives; it does nothing until both lists are non-null.
				getResult();
				break;
			}
		}
	};

	/**
	 * Each list stays null until its response arrives and is reset to null once a tree has been
	 * broadcast.
	 */
	private List<CateItem> Catelist;
	private List<EqupInfo> Devicelist;

	private void getResult() {
		if (Catelist != null && Devicelist != null) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					List<DeviceNode> result = new ArrayList<DeviceNode>();
					if (Catelist != null && Catelist.size() != 0) {
						int cateLength = Catelist.size();
						int deviceLength = 0;
						if (Devicelist != null) {
							deviceLength = Devicelist.size();
						}

						// device node start id value
						int id = cateLength;
						// channel node start id value
						int id_m = cateLength + deviceLength;

						// Per-group counters, reset after each group node is added.
						int online = 0;
						int num = 0;

						for (int i = 0; i < cateLength; i++) {
							CateItem item = Catelist.get(i);
							DeviceNode nodeGroup = new DeviceNode();
							// Groups take ids 1 to cateLength, devices count up from cateLength +
							// 1, and channels count up from cateLength + deviceLength + 1. For
							// example, with 2 groups and 3 devices, groups are 1 and 2, devices 3
							// to 5, and channels start at 6.
							nodeGroup.setId(i + 1);
							nodeGroup.setpId(0);
							nodeGroup.setLabel(item.getCateName());
							nodeGroup.setType(0);
							for (int j = 0; j < deviceLength; j++) {
								EqupInfo dev = Devicelist.get(j);
								// A device whose cateId matches no group gets no node and is not
								// counted.
								if (item.getCateId().equals(dev.getCateId())) {
									num++;
									id++;
									if (dev.getIfOnLine().equals("1")) {
										online++; 
									}

									DeviceNode nodeDevice = new DeviceNode();
									nodeDevice.setId(id);
									nodeDevice.setpId(i + 1);
									nodeDevice.setLabel(dev.getDeviceName());
									nodeDevice.setDeviceInfo(dev);
									nodeDevice.setIfOnLine(dev.getIfOnLine());
									nodeDevice.setType(1);

									result.add(nodeDevice);

									String deviceType = dev.getEquoModleStr();
									
									// IPC devices get no channel nodes. Other devices get one
									// child per channel, labelled from 1 while setMode stores the
									// zero-based index.
									if (!deviceType.equals("IPC")) {
										int mode = createTotalChannel(dev
												.getEquoModle());
										// Both tags build identical channel nodes. With
										// DEFAULT_TAG or any other fromType, no channels are
										// added.
										if (fromType == PLAYBACK_TAG) {
											
											for (int k = 1; k <= mode; k++) {
												id_m++;
												DeviceNode nodeMode = new DeviceNode();
												nodeMode.setId(id_m);
												nodeMode.setpId(id);
												nodeMode.setLabel(ctx.getString(R.string.device_mode_name) + k);
												nodeMode.setDeviceInfo(dev);
												nodeMode.setIfOnLine(dev.getIfOnLine());
												nodeMode.setMode(k - 1);
												nodeMode.setType(2);
												result.add(nodeMode);
											}
										} else if(fromType == COMMON_TAG){
											for (int k = 1; k <= mode; k++) {
												id_m++;
												DeviceNode nodeMode = new DeviceNode();
												nodeMode.setId(id_m);
												nodeMode.setpId(id);
												nodeMode.setLabel(ctx.getString(R.string.device_mode_name) + k);
												nodeMode.setDeviceInfo(dev);
												nodeMode.setIfOnLine(dev.getIfOnLine());
												nodeMode.setMode(k - 1);
												nodeMode.setType(2);
												result.add(nodeMode);
											}
										}

									}
								}
							}
							nodeGroup.setOnlineDeviceNum(online);
							nodeGroup.setDeviceNum(num);
							// The group node is appended after its own devices and channels, so
							// list order is not tree order; nodes relate only through id and pId.
							result.add(nodeGroup);
							online = 0;
							num = 0;
						}
						Bundle b = new Bundle();
						b.putSerializable("responseDatakey",
								(Serializable) result);
						Action.actionBroadcast(ctx, 0,
								"com.pellarel.perfect.getdevicegroup", b);
						// Clearing both lists makes the next request wait for two fresh responses
						// before building again.
						Catelist = null;
						Devicelist = null;
						
					}else{
						// With no groups, the broadcast carries no bundle, so devices alone are
						// never reported.
						Action.actionBroadcast(ctx, 0,
								"com.pellarel.perfect.getdevicegroup");
						Catelist = null;
						Devicelist = null;
					}

					return null;
				};
			}.execute();

		}
	}

	

	/**
	 * Both requests run one after another on a new thread, but their responses may reach the
	 * handler in either order. type is passed on as the device URL selector.
	 */
	public void getGroupDevice(int fromPlayBack,final int type) {

		fromType = fromPlayBack;
		 System.out.println("3333333333333333type =="+type);
		 new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(type == 4){
					getGroupFromServer("com.pellarel.perfect.getdevicegroup",GET_GROUP_DEVICE_TYPE);
				}else{
					getGroupFromServer("com.pellarel.perfect.getdevicegroup",GET_GROUP_DEVICE_TYPE);
				}
				getDeviceLiset("com.pellarel.perfect.getdevicegroup",GET_GROUP_DEVICE_TYPE,type);
			}
		}).start();
	}
	
	
	/**
	 * Same flow as getGroupDevice; type again picks the device URL in getDeviceLiset.
	 */
	public void getVrGroupDevice(int fromPlayBack,final int type) {

		fromType = fromPlayBack;
		 new Thread(new Runnable() {
			
			@Override
			public void run() {
				getGroupFromServer("com.pellarel.perfect.getdevicegroup",GET_GROUP_DEVICE_TYPE);
				getDeviceLiset("com.pellarel.perfect.getdevicegroup",GET_GROUP_DEVICE_TYPE,type);
			}
		}).start();
	}
	
	/**
	 * Always asks for the all-devices list, selector 0.
	 */
	public void getGroupDeviceFreeIp(int fromPlayBack) {
		fromType = fromPlayBack;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getGroupFromServer("com.pellarel.perfect.getdevicegroup",GET_GROUP_DEVICE_TYPE);
				getDeviceLiset("com.pellarel.perfect.getdevicegroup",GET_GROUP_DEVICE_TYPE,0);
			}
		}).start();
	}

	

	private void getGroupFromServer(final String action,final int type) {

		String url = PfContext.actionGetFenzuUrl;
		
		Map<String, String> params = new HashMap<String, String>();

		// Posts an empty parameter map, and the callback parses the reply.
		HttpInferaceFactory.getPostResponse(url, params, new HttpInferaceFactory.postCallBack() {

			@Override
			public void responseSuccess(String response) {
				try {
					JSONObject jobject = new JSONObject(response);
					int code = jobject.getInt("code");
					// A nonzero code or any parse exception broadcasts actionResponseError under
					// the given action instead of posting. In that case the handler gets no group
					// list, so no tree is built from this reply.
					if (code == 0) {
						JSONArray array = jobject.getJSONArray("data");
						List<CateItem> list = new ArrayList<CateItem>();
						for (int i = 0; i < array.length(); i++) {
							// Entries that CateItem.parse turns into null are skipped.
							CateItem cate = CateItem.parse(array
									.getJSONObject(i));
							if (cate != null) {
								list.add(cate);
							}
						}

						Bundle b = new Bundle();
						b.putSerializable("responseDatakey",
								(Serializable) list);
						Message msg = Message.obtain();
						// what routes the message to the handler's single case, and arg1 marks
						// this as the group list.
						msg.what = type;
						msg.arg1 = GET_SING_GROUP_TYPE;
						msg.setData(b);
						handler.sendMessage(msg);
						LogUtil.debugLog(TAG + "##getGroupList response parse ok");
					} else {
						Action.actionBroadcast(ctx,
								Action.actionResponseError, action);
					}
				} catch (Exception e) {
					Action.actionBroadcast(ctx,
							Action.actionResponseError, action);
					e.printStackTrace();
				}
			}

			@Override
			public void responseError(int errorCode) {
				Action.actionBroadcast(ctx, Action.actionResponseError,
						action);
			}
		});

	}

	private void getDeviceLiset(final String action,final int type,int deviceType) {

		String url = PfContext.actionGetAllDevicesUrl;
		// deviceType 2 selects the VR URL and 3 the local URL. 0 and any other value keep the
		// all-devices URL.
		if (deviceType==2)
		{
			url = PfContext.actionGetVrDeviceUrl;
		}else if (deviceType==3)
		{
			url = PfContext.actionGetLocalDeviceUrl;
		}else if (deviceType==0)
		{
			url = PfContext.actionGetAllDevicesUrl;
		}
		Map<String, String> params = new HashMap<String, String>();

		HttpInferaceFactory.getPostResponse(url, params, new HttpInferaceFactory.postCallBack() {

			@Override
			public void responseSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					int code = object.getInt("code");

					if (code == 0) {
						JSONArray array = object.getJSONArray("data");
						List<EqupInfo> list = new ArrayList<EqupInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject arr = array.getJSONObject(i);

							if (arr != null) {

								// Entries that EqupInfo.parse turns into null are dropped.
								EqupInfo e = EqupInfo.parse(arr);
								if (e != null) {

									LogUtil.debugLog(TAG
											+ "##getDeviceList parse Equpinfo = "
											+ e.toString() + "##size = "
											+ array.length() + "## i = " + i);
									list.add(e);
								}
							}
						}
						Bundle data = new Bundle();
						data.putSerializable("responseDatakey", (Serializable) list);
						Message msg = Message.obtain();
						msg.what = type;
						// arg1 marks this message as the device list, so the handler fills
						// Devicelist.
						msg.arg1 = GET_SING_DEVICE_TYPE;
						msg.setData(data);
						handler.sendMessage(msg);
						LogUtil.debugLog(TAG + "##getDeviceList response parse ok");
					} else {
						Action.actionBroadcast(ctx,
								Action.actionResponseError, action);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// As with the group request, a failure broadcasts an error and leaves
					// Devicelist unset.
					Action.actionBroadcast(ctx,
							Action.actionResponseError, action);
				}
			}

			@Override
			public void responseError(int errorCode) {
				Action.actionBroadcast(ctx, Action.actionResponseError,
						action);

			}
		});
	}

}
