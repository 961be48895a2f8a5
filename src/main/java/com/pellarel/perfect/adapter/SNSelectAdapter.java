package com.pellarel.perfect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one device as a single group whose children are its channels; chooseList keeps list
 * positions into data, at most MAX_CHOOSE_SIZE of them, each at most once.
 */
public class SNSelectAdapter extends BaseExpandableListAdapter {
	
	public interface SNChooseStatusChangedListener {
		public void expanListener(boolean isExpan);
		public void chooseStatusChanged(int size);
	}
	
	private Context ctx;
	private List<ChooseItem> data;//所有的通道
	/**
	 * Holds positions into data, not channel numbers, in the order they were chosen.
	 */
	private List<Integer> chooseList = new ArrayList<Integer>();
	private List<Integer> playingsChannel;//正在播放的通道
	private static final int MAX_CHOOSE_SIZE = 16;//最多选16通道
	private SNChooseStatusChangedListener listener;
	
	public SNSelectAdapter(Context ctx, List<ChooseItem> data, List<Integer> playingsChannel, SNChooseStatusChangedListener listener) {
		super();
		this.ctx = ctx;
		this.data = data;
		this.listener = listener;
		this.playingsChannel = playingsChannel;
	}
	
	//通道是否已经选中
	private boolean isChoose(int position) {
		boolean b = false;
		for (int chosen : chooseList) {
			//通道是否已经被选中
			if (position == chosen) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	//全选或全不选
	private void chooseAllORNone(){
		// Toggle rule: any selection at all means the next tap clears everything, so a partial
		// selection is cleared, not completed.
		if(chooseList.size() <= 0)
		{
			chooseList.clear();
			for(int i = 0; i < data.size(); i++)
			{
				// The cap counts the chosen entries: with 20 channels where channels 0 to 3 are
				// playing, positions 4 to 19 are chosen, 16 in total.
				if(chooseList.size() == MAX_CHOOSE_SIZE)
					break;
				
				int channel = data.get(i).getMode();
				//不在播放的通道里，则加入选择队列
				if(!playingsChannel.contains(channel))//全选，只选择没有播放过的通道
					 chooseList.add(i);
			}
			
			if(listener != null)
				listener.expanListener(true);
		}else
		{
			chooseList.clear();
			
			if(listener != null)
				listener.expanListener(false);
		}
		
		if(listener != null)
			listener.chooseStatusChanged(chooseList.size());
		
		notifyDataSetChanged();
	}
	
	private void clickItem(int position) {
		if (isChoose(position)) {
			//取消选择
			chooseList.remove((Integer)position);
		} else {
			//判断选择数量
			if (chooseList.size() >= MAX_CHOOSE_SIZE) {
				Toast.makeText(ctx, R.string.add_sixten_is, Toast.LENGTH_SHORT).show();
				return;
			}
			//选择该项
			chooseList.add(position);
		}
		//通知
		if (listener != null) {
			listener.chooseStatusChanged(chooseList.size());
		}
		//刷新
		notifyDataSetChanged();
	}
	
	//获取所选择的队列
	public List<ChooseItem> getChooseList() {
		List<ChooseItem> list = new ArrayList<ChooseItem>();
		for (int chosen : chooseList) {
			list.add(data.get(chosen));
		}
		return list;
	}

	//组(0-1)
	@Override
	public int getGroupCount() {
		// There is at most one group, the device itself, and none when there are no channels, so
		// getGroupView is never asked for data.get(0) on an empty list.
		return (data == null || data.size() == 0) ? 0 : 1;
	}

	//组里的子组件
	@Override
	public int getChildrenCount(int groupPosition) {
		if (data == null) {
			return 0;
		}
		return data.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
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
		return false;
	}

	//显示组项目
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		//群组NVR列表
		ChooseItem item = data.get(0);
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.listview_item, null);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.imageview_icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			holder.imageview_icon.setVisibility(View.GONE);
			holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name_text);
			holder.groupNum = (TextView) convertView.findViewById(R.id.group_num);
			holder.groupNum.setVisibility(View.GONE);
			holder.groupChooseImg = (ImageView) convertView.findViewById(R.id.group_choose_img);
			holder.deviceLayout = (RelativeLayout) convertView.findViewById(R.id.device_layout);
			holder.deviceLayout.setVisibility(View.VISIBLE);
			holder.deviceImg = (ImageView) convertView.findViewById(R.id.device_img);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.deviceStatus = (TextView) convertView.findViewById(R.id.device_status);
			holder.chooseOrExpanImg = (ImageView) convertView.findViewById(R.id.choose_img);
			holder.chooseOrExpanImg.setVisibility(View.GONE);
			holder.nvrChooseImg = (ImageView) convertView.findViewById(R.id.nvr_choose_img);
			// The listener is attached only when the row is inflated; it does not depend on the
			// position, so keeping it on a recycled view is fine.
			holder.nvrChooseImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chooseAllORNone();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set again on every bind because a recycled view may arrive in any state.
		holder.groupLayout.setVisibility(View.GONE);
		holder.deviceLayout.setVisibility(View.VISIBLE);
		holder.deviceStatus.setVisibility(View.VISIBLE);
		holder.deviceImg.setVisibility(View.VISIBLE);
		convertView.setBackgroundResource(R.color.white);
		EqupInfo info = item.getInfo();
		holder.deviceName.setText(item.getInfo().getDeviceName());
        String deviceType = item.getInfo().getEquoModleStr();
        // Online state is compared as the string "1"; any other value shows as offline.
        if (info.getIfOnLine().equals("1")) {
            holder.deviceImg.setImageResource(R.drawable.pic_bofang);
            holder.deviceStatus.setText("["+ctx.getString(R.string.online_status)+"] " + deviceType);
        } else
		{
            holder.deviceImg.setImageResource(R.drawable.mine_camera_outline);
            holder.deviceStatus.setText("["+ctx.getString(R.string.unline_status)+"] " + deviceType);
		}
		holder.nvrChooseImg.setVisibility(View.VISIBLE);
		
		// The header icon shows "chosen" when at least one channel is selected, matching the
		// toggle rule in chooseAllORNone.
		if(chooseList.size() > 0)
			holder.nvrChooseImg.setImageResource(R.drawable.icon_choice_in);
		else
			holder.nvrChooseImg.setImageResource(R.drawable.icon_choice_out);
			
		return convertView;
	}

	//显示子项目
	@Override
	public View getChildView(int groupPosition, final	int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.listview_item, null);
			// Indent set once at inflation; child views are only ever reused for child rows.
			convertView.setPadding(50, 0, 0, 0);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.imageview_icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			holder.imageview_icon.setVisibility(View.GONE);
			holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name_text);
			holder.groupNum = (TextView) convertView.findViewById(R.id.group_num);
			holder.groupNum.setVisibility(View.GONE);
			holder.groupChooseImg = (ImageView) convertView.findViewById(R.id.group_choose_img);
			holder.deviceLayout = (RelativeLayout) convertView.findViewById(R.id.device_layout);
			holder.deviceLayout.setVisibility(View.VISIBLE);
			holder.deviceImg = (ImageView) convertView.findViewById(R.id.device_img);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.deviceStatus = (TextView) convertView.findViewById(R.id.device_status);
			holder.chooseOrExpanImg = (ImageView) convertView.findViewById(R.id.choose_img);
			holder.nvrChooseImg = (ImageView) convertView.findViewById(R.id.nvr_choose_img);
			holder.deviceLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position is read from the tag set on each bind, not captured from
					// childPosition, because this listener is created once and stays on a recycled
					// row that may later show another child.
					int position = (Integer) v.getTag();
					int channel = data.get(position).getMode();
					//如果该通道已经在播放，则不能再选择
					if(playingsChannel.contains(channel))
					{
						Toast.makeText(ctx, R.string.device_isplay, Toast.LENGTH_SHORT).show();
					}else
					{
						clickItem(position);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must be refreshed on every bind, reused rows included, so the click listener above
		// resolves the row currently shown.
		holder.deviceLayout.setTag(childPosition);
		// Channel numbers are shown one-based: mode 0 is displayed as "channel 1".
		holder.deviceName.setText("channel " + (data.get(childPosition).getMode()+ 1));
		if(data.get(childPosition).getInfo().getIfOnLine().equals("1"))//在线
		{
			holder.deviceImg.setImageResource(R.drawable.pic_bofang_child);
			holder.deviceStatus.setVisibility(View.GONE);
		}else
		{
			holder.deviceImg.setImageResource(R.drawable.mine_camera_outline_child);
			holder.deviceStatus.setVisibility(View.GONE);
		}
		
		//判断通道是否已选
		if(isChoose(childPosition))	//已经选择
			holder.chooseOrExpanImg.setImageResource(R.drawable.icon_choice_in);
		else
			holder.chooseOrExpanImg.setImageResource(R.drawable.icon_choice_out);
		
		return convertView;
	}

	//某个组下的子属性是否可以选择,true
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class ViewHolder {
		RelativeLayout groupLayout;
		RelativeLayout deviceLayout;
		ImageView imageview_icon;
		TextView groupName;
		TextView groupNum;
		ImageView groupChooseImg;
		ImageView deviceImg;
		TextView deviceName;
		TextView deviceStatus;
		ImageView chooseOrExpanImg;
		ImageView nvrChooseImg;
		View line;
	}
}
