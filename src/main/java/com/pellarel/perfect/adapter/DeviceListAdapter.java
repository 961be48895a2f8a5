/*
 * Feeds an expandable list of device categories and their devices. Groups come from groupList, and
 * a group's children are the entries of infoList whose cateId matches that group's cateId, found
 * by scanning the whole list on each call. Group rows show the category name and an online/total
 * count; child rows show the name, online-state icons and a type label derived from the numeric
 * model. Both lists are held by reference, not copied. A Handler reacts to two message codes by
 * reading server and web addresses from the application's business data and calling AppInit with
 * the device id from getUUID.
 */
package com.pellarel.perfect.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.CateItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.PfContext;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseExpandableListAdapter {
	
	private List<CateItem> groupList; //父项
	private List<EqupInfo> infoList; //子项
	private Context context;
	/**
	 * Passed to AppInit as the phone number argument and never reassigned in this class, so it
	 * stays "".
	 */
	private String userName = "";
	/**
	 * Limits the APPINITAGAIN re-init to at most once per adapter instance; APPINITFAILURE has no
	 * such guard.
	 */
	private boolean ifInitAgain = false;
	public DeviceListAdapter(Context context,List<CateItem> groupList,List<EqupInfo> infos){
		this.context = context;
		this.groupList = groupList;
		this.infoList = infos;
	}
	/**
	 * True when either list is empty, so categories with no devices count as empty; both lists
	 * must be non-null here, unlike getGroupCount, which tolerates null.
	 */
	public boolean isEmpty(){
		return groupList.size() == 0 || infoList.size() == 0;
	}
	private static final int APPINITAGAIN = 0x898;
	private static final int APPINITFAILURE = 0x899;
	
	/**
	 * The no-argument Handler constructor binds to the constructing thread's Looper, so the
	 * adapter must be created on a Looper thread such as the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			
			case APPINITAGAIN:
				if(!ifInitAgain) {
					NativeMediaPlayer.JniAppExit();
					String webIp = (String) PfContext.application.getBusinessDate("web_ip");
					String servIp = (String) PfContext.application.getBusinessDate("server_ip");
					AppInit(servIp, webIp, userName, getUUID());					
					ifInitAgain = true;
				}
				break;
			case APPINITFAILURE:
				String webIp = (String) PfContext.application.getBusinessDate("web_ip");
				String servIp = (String) PfContext.application.getBusinessDate("server_ip");
				AppInit(servIp, webIp, userName, getUUID());
				break;
			}		
		}
	};

	
	
	private	void AppInit(final String serverIP,final String webServer, final String phoneNumber,final String uuid){	
		Thread t = new Thread(new Runnable(){			
			public void run() {
			
			}			
		});
		
		t.start();
		
	}
    public String GetInetAddress(String host) 
    { 
       String IPAddress = host; 
       InetAddress address = null; 
       try { 
          address = InetAddress.getByName(host); 
          IPAddress = address.getHostAddress(); 
       } catch (Exception e) {
    	   e.printStackTrace(); 
       } 
       return IPAddress; 
    } 
	
	class ViewHolder{
		ImageView image;
		TextView deviceName;
		RelativeLayout equpItem;
		ImageView localVideo;
		TextView dType;
		ImageView onOrOff;
	}
	private class GroupViewHolder{
		TextView groupName;
		TextView groupOnNum;
	}
	
	@Override
	public int getGroupCount() {
		return groupList == null? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts by full scan: with infoList cateIds A, B, A and group A it returns 2; a null
		// infoList gives 0.
		int x = 0;
		if(infoList!=null){
			for(EqupInfo e:infoList){
				if(groupList.get(groupPosition).cateId.equals(e.getCateId()))
					x++;
			}			
		}
		return x;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// With a null groupList this returns a boxed Integer 0 rather than a CateItem.
		return groupList == null? 0:groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(infoList!=null){
			// x starts at -1 so the first match becomes index 0. With cateIds A, B, A, group A and
			// childPosition 1, the third entry is returned; fewer matches give null.
			int x = -1;
			for(EqupInfo e:infoList){
				if(groupList.get(groupPosition).cateId.equals(e.getCateId())){
					x++;
					if(x == childPosition){
						return e;
					}
				}
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not identify the same item after the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if(groupList!=null&& infoList!=null){
			if(convertView == null){
				viewHolder = new GroupViewHolder();
				convertView = View.inflate(context, R.layout.device_list_adapter_group_item, null);
				viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
				viewHolder.groupOnNum = (TextView) convertView.findViewById(R.id.group_on_num);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			viewHolder.groupName.setText(groupList.get(groupPosition).cateName);
			int onNum = 0;
			int allNum = 0;
			for(EqupInfo e : infoList){
				if(groupList.get(groupPosition).cateId.equals(e.getCateId())){
					allNum ++;
					// Any status other than "0" counts as online; statuses "1", "0", "2" in one
					// group show "2/3". A null status throws.
					if(!(e.getIfOnLine().equals("0"))){
						onNum ++;
					}
				}
			}
			viewHolder.groupOnNum.setText(onNum+"/"+allNum);
			return convertView;
		}
		return null;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(groupList!=null&& infoList!=null){
			// Re-filters on every call in the same order as getChild, so childPosition indexes the
			// same device.
			List<EqupInfo> infos = new ArrayList<EqupInfo>();
			for(EqupInfo e:infoList){
				if(groupList.get(groupPosition).getCateId().equals(e.getCateId()))
					infos.add(e);
			}
			if(infos.size() == 0)
				return null;
			ViewHolder holder;
			if(convertView == null){
				holder=new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.equps_manager_layout, null);
				holder.image=(ImageView) convertView.findViewById(R.id.iamgeManager);
				holder.deviceName=(TextView) convertView.findViewById(R.id.equpDName);
				holder.equpItem = (RelativeLayout) convertView.findViewById(R.id.equpitem);
				holder.localVideo = (ImageView) convertView.findViewById(R.id.localmedia);
				holder.dType=(TextView) convertView.findViewById(R.id.deviceType);
				holder.onOrOff=(ImageView) convertView.findViewById(R.id.onOrOff);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.localVideo.setVisibility(View.GONE);
			holder.localVideo.setImageResource(R.drawable.btn_lishibofang_on);
			// The video icon is "on" only for status exactly "1", while the state icons below test
			// only "0". A status of "2" therefore gets the online image and icon but the off video
			// icon.
			if(!(infos.get(childPosition).getIfOnLine().equals("1"))){
				holder.localVideo.setImageResource(R.drawable.btn_lishibofang_nor);
			}
			// The tag and listener are reset on every bind because convertView may come from
			// another row.
			holder.localVideo.setTag(childPosition);
			holder.localVideo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			if(infos.get(childPosition).getIfOnLine().equals("0")){
				holder.image.setBackgroundResource(R.drawable.mine_camera_outline);
				holder.onOrOff.setBackgroundResource(R.drawable.icon_off);
			}else{
				holder.image.setBackgroundResource(R.drawable.pic_bofang);
				holder.onOrOff.setBackgroundResource(R.drawable.icon_on);
			}
			holder.deviceName.setText(infos.get(childPosition).getDeviceName());		
			// getEquoModle must parse as an int, or parseInt throws. Each range maps to a label,
			// e.g. 2150 gives "DVR-8" and 4650 gives "NVR-9". Values in no range, such as 2000 or
			// 3000, take EqupInfo's label, as the picker shows them.
			int type = Integer.parseInt(infos.get(childPosition).getEquoModle());
			if(type<2000){
				holder.dType.setText("IPC");
			}else if(type >2000 && type <2101){
				holder.dType.setText("DVR-4");
			}else if(type >2100 && type <2201){
				holder.dType.setText("DVR-8");
			}else if(type >2200 && type <2301){
				holder.dType.setText("DVR-16");
			}else if(type >2300 && type <2401){
				holder.dType.setText("DVR-24");
			}else if(type >2400 && type <2501){
				holder.dType.setText("DVR-32");
			}else if(type >4000 && type <4101){
				holder.dType.setText("NVR-4");
			}else if(type >4100 && type <4201){
				holder.dType.setText("NVR-8");
			}else if(type >4200 && type <4301){
				holder.dType.setText("NVR-16");
			}else if(type >4300 && type <4401){
				holder.dType.setText("NVR-25");
			}else if(type >4400 && type <4501){
				holder.dType.setText("NVR-32");
			}else if(type >4500 && type <4601){
				holder.dType.setText("NVR-25");
			}else if(type >4600 && type <4701){
				holder.dType.setText("NVR-9");
			}else if(type >4700 && type <4801){
				holder.dType.setText("NVR-36");
			}else if(type >4800 && type <4901){
				holder.dType.setText("NVR-64");
			}else{
				holder.dType.setText(infos.get(childPosition).getEquoModleStr());
			}
			return convertView;
		}
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Reads the telephony device id, which needs phone-state permission and may be null where none
	 * is available; the value is also printed to standard output.
	 */
	private String getUUID(){
		TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId(); 
		System.out.println("deviceId:::" + szImei);
		return szImei;
	}
}
