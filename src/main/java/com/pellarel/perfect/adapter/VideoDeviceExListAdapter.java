/*
 * Adapter for an expandable device list in which each group is a device and, for device types "3",
 * "2", "DVR" and "NVR", each child is one of its channels. It tracks a multi-selection of up to 16
 * entries in chooseList, one expanded-arrow group in expanTag and one group showing edit/delete
 * buttons in LongPOS. Each setter calls notifyDataSetChanged so that getView redraws icons from
 * that state. getChooseDeviceList turns the selection into device entries, and the edit and delete
 * buttons hand off to the owning activity.
 */
package com.pellarel.perfect.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.RtspDeviceInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.rtsp.EditDeviceActivity;
import com.pellarel.perfect.rtsp.VideoDeviceListActivity;
import com.pellarel.perfect.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频设备列表适配器
 */
public class VideoDeviceExListAdapter extends BaseExpandableListAdapter {

	private VideoDeviceListActivity mContext;
	private List<RtspDeviceInfo> deviceList = new ArrayList<RtspDeviceInfo>();
	/**
	 * Group whose arrow icon is drawn pointing down, or -1 for none; setExpanPosition changes it.
	 */
	private int expanTag = -1;
	private RtspDeviceInfo chooseItem;
	private String selectUrl = "";
	/**
	 * Group index whose edit/delete panel replaces the checkbox, or -1 when no panel is shown.
	 */
	private int LongPOS = -1;
	/**
	 * Selection keyed by group index. Each list holds chosen channel indices, or the single value
	 * -1 when a device without channels is chosen as a whole.
	 */
	private Map<Integer,List<Integer>> chooseList = new HashMap<Integer, List<Integer>>(16);

	private static final int MAX_NUMBER = 16;
	
	private boolean isChoose(int group, int child) {
		if (chooseList.containsKey(group)) {
			List<Integer> childs = chooseList.get(group);

			if (null != childs) {
				if (childs.contains(child))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Totals the chosen entries over all groups; an emptied list left in the map counts as zero.
	 */
	private int getChooseSize(){
		int result = 0;
		for (Map.Entry<Integer, List<Integer>> m : chooseList.entrySet()) {
         result += m.getValue().size();
		}
		return result;
	}
	
	private void clickPosition(int group, int child) {

		// A device with channels cannot be chosen as a whole; only its channels can.
		if (child == -1 && getChildrenCount(group) > 0) {
			return;
		}

		if (chooseList.containsKey(group)) {
			List<Integer> childs = chooseList.get(group);

			if (null != childs) {
				if (childs.contains(child)) {
					if (child == -1) {
						chooseList.remove(group);
					} else {
						// Boxed so that List.remove removes the value rather than the element at
						// that index.
						childs.remove(Integer.valueOf(child));
					}
				} else {
					// A new selection is refused once 16 entries are chosen, while removals are
					// never capped.
					if (getChooseSize() >= MAX_NUMBER) {
						return;
					}
					childs.add(child);
				}
			} else {
				if (getChooseSize() >= MAX_NUMBER) {
					return;
				}
				List<Integer> childs1 = new ArrayList<Integer>();
				childs1.add(child);
				chooseList.put(group, childs1);
			}
		} else {
			if (getChooseSize() >= MAX_NUMBER) {
				return;
			}

			List<Integer> childs = new ArrayList<Integer>();
			childs.add(child);
			chooseList.put(group, childs);
		}

		notifyDataSetChanged();

	}
	
	
	public void setLongPassPos(int position) {
		LongPOS = position;
		notifyDataSetChanged();
	}

	
	public void setChooseItem(int pos, int childPos) {
		System.out.println("groupItem=========set=pos==" + pos);

		clickPosition(pos, childPos);

	}
	
	

	public VideoDeviceExListAdapter(VideoDeviceListActivity context,
			List<RtspDeviceInfo> dataList) {
		// Keeps the caller's list itself, so changes made to it show after the next
		// notifyDataSetChanged.
		mContext = context;
		deviceList = dataList;
	}
	
	public List<RtspDeviceInfo> getChooseDeviceList() {

		List<RtspDeviceInfo> result = new ArrayList<RtspDeviceInfo>();
		
		// Result order follows the HashMap's iteration, not the device list order. For example, if
		// group 0 is an NVR with 4 channels and [0, 2] are chosen, it yields two copies with
		// playChannel 0 and 2, while a chosen single camera yields its own entry.
		for (Map.Entry<Integer, List<Integer>> m : chooseList.entrySet()) {

			RtspDeviceInfo info = deviceList.get(m.getKey());

			if (getChildrenCount(m.getKey()) == 0) {
				result.add(info);
				continue;
			}

			if (null == m.getValue())
				continue;

			for (Integer i : m.getValue()) {

				// Copies the device fields so that each chosen channel becomes its own entry
				// without changing the shared device object.
				RtspDeviceInfo rinfo = new RtspDeviceInfo();

				rinfo.setDeviceChannels(info.getDeviceChannels());
				rinfo.setDeviceIp(info.getDeviceIp());
				rinfo.setDeviceName(info.getDeviceName());
				rinfo.setDevicePort(info.getDevicePort());
				rinfo.setDeviceType(info.getDeviceType());
				rinfo.setUrl(info.getUrl());
				rinfo.setUserName(info.getUserName());
				rinfo.setUserPwd(info.getUserPwd());
				rinfo.setUuid(info.getUuid());

				if (info.getDeviceType().equals("3")
						|| info.getDeviceType().equals("2")
						|| info.getDeviceType().equals("NVR")
						|| info.getDeviceType().equals("DVR")) {
					rinfo.playChannel = i;
				} else {

					rinfo.playChannel = -1;
				}

				result.add(rinfo);

			}

		}

		LogUtil.debugLog("videodeviceexlistadapter##getchooseList result = %s",
				result.toString());

		return result;
	}
	
	public RtspDeviceInfo getChooseDevice() {
		return chooseItem;
	}
	

	public void setExpanPosition(int groupPosition) {

		// Only devices with channels can be marked expanded; tapping the same group again clears
		// the mark.
		if (getChildrenCount(groupPosition) > 0) {
			if (expanTag == groupPosition) {
				expanTag = -1;
			} else {
				expanTag = groupPosition;
			}

			notifyDataSetChanged();
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return getView(convertView, groupPosition,
				childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Devices of these four types report their channel count as children; any other type has
		// none.
		return (deviceList.get(groupPosition).getDeviceType().equals("3")
				|| deviceList.get(groupPosition).getDeviceType().equals("2")
				|| deviceList.get(groupPosition).getDeviceType().equals("DVR") || deviceList
				.get(groupPosition).getDeviceType().equals("NVR")) ? deviceList
				.get(groupPosition).getDeviceChannels() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return deviceList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return deviceList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return getView(convertView, groupPosition, -1);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Builds both group rows (childPos -1) and channel rows. The ViewHolder is created once per
	 * inflated view and reused through the view's tag.
	 */
	private View getView(View convertView, final int position, int childPos) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.device_list_item_layout, null);
			viewHolder.statusImg = (ImageView) convertView
					.findViewById(R.id.ex_tag_img);
			viewHolder.deviceTypeImg = (ImageView) convertView
					.findViewById(R.id.device_type_img);
			viewHolder.deviceText = (TextView) convertView
					.findViewById(R.id.device_text);
			viewHolder.checkBoxImg = (ImageView) convertView
					.findViewById(R.id.checkbox_img);

			viewHolder.select_layout = (LinearLayout) convertView
					.findViewById(R.id.select_layout);
			viewHolder.editor_button = (TextView) convertView
					.findViewById(R.id.editor_button);
			viewHolder.del_button = (TextView) convertView
					.findViewById(R.id.del_button);

			if (childPos != -1) {
				viewHolder.statusImg.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.statusImg.setVisibility(View.VISIBLE);
			}
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (childPos != -1) {
			// Channel rows are numbered from 1, so child 0 shows "IPCAMERA1".
			viewHolder.deviceText.setText("IPCAMERA" + (childPos + 1));
			if (deviceList.get(position).getDeviceType().equals("3")
					|| deviceList.get(position).getDeviceType().equals("2")
					|| deviceList.get(position).getDeviceType().equals("DVR")
					|| deviceList.get(position).getDeviceType().equals("NVR")) {
				viewHolder.deviceTypeImg
						.setImageResource(R.drawable.ico_connect_ipc);
			} else {
				viewHolder.deviceTypeImg
						.setImageResource(R.drawable.ico_connect_ipc);
			}

			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.ex_list_background));

		} else {

			viewHolder.deviceText.setText(deviceList.get(position)
					.getDeviceName());
			// Groups with channels show the arrow and hide the checkbox, since they cannot be
			// chosen whole; other devices show the checkbox instead.
			if (deviceList.get(position).getDeviceType().equals("3")
					|| deviceList.get(position).getDeviceType().equals("2")
					|| deviceList.get(position).getDeviceType().equals("DVR")
					|| deviceList.get(position).getDeviceType().equals("NVR")) {
				viewHolder.deviceTypeImg
						.setImageResource(R.drawable.ico_connect_dvr);
				viewHolder.checkBoxImg.setVisibility(View.INVISIBLE);
				viewHolder.statusImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deviceTypeImg
						.setImageResource(R.drawable.ico_connect_ipc);
				viewHolder.checkBoxImg.setVisibility(View.VISIBLE);
				viewHolder.statusImg.setVisibility(View.INVISIBLE);
			}

			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		}

		if (expanTag == position) {
			viewHolder.statusImg.setImageResource(R.drawable.ico_conect_kz_down);
		} else {
			viewHolder.statusImg.setImageResource(R.drawable.ico_conect_kz_nor);
		}

		// Group rows look up -1 here, matching how clickPosition stores a whole-device choice.
		if (isChoose(position, childPos)) {
			viewHolder.checkBoxImg
					.setImageResource(R.drawable.btn_concect_select_down);
		} else {
			viewHolder.checkBoxImg
					.setImageResource(R.drawable.btn_concect_select_nor);
		}

		// The long-press panel appears only on the matching group row and takes the checkbox's
		// place.
		if (LongPOS == position && childPos == -1) {
			viewHolder.checkBoxImg.setVisibility(View.GONE);
			viewHolder.select_layout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.select_layout.setVisibility(View.GONE);
		}

		// Listeners are set on every bind so that they capture the row's current position.
		viewHolder.editor_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLongPassPos(-1);
				System.out.println("edit3333333333333333333333333");

				Intent intent = new Intent(mContext, EditDeviceActivity.class);
				System.out.println("position:::::::" + position);
				System.out.println("deviceList size is " + deviceList.size());
				// The device is handed to the edit screen through the application's business-data
				// store under the key "editDevice" before the activity starts.
				PfContext.application.saveBusinessDate("editDevice",
						deviceList.get(position));
				System.out.println("44444");
				mContext.startActivity(intent);

				System.out.println("55555555555555555");

			}
		});

		viewHolder.del_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLongPassPos(-1);
				// Deletes by uuid through the activity's DAO, then has the activity reload its
				// data.
				mContext.getDao().deleteDevice(
						deviceList.get(position).getUuid());
				mContext.initData();

			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView checkBoxImg;
		ImageView deviceTypeImg;
		ImageView statusImg;
		TextView deviceText;

		LinearLayout select_layout;
		TextView editor_button, del_button;
	}

}
