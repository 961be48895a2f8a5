/*
 * Lets the user add RTSP devices in one of two ways: typing the address details by hand, or
 * running a native network search and ticking the results. Both paths store RtspDeviceInfo records
 * through DAO and then finish. currentState decides which path the save button takes. In state 1
 * it reads the manual fields through createRtspDevice; in state 2 it saves every entry in
 * addSelects. A search runs SearchThread on a background thread, which refills deviceLists and
 * posts SEARCHING to MyHandler on the main looper. MyHandler rebuilds SearchAdapter, whose
 * checkbox listeners add entries to addSelects or remove them.
 */
package com.pellarel.perfect.rtsp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.RtspDeviceInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.utils.ToastUtils;
import com.pellarel.perfect.view.DynamicListView;
import com.xc.p2pVideo.DeviceList;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RtspAddDeviceActivity extends BaseActivity implements View.OnClickListener,DynamicListView.DynamicListViewListener{
	private EditText rtspDeviceName,rtspIp,rtspPort,rtspUser,rtspUserPwd,channelInput;
	private Button infoSubmit,searchBtn;
	private LinearLayout userPwdRow,channelSelectRow,inputLin,searchLin,defaultRow;
	private ImageView rtspAddBack,imgDefault;
	private TextView ipcRb,dvrRb,nvrRb,inputText,searchText,tip;
	private View ipcbottom, dvrBottom,nvrBottom;
	private DAO dao;
	/**
	 * Overwritten by createRtspDevice from the channel field on each manual save, so the initial 4
	 * is never stored.
	 */
	private int selectedChannel=4;
	private String deviceType="IPC";
	private RelativeLayout inputRel,searchRel;
	/**
	 * 1 means the manual input panel is shown and 2 means the search panel is shown. Only
	 * setContent sets it, and the save button reads it to pick what to store.
	 */
	private int currentState=1;
	private WebView web;
	private DynamicListView equps;
	private MyHandler handler;
	private SearchAdapter adapter;
	/**
	 * Set when the search button starts a search and cleared when MyHandler gets SEARCHING. While
	 * it is true, taps on the input tab are ignored. A pull-to-refresh search does not set it.
	 */
	private boolean isSearching=false;
	/**
	 * Filled by SearchThread on a background thread and read by SearchAdapter on the main thread;
	 * the SEARCHING message is what tells the UI the list is ready.
	 */
	private List<DeviceList> deviceLists=new ArrayList<DeviceList>();
	/**
	 * Devices ticked in the current search results. MyHandler clears it on each SEARCHING, because
	 * the new adapter starts with every box unticked.
	 */
	private List<RtspDeviceInfo> addSelects=new ArrayList<RtspDeviceInfo>();
	/**
	 * Message code shared by SearchThread, which sends it, and MyHandler, which handles it.
	 */
	private static final int SEARCHING=0x34e;
	/**
	 * 1, 2 or 3 for IPC, DVR or NVR. It lets setDeviceSel ignore a repeat tap on DVR or NVR so the
	 * port field is not cleared. The IPC branch has no such check and always resets the port.
	 */
	private int currentSel=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtsp_add_device_activity);
		// Must run before webViewSet and initToListener, which use the views it looks up.
		initWedget();
		webViewSet(web);
		web.setVisibility(View.GONE);
		// Loads inline HTML that centres an animated image from the app assets; the view stays
		// hidden until a search starts.
		web.loadDataWithBaseURL(null, "<HTML><body" +
				" bgcolor='#29242b'><div align=center><IMG src='file:///android_asset/wifi_mage.gif' /></div></body></html>", "text/html",
				"UTF-8", null);
		initToListener();
		channelInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String input=s.toString().trim();
				if (!input.equals("")) {
					// The field takes digits only; a number too long for an int counts as too many,
					// and like a value such as 65 it clears the field and shows a toast, which caps
					// the channel count at 64.
					int i;
					try {
						i=Integer.parseInt(input);
					} catch (NumberFormatException e) {
						i=Integer.MAX_VALUE;
					}
					if (i>64) {
						// Clearing the text fires afterTextChanged again with an empty string,
						// which the empty check skips. For example, "70" is cleared while "64" is
						// kept.
						channelInput.setText("");
						ToastUtils.showToast(RtspAddDeviceActivity.this, getString(R.string.inputchannel), Toast.LENGTH_SHORT);
					}
				}
			}
		});
		//设置默认为IPC：
		setDeviceSel(1);
	}
	
	
	/**
	 * Every button click goes to onClick, and the list's pull gesture goes to onRefreshOrMore.
	 */
	private void initToListener() {
		rtspAddBack.setOnClickListener(this);
		infoSubmit.setOnClickListener(this);
		ipcRb.setOnClickListener(this);
		dvrRb.setOnClickListener(this);
		nvrRb.setOnClickListener(this);
		inputRel.setOnClickListener(this);
		searchRel.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		equps.setOnRefreshListener(this);
	}
	
	private void webViewSet(WebView web){
		web.getSettings().setLoadWithOverviewMode(true);   
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
	}
	
	private void initWedget() {
		rtspDeviceName=(EditText) findViewById(R.id.rtspName);
		rtspIp=(EditText) findViewById(R.id.rtspIp);
		rtspPort=(EditText) findViewById(R.id.rtspPort);
		rtspUser=(EditText) findViewById(R.id.rtspUser);
		rtspUserPwd=(EditText) findViewById(R.id.rtspUserPwd);
		infoSubmit=(Button) findViewById(R.id.rtspSave);
		userPwdRow=(LinearLayout) findViewById(R.id.userPwdRow);
		channelSelectRow=(LinearLayout) findViewById(R.id.chinnel_row);
		rtspAddBack=(ImageView) findViewById(R.id.rtsp_add_back);
		ipcRb=(TextView) findViewById(R.id.ipcRb);
		dvrRb=(TextView) findViewById(R.id.dvrRb);
		nvrRb=(TextView) findViewById(R.id.nvrRb);
		dao=new DAO(this);
		inputRel=(RelativeLayout) findViewById(R.id.inputTitle);
		searchRel=(RelativeLayout) findViewById(R.id.searchTitle);
		inputLin=(LinearLayout) findViewById(R.id.inputRow);
		searchLin=(LinearLayout) findViewById(R.id.searchRow);
		inputText=(TextView) findViewById(R.id.inputText);
		searchText=(TextView) findViewById(R.id.searchText);
		web=(WebView) findViewById(R.id.webView);
		searchBtn=(Button) findViewById(R.id.searchBtn);
		imgDefault=(ImageView) findViewById(R.id.imageDefault);
		tip=(TextView) findViewById(R.id.tip);
		// onCreate runs on the main thread, so this handler processes SEARCHING there;
		// SearchThread reaches the views only through it.
		handler=new MyHandler(Looper.myLooper());
		equps=(DynamicListView) findViewById(R.id.searchEqups);
		defaultRow=(LinearLayout) findViewById(R.id.defaultRow);
		channelInput=(EditText) findViewById(R.id.channInput);
		ipcbottom=findViewById(R.id.ipcBottom);
		dvrBottom=findViewById(R.id.dvrBottom);
		nvrBottom=findViewById(R.id.nvrBottom);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rtsp_add_back:
			finish();
			break;
		case R.id.rtspSave:
			// In search mode every ticked device is saved, even if none are ticked, and the screen
			// closes either way.
			if (currentState==2) {
				for (int i = 0; i < addSelects.size(); i++) {
					dao.addDevice(addSelects.get(i));
				}
				finish();
			}else {
				// An empty or zero channel field is rejected here, so the fallback to 1 in
				// createRtspDevice never runs from this path.
				if (channelInput.getText().toString().trim().equals("")||Integer.parseInt(channelInput.getText().toString().trim())<1) {
					ToastUtils.showToast(this,getResources().getString(R.string.rtspChann), Toast.LENGTH_SHORT);
				}else {
					RtspDeviceInfo info=createRtspDevice();
					// Port 0 is what createRtspDevice stores for an empty or too long port field,
					// so this catches a missing port together with a missing IP or name.
					if (info.getDeviceIp().equals("")||info.getDeviceName().equals("")||info.getDevicePort()==0) {
						ToastUtils.showToast(this, getResources().getString(R.string.rtspInputError), Toast.LENGTH_SHORT);
					}else {
						dao.addDevice(info);
						finish();
					}
				}
			}
			break;
		case R.id.searchTitle:
			// Switching to search is always allowed; switching back is blocked while a search
			// runs.
			setContent(2);
			break;
		case R.id.inputTitle:
			if (!isSearching) {
				setContent(1);
			}
			break;
		case R.id.ipcRb:
			setDeviceSel(1);
			break;
		case R.id.dvrRb:
			setDeviceSel(2);
			break;
		case R.id.nvrRb:
			setDeviceSel(3);
			break;
		case R.id.searchBtn:
			// Swaps the placeholder image, tip and button for the animation, so the button cannot
			// start a second search until MyHandler restores it on an empty result.
			web.setVisibility(View.VISIBLE);
			tip.setVisibility(View.GONE);
			imgDefault.setVisibility(View.GONE);
			searchBtn.setVisibility(View.GONE);
			isSearching=true;
			inputLin.setEnabled(false);
			new Thread(new SearchThread()).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Acts only when the requested state differs from the current one; the two colours mark which
	 * tab is selected.
	 */
	private void setContent(int state) {
		if (state==1&&currentState!=1) {
			inputRel.setBackgroundColor(Color.parseColor("#38a271"));
			searchRel.setBackgroundColor(Color.parseColor("#323232"));
			inputLin.setVisibility(View.VISIBLE);
			searchLin.setVisibility(View.GONE);
			currentState=1;
		}else if (state==2&&currentState!=2) {
			inputRel.setBackgroundColor(Color.parseColor("#323232"));
			searchRel.setBackgroundColor(Color.parseColor("#38a271"));
			inputLin.setVisibility(View.GONE);
			searchLin.setVisibility(View.VISIBLE);
			currentState=2;
		}
	}
	
	/**
	 * Builds a device from the manual fields with a new random UUID each call. A port too long for
	 * an int is stored as 0, as an empty one is.
	 */
	private RtspDeviceInfo createRtspDevice(){
		UUID uuid=UUID.randomUUID();
		RtspDeviceInfo info=new RtspDeviceInfo();
		info.setUuid(uuid.toString());
		// onClick has already parsed this field and rejected empty and sub-1 values, so on the
		// save path parseInt gets the same valid number.
		String channs=channelInput.getText().toString().trim();
		if (channs.equals("")) {
			selectedChannel=1;
		}else {
			selectedChannel=Integer.parseInt(channs);
		}
		info.setDeviceChannels(selectedChannel);
		info.setDeviceIp(rtspIp.getText().toString().trim());
		info.setDeviceName(rtspDeviceName.getText().toString().trim());
		if (rtspPort.getText().toString().trim().equals("")) {
			info.setDevicePort(0);
		}else {
			try {
				info.setDevicePort(Integer.parseInt(rtspPort.getText().toString().trim()));
			} catch (NumberFormatException e) {
				info.setDevicePort(0);
			}
		}
		info.setDeviceType(deviceType);
		info.setUserName(rtspUser.getText().toString().trim());
		info.setUserPwd(rtspUserPwd.getText().toString().trim());
		return info;
	}
	
	/**
	 * Each branch sets deviceType, which createRtspDevice stores, clears the port, sets its hint
	 * and underlines the chosen tab. DVR shows the server-port hint and the others show the
	 * RTSP-port hint.
	 */
	private void setDeviceSel(int type) {
		if (type==1) {
			deviceType="IPC";
			rtspPort.setText("");
			rtspPort.setHint(getString(R.string.rtspPort));
			currentSel=1;
			ipcbottom.setBackgroundResource(R.drawable.bg_top);
			dvrBottom.setBackgroundColor(Color.parseColor("#F7F7F7"));
			nvrBottom.setBackgroundColor(Color.parseColor("#F7F7F7"));
		}else if (type==2) {
			if (currentSel!=2) {
				deviceType="DVR";
				rtspPort.setText("");
				rtspPort.setHint(getString(R.string.serverPort));
				currentSel=2;
				dvrBottom.setBackgroundResource(R.drawable.bg_top);
				ipcbottom.setBackgroundColor(Color.parseColor("#F7F7F7"));
				nvrBottom.setBackgroundColor(Color.parseColor("#F7F7F7"));
			}
		}else if(type==3){
			if (currentSel!=3) {
				deviceType="NVR";
				rtspPort.setText("");
				currentSel=3;
				rtspPort.setHint(getString(R.string.rtspPort));
				nvrBottom.setBackgroundResource(R.drawable.bg_top);
				ipcbottom.setBackgroundColor(Color.parseColor("#F7F7F7"));
				dvrBottom.setBackgroundColor(Color.parseColor("#F7F7F7"));
			}
		}
	}

	/**
	 * Bound to the main looper, so search results are applied to the views on the UI thread.
	 */
	class MyHandler extends Handler{
		private MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCHING:
				// Ends the search state and the list's refresh indicator before the views are
				// rebuilt.
				isSearching=false;
				equps.doneRefresh();
				System.out.println("\ufffd\u8c78\ufffd\ufffd:"+deviceLists.size());
				addSelects.clear();
				if (deviceLists.size()>0) {
					defaultRow.setVisibility(View.GONE);
					equps.setVisibility(View.VISIBLE);
					// A fresh adapter has an empty checks array, which matches the addSelects list
					// that was just cleared.
					adapter=new SearchAdapter();
					equps.setAdapter(adapter);
				}else {
					ToastUtils.showToast(RtspAddDeviceActivity.this, getResources().getString(R.string.searchNoDevice), Toast.LENGTH_SHORT);
					inputLin.setEnabled(true);
					defaultRow.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
					imgDefault.setVisibility(View.VISIBLE);
					tip.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
	
	class SearchAdapter extends BaseAdapter{
		/**
		 * Tick state keyed by list position; it survives row recycling because getView reads it
		 * for each position.
		 */
		private SparseBooleanArray checks=new SparseBooleanArray();
		@Override
		public int getCount() {
			return deviceLists.size();
		}
		@Override
		public Object getItem(int position) {
			return deviceLists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(RtspAddDeviceActivity.this).inflate(R.layout.search_adapter_layout, parent, false);
				holder.deviceName=(TextView) convertView.findViewById(R.id.searchDeviceName);
				holder.deviceAddress=(TextView) convertView.findViewById(R.id.searchAddress);
				holder.add=(CheckBox) convertView.findViewById(R.id.adddevice);
				holder.image=(ImageView) convertView.findViewById(R.id.searchImage);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			// A channel count of 0 marks a device as an IPC, both for the icon here and for the
			// type chosen below.
			if(deviceLists.get(position).getChannelNum()==0){
				holder.image.setImageResource(R.drawable.ipc_drivers);
			}else{
				holder.image.setImageResource(R.drawable.dvr_drivers);	
			}
			holder.deviceName.setText(deviceLists.get(position).getDevName());
			holder.deviceAddress.setText(deviceLists.get(position).getDevIPAddr()+":"+deviceLists.get(position).getRtspPort());
			// A recycled row shows its current device's check and gets a new listener bound to its
			// current position, so the checks act on the right device.
			holder.add.setOnCheckedChangeListener(null);
			holder.add.setChecked(checks.get(position));
			holder.add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					checks.put(position, isChecked);
					if(isChecked){
						RtspDeviceInfo inf=new RtspDeviceInfo();
						inf.setDeviceIp(deviceLists.get(position).getDevIPAddr());
						// Channel count 0 maps to IPC. Otherwise the device's reported type picks
						// NVR or DVR, and any other reported type is stored as NVR.
						if (deviceLists.get(position).getChannelNum()==0) {
							inf.setDeviceType("IPC");
						}else {
							if (deviceLists.get(position).getDeviceType().equals("NVR")) {
								inf.setDeviceType("NVR");
							}else if(deviceLists.get(position).getDeviceType().equals("DVR")){
								inf.setDeviceType("DVR");
							}else{
								inf.setDeviceType("NVR");
							}
						}
						// IPC and NVR store the RTSP port, while DVR stores the private port,
						// matching the server-port hint setDeviceSel shows for DVR.
						if (inf.getDeviceType().equals("IPC")||inf.getDeviceType().equals("NVR")) {
							inf.setDevicePort(deviceLists.get(position).getRtspPort());
						}else {
							inf.setDevicePort(deviceLists.get(position).getPrivatePort());
						}
						inf.setDeviceName(deviceLists.get(position).getDevName());
						// Keeps the count at least 1, so an IPC reporting 0 channels is saved with
						// 1.
						inf.setDeviceChannels(Math.max(1, deviceLists.get(position).getChannelNum()));
						inf.setUserName(deviceLists.get(position).getUserName());
						inf.setUserPwd(deviceLists.get(position).getPassword());
						UUID uuid=UUID.randomUUID();
						inf.setUuid(uuid.toString());
						addSelects.add(inf);
					}else{
						// Unticking removes saved entries by matching IP address, since entries
						// carry no link to the list position.
						for (int i = 0; i < addSelects.size(); i++) {
							if (addSelects.get(i).getDeviceIp().equals(deviceLists.get(position).getDevIPAddr())) {
								addSelects.remove(i);
							}
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder{
			TextView deviceName;
			TextView deviceAddress;
			CheckBox add;
			ImageView image;
		}
	}
	@Override
	public boolean onRefreshOrMore(DynamicListView listView, boolean headerOrFooter) {
		if (headerOrFooter) {
			new Thread(new SearchThread()).start();
		}
		return false;
	}
	
	class SearchThread implements Runnable{
		@Override
		public void run() {
			// Clears and refills the shared list on this background thread, then waits 2 seconds
			// before telling the handler.
			deviceLists.clear();
			deviceLists.addAll(NativeMediaPlayer.JniSearchDevice());
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message m=new Message();
			m.what=SEARCHING;
			handler.sendMessage(m);
		}
	}
}
