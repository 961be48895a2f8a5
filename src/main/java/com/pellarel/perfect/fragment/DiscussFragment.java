/*
 * Shows the user's devices in an expandable list grouped by category, loaded from the server in
 * two chained steps. Loading starts on a worker thread with getGroupFromServer. Its parsed groups
 * come back through handler as GET_GROUP_LIST_OK, which stores them and starts getDeviceLiset. The
 * parsed devices then arrive as RESPONSE_RIGHT and rebuild the adapter from groupList and
 * deviceList. A failure in either step arrives as GET_GROUP_LIST_ERROR and only closes the loading
 * dialog. onResume decides whether to fetch again or reuse the lists already held, and taps open
 * device details, the group manager dialog or the scan screen.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.adapter.DeviceListAdapter;
import com.pellarel.perfect.bean.CateItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.ui.CaptureActivity;
import com.pellarel.perfect.ui.DeviceDetailsActivity;
import com.pellarel.perfect.ui.GroupManagerActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.OnLineComparator;
import com.pellarel.perfect.utils.ShowDialog;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备列表
 *
 */
public class DiscussFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Position of the group the user last expanded, set in onGroupExpand and read by onResume; -1
	 * means none yet.
	 */
	private int index = -1;


	/**
	 * Set in onAttach by a cast, so this fragment may only be attached to a MainActivity; any
	 * other host throws ClassCastException.
	 */
	private MainActivity mContext;
	private View mainView;
	private ExpandableListView  listview;
	private Dialog loadingDialog;


	private static final int GETALL_DEVICE = 1;

	/**
	 * Replaced wholesale on each GET_GROUP_LIST_OK, while deviceList below is cleared and refilled
	 * in place; both are handed to every new DeviceListAdapter.
	 */
	private List<CateItem> groupList = new ArrayList<CateItem>();
	private DeviceListAdapter adapter;
	private Dialog editGroupDialog;

	private final int GET_GROUP_LIST_OK = 202;
	private final int GET_GROUP_LIST_ERROR = 406;

	
	@Override
	public void onAttach(Activity activity) {
		System.out.println("111111onAttach.................");
		// The cast runs before super.onAttach, so a wrong host activity fails here before the base
		// fragment attaches.
		mContext = (MainActivity) activity;
		super.onAttach(activity);
	}

	private List<EqupInfo> deviceList = new ArrayList<EqupInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initView must run first because it creates listview, which onResume and the handler use.
		initView(inflater);
		loadingDialog = getProgressDialog();
		userName = PfContext.application.getPreference("userName");
		// Clears MainActivity's isManFristRefresh flag each time the view is built.
		mContext.isManFristRefresh = false;
		
		System.out.println("11111111111112222222222222222"+mContext.isManFristRefresh);

		return mainView;
	}

	/**
	 * Public entry for a manual reload: shows the loading dialog on the calling thread, then runs
	 * the group request off it. The dialog is closed later by RESPONSE_RIGHT or
	 * GET_GROUP_LIST_ERROR.
	 */
	public void RefreshManData() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				getGroupFromServer();
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();

		userName = PfContext.application.getPreference("userName");

			// reload when another screen flagged the device list as changed
			SharedPreferences sp = getActivity().getSharedPreferences(
					"canupdate", Context.MODE_PRIVATE);

			boolean canupdate;

			// Either flag alone forces a reload, so a screen only has to set one of them.
			if (sp.getBoolean("candevicelist", false) == true
					|| sp.getBoolean("can", false) == true) {
				canupdate = true;

			} else {
				canupdate = false;
			}
			if (canupdate) {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						getGroupFromServer();
					}
				}).start();

				// Both flags are reset with commit once the reload has started, so the next resume
				// reuses the cached lists unless another screen sets a flag again.
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean("candevicelist", false);
				e.putBoolean("can", false);
				e.commit();
			} else {
				// With no flag set, groups already held are shown again without a request. An
				// empty list, for example on the first resume after creation, triggers a fetch
				// instead.
				if (groupList != null && groupList.size() > 0) {
					adapter = new DeviceListAdapter(getActivity(), groupList,
							deviceList);
					listview.setAdapter(adapter);
				} else {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
					 new Thread(new Runnable() {
					 @Override
					 public void run() {
							getGroupFromServer();
					 }
					 }).start();
					
				}
				// Re-expands the last group the user opened while the list still holds it; index
				// stays -1 until a group has been expanded.
				if (index != -1 && index < groupList.size()) {
					if (!listview.isGroupExpanded(index)) {
						listview.expandGroup(index);
					}
				}
			}

	}
	

	/**
	 * Returns whatever TelephonyManager reports as the device id, and also prints it to standard
	 * output.
	 */
	private String getUUID() {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		System.out.println("deviceId:::" + id);
		return id;
	}

	private void initView(LayoutInflater inflater) {
		mainView = inflater.inflate(R.layout.frag_discuss, null);
		listview = (ExpandableListView) mainView.findViewById(R.id.dev_listview);
		// Fires after a group opens; remembering its position lets onResume reopen it, and a group
		// whose adapter reports zero children is closed at once, so empty categories never stay
		// expanded.
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (listview.isGroupExpanded(groupPosition)) {
					index = groupPosition;
					// Uses adapter, so this assumes an adapter was set before the user can expand
					// a group.
					if (adapter.getChildrenCount(groupPosition) == 0) {
						listview.collapseGroup(groupPosition);
					}
				}
			}
		});
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The device is wrapped in a Bundle under "currentDevice", and that Bundle is the
				// extra with the same key, so DeviceDetailsActivity must read the Bundle first and
				// then the serializable inside it.
				Intent i = new Intent(getActivity(),
						DeviceDetailsActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("currentDevice",
						(Serializable) adapter.getChild(groupPosition, childPosition));
				i.putExtra("currentDevice", b);
				startActivity(i);

				// Returning true marks the click as consumed.
				return true;
			}

		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any dialog still showing is closed and dropped so that only one group manager
				// dialog is on screen.
				if (editGroupDialog != null && editGroupDialog.isShowing()) {
					editGroupDialog.dismiss();
					editGroupDialog = null;
				}
				editGroupDialog = getGroupManagerDialog();
				editGroupDialog.show();
				
				return true;
			}});
		
		
		MainActivity ac=(MainActivity)getActivity();
		if(ac!=null){
			// Puts an add button in MainActivity's title bar that opens CaptureActivity; skipped
			// when the fragment is not attached yet.
			ac.setRightImageResAndListener(R.drawable.btn_add_device_list_selector, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Activity ac=getActivity();
					if(ac!=null){
						Intent i=new Intent(ac,CaptureActivity.class);
						startActivity(i);
					}
				}});
		}
	}

	/**
	 * Resolves a host name to its address text. Any exception returns the input unchanged, so
	 * "example.invalid" that fails lookup comes back as "example.invalid", and an IP literal comes
	 * back as itself.
	 */
	public String GetInetAddress(String host) {
		String IPAddress = "";
		InetAddress address = null;
		try {
			address = InetAddress.getByName(host);
			IPAddress = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			IPAddress = host;
		} catch (Exception ex) {
			ex.printStackTrace();
			IPAddress = host;
		}
		return IPAddress;
	}

	private final int EDIT_GROUP_NAME_OK = 303;

	private final int EDIT_GROUP_NAME_ERROR = 304;
	
	private String userName = "";

	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the fragment. The
	 * HTTP callbacks post here, and all dialog, adapter and list changes happen in handleMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Edit failure closes both dialogs and shows the edit_group_error toast.
			case EDIT_GROUP_NAME_ERROR:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (editGroupDialog != null && editGroupDialog.isShowing()) {
					editGroupDialog.dismiss();
				}
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(R.string.edit_group_error),
						Toast.LENGTH_SHORT).show();
				break;
			// After a successful edit the whole group and device chain is fetched again to show
			// the new name.
			case EDIT_GROUP_NAME_OK:
				if (editGroupDialog != null && editGroupDialog.isShowing()) {
					editGroupDialog.dismiss();
				}
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.edit_group_ok), Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						getGroupFromServer();
					}
				}).start();
				break;
			// Shared by both the group and device requests; the lists and adapter are left as they
			// were.
			case GET_GROUP_LIST_ERROR:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					System.out.println("dialog======4");
				}
				break;
			case GET_GROUP_LIST_OK:
				// The obj was built by getGroupFromServer as a List of CateItem. It is cached as
				// "CateList" before the device request starts, so groups are stored even if that
				// request then fails.
				groupList = (List<CateItem>) msg.obj;
				PfContext.application.saveBusinessDate("CateList", groupList);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Always asks for type 1, which getDeviceLiset maps to the all-devices
						// URL.
						getDeviceLiset(1);
					}
				}).start();
				break;
			case PfContext.RESPONSE_RIGHT:
				deviceList.clear();
			
				
				// 保存内存
				Bundle b = msg.getData();
				PfContext.application.saveBusinessDate("equps", (List<EqupInfo>)b.getSerializable("responseDatakey"));
				deviceList.addAll((List<EqupInfo>)b.getSerializable("responseDatakey"));
				// Devices are ordered by OnLineComparator before the adapter is built, so the list
				// shows them in that order.
				Collections.sort(deviceList, new OnLineComparator());
				adapter = new DeviceListAdapter(getActivity(), groupList,
						deviceList);
				listview.setAdapter(adapter);

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					System.out.println("dialog======1#####size==="
							+ deviceList.size() +"*****groupsize===" + groupList.size());
				}

				// Copies each group's name onto every device whose cateId equals that group's id;
				// this runs after setAdapter, and getCateId must be non-null or equals throws.
				for(int i=0;i<groupList.size();i++){
					CateItem it = groupList.get(i);
					for (EqupInfo e : deviceList) {
						if (e.getCateId().equals(it.cateId)) {
							e.setCateName(it.cateName);
						}
					}
				}
				
				break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Picks the URL by type: 2 gives the VR list, 3 the local list, any other value the full list.
	 * Example: 1 falls to the last branch. Entries that are null or that EqupInfo.parse rejects
	 * are skipped, and a non-zero code, a parse exception or a transport error each send
	 * GET_GROUP_LIST_ERROR.
	 */
	private void getDeviceLiset(int deviceType) {
        String url;
        if(deviceType == 2){
            url = PfContext.actionGetVrDeviceUrl;

        }else if(deviceType == 3){
            url = PfContext.actionGetLocalDeviceUrl;

        }else{
            url = PfContext.actionGetAllDevicesUrl;

        }
		Map<String, String> params = new HashMap<String, String>();
		HttpInferaceFactory.getPostResponse(url, params,
		  		    new HttpInferaceFactory.postCallBack() {
		  			@Override
		  			public void responseSuccess(String response) {
		  				try {
		  					JSONObject object = new JSONObject(response);
		  					int code = object.getInt("code");
		  					if (code == 0) {
		  						JSONArray array = object.getJSONArray("data");
		  						List<EqupInfo> lst = new ArrayList<EqupInfo>();
		  						for (int i = 0; i < array.length(); i++) {
		  							JSONObject arr = array.getJSONObject(i);
		  							if (arr == null) {
		  								continue;
		  							}
		  							EqupInfo e = EqupInfo.parse(arr);
		  							if (e == null){
		  								continue;
		  							}
		  							lst.add(e);
								}
		  						Bundle data = new Bundle();
		  						data.putSerializable("responseDatakey", (Serializable) lst);
		  						Message msg = Message.obtain();
		  						msg.what = PfContext.RESPONSE_RIGHT;
		  						msg.setData(data);
		  						handler.sendMessage(msg);
		  					} else {
		  						handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
		  					}
		  				} catch (Exception e) {
		  					e.printStackTrace();
		  					handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
		  				}
		  			}

					@Override
					public void responseError(int errorCode) {
						handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
					}
				});
	}

	/**
	 * Posts an empty parameter map. On code 0 each element of data becomes a CateItem from cate_id
	 * and cate_name; optString gives an empty string for a missing key. The list is sent as the
	 * message obj.
	 */
	private void getGroupFromServer() {
		String url = PfContext.actionGetFenzuUrl;
		Map<String, String> params = new HashMap<String, String>();
		HttpInferaceFactory.getPostResponse(url, params,
				new HttpInferaceFactory.postCallBack() {
					@Override
					public void responseSuccess(String response) {
						try {
							JSONObject jobject = new JSONObject(response);
							int code = jobject.getInt("code");
							if (code == 0) {
								JSONArray array = jobject.getJSONArray("data");
								List<CateItem> groups = new ArrayList<CateItem>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonItem = array.getJSONObject(i);
									CateItem cate = new CateItem();
									cate.cateId = jsonItem.optString("cate_id");
									cate.cateName = jsonItem.optString("cate_name");
									groups.add(cate);
								}
								handler.sendMessage(handler.obtainMessage(GET_GROUP_LIST_OK, groups));
								LogUtil.debugLog("DiscussFragment##getGroupList response parse ok");
							} else {
								handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
							e.printStackTrace();
						}
					}
					@Override
					public void responseError(int errorCode) {
						handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
					}
				});
	}
	
	/**
	 * Touching outside the dialog does not close it, so it stays until the handler dismisses it.
	 */
	private Dialog getProgressDialog() {
		Dialog prodialog = ShowDialog.getDialog(getActivity(), R.style.dialog, R.layout.dialog_layout);
		prodialog.setCanceledOnTouchOutside(false);
		return prodialog;
	}

	/**
	 * Builds a full-screen dialog whose outside area, cancel text and outside touches all dismiss
	 * it; the manage text opens GroupManagerActivity with groupList as a serializable extra before
	 * closing.
	 */
	private Dialog getGroupManagerDialog() {

		View v = View.inflate(getActivity(), R.layout.group_manager_dialog_layout, null);
		TextView groupManagerView = (TextView) v.findViewById(R.id.group_manager);
		TextView groupCancel = (TextView) v.findViewById(R.id.group_cancel);
		View outside = v.findViewById(R.id.outside);
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_notitle);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        
        groupManagerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=	new Intent(getActivity(), GroupManagerActivity.class);
				i.putExtra("groupList", (Serializable)groupList);
				getActivity().startActivity(i);
				
				dialog.dismiss();
			}
		});
        
        groupCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        outside.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
        
        
		return dialog;
	}

}
