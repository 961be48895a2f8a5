/*
 * Shows the RTSP devices saved through DAO in an expandable list where the user picks a device or
 * one of its channels. The chosen devices are returned to the calling screen as ConnctInfo objects
 * with RESULT_OK. The group listeners keep only one group expanded, using expanTAG, and pass
 * clicks and long presses to the adapter, which tracks the choice. The add button opens
 * RtspAddDeviceActivity. onRestart reloads from DAO so devices added there appear on return.
 */
package com.pellarel.perfect.rtsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.adapter.VideoDeviceExListAdapter;
import com.pellarel.perfect.bean.ConnctInfo;
import com.pellarel.perfect.bean.RtspDeviceInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoDeviceListActivity extends BaseActivity implements
		View.OnClickListener {
	private ExpandableListView listview;
	private Button previewButton;
	private DAO dao;
	private VideoDeviceExListAdapter adapter;
	/**
	 * Position of the last expanded group, or -1 before any group has been opened.
	 */
	private int expanTAG = -1;

	private View titleView;
	private ImageView back, addDeviceButton;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_device_list_layout);
		initView();
	}

	public void initView() {
		titleView = findViewById(R.id.title_video_list);
		back = (ImageView) titleView.findViewById(R.id.title_back);
		titleText = (TextView) titleView.findViewById(R.id.title_text);
		addDeviceButton = (ImageView) titleView.findViewById(R.id.title_more);
		titleText.setText(getResources().getString(R.string.rtspPage));
		addDeviceButton.setImageResource(R.drawable.btn_add_device_list_selector);

		back.setOnClickListener(this);
		addDeviceButton.setOnClickListener(this);
		listview = (ExpandableListView) findViewById(R.id.listview);
		previewButton = (Button) findViewById(R.id.preview_button);
		previewButton.setOnClickListener(this);
		dao = new DAO(this);
		initData();
	}

	/**
	 * Builds a new adapter from the DAO contents on each call, which drops any earlier selection;
	 * initView and onRestart both call it.
	 */
	public void initData() {
		new ArrayList<>();
		List<RtspDeviceInfo> deviceList = dao.getRtspDevices();
		adapter = new VideoDeviceExListAdapter(this, deviceList);
		listview.setAdapter(adapter);
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (expanTAG != -1) {
					if (expanTAG != groupPosition) {
						listview.collapseGroup(expanTAG);
					}
				}
				expanTAG = groupPosition;
				adapter.setExpanPosition(groupPosition);
			}
		});
		listview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				adapter.setExpanPosition(groupPosition);
			}
		});
		// Clears any long-press mark and selects the whole group, with -1 meaning no channel.
		// Returning false lets the list still expand or collapse the group.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				adapter.setLongPassPos(-1);// 点击时取消长按位置
				adapter.setChooseItem(groupPosition, -1);// 点击时设置选择项

				return false;
			}
		});
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				adapter.setLongPassPos(-1);// 点击时取消长按位置
				adapter.setChooseItem(groupPosition, childPosition);// 点击时设置选择项
				// Returning true marks the child click as handled by this listener.
				return true;
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Converts the flat row position to a packed position and keeps only the group, so
				// a long press on a channel row marks its device. Returning true stops a click
				// from following.
				adapter.setLongPassPos(ExpandableListView.getPackedPositionGroup(listview.getExpandableListPosition(position)));
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		Intent i;
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			i = new Intent(this, RtspAddDeviceActivity.class);
			startActivity(i);
			break;
		case R.id.preview_button:
			// An empty choice list counts as "no device".
			if (adapter == null || adapter.getChooseDeviceList().isEmpty()) {
				ToastUtils.showToast(this, getStringResouce(R.string.no_device), Toast.LENGTH_SHORT);
			} else {
				List<RtspDeviceInfo> list = adapter.getChooseDeviceList();
				ArrayList<ConnctInfo> data = new ArrayList<ConnctInfo>();
				// Each chosen device is converted to the ConnctInfo form the caller expects.
				for (RtspDeviceInfo rtsp : list) {
					data.add(rtsp.toConnetcinfo());
				}
				Intent intent = new Intent();
				// The caller must read the result under this same key.
				intent.putExtra("direct_data", data);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
	}

	public DAO getDao() {
		return dao;
	}

	private String getStringResouce(int id) {
		return getResources().getString(id);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
