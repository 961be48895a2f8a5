/*
 * Lets the user pick channels of the shared "sndevice" and returns them to the caller. Models
 * below 2000 give a single ChooseItem; other models give one item per channel, with the count
 * taken from createTotalChannel. The list, plus the channel indexes passed in as "playings", feed
 * an SNSelectAdapter. The adapter reports selection changes back here, and the play button returns
 * adapter.getChooseList() with RESULT_OK.
 */
package com.pellarel.perfect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.adapter.SNSelectAdapter;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SNSelectDeviceActivity extends BaseActivity implements
		SNSelectAdapter.SNChooseStatusChangedListener {

	private List<Integer> playingsChannel;
	private List<ChooseItem> list = new ArrayList<ChooseItem>();
	private TitleView titleView;
	private ExpandableListView mListView_tree;
	private SNSelectAdapter adapter;
	private TextView playAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snselect_device);

		getData();
		// The list is empty when there is no device or the model is not a number. finish only
		// schedules the close, so initView still runs.
		if (list.size() == 0) {

			this.finish();
		}
		initView();

	}

	private void getData() {

		Intent intent = getIntent();
		if (intent != null) {

			playingsChannel = intent.getIntegerArrayListExtra("playings");
		}

		EqupInfo info = (EqupInfo) PfContext.application.getBusinessDate("sndevice");
		try {
			if (info != null) {
				// A non-numeric model throws NumberFormatException, which the catch below absorbs,
				// leaving the list empty.
				if (Integer.parseInt(info.getEquoModle()) < 2000) {

					ChooseItem c = new ChooseItem();
					c.setInfo(info);
					list.add(c);

				} else {

					int channel = createTotalChannel(info.getEquoModle());
					for (int j = 0; j < channel; j++) {

						ChooseItem c = new ChooseItem();
						c.setInfo(info);
						// Each item records its channel index, from 0 to channel-1.
						c.setMode(j);
						list.add(c);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {

		titleView = (TitleView) findViewById(R.id.titleview_devicelist);
		titleView.setTitle(R.string.device_select);
		mListView_tree = (ExpandableListView) findViewById(R.id.listview_tree);
		playAction = (TextView) findViewById(R.id.play_action);
		playAction.setEnabled(false);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		playAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle data = new Bundle();
				// The Bundle is named "devices" and holds the list under "devices", the shape
				// SNPreViewActivity reads.
				data.putSerializable("devices",
						(Serializable) adapter.getChooseList());
				intent.putExtra("devices", data);
				setResult(RESULT_OK, intent);
				finish();

			}
		});

		adapter = new SNSelectAdapter(this, list, playingsChannel,
				SNSelectDeviceActivity.this);
		mListView_tree.setAdapter(adapter);

	}

	@Override
	public void chooseStatusChanged(int chooseNum) {

		// The play button is enabled and turned green only while at least one item is chosen.
		if (chooseNum == 0) {

			playAction.setEnabled(false);
			playAction.setBackgroundResource(R.color.user_text_content);
		} else {
			playAction.setEnabled(true);
			playAction.setBackgroundResource(R.color.green);
		}

	}

	@Override
	public void expanListener(boolean isExpand) {

		if (isExpand) {

			// Only group 0 is expanded or collapsed.
			mListView_tree.expandGroup(0);
		} else {

			mListView_tree.collapseGroup(0);
		}

	}

	/**
	 * Each range excludes its lower bound and includes its upper bound; for example, 2101 to 2200
	 * gives 8, so 2150 gives 8, and 4350 gives 25. Values outside every range, such as exactly
	 * 2000 or 4950, keep the default of 4.
	 */
	private int createTotalChannel(String modle) {
		int titalChannal = 4;
		int deviceModle = Integer.parseInt(modle);
		if ((deviceModle > 2000 && deviceModle < 2101)
				|| (deviceModle > 4000 && deviceModle < 4101)) {
			titalChannal = 4;
		} else if ((deviceModle > 2100 && deviceModle < 2201)
				|| (deviceModle > 4100 && deviceModle < 4201)) {
			titalChannal = 8;
		} else if ((deviceModle > 2200 && deviceModle < 2301)
				|| (deviceModle > 4200 && deviceModle < 4301)) {
			titalChannal = 16;
		} else if (deviceModle > 2300 && deviceModle < 2401) {
			titalChannal = 24;
		} else if ((deviceModle > 2400 && deviceModle < 2501)
				|| (deviceModle > 4400 && deviceModle < 4501)) {
			titalChannal = 32;
		} else if ((deviceModle > 4500 && deviceModle < 4601)
				|| (deviceModle > 4300 && deviceModle < 4401)) {
			titalChannal = 25;
		} else if (deviceModle > 4600 && deviceModle < 4701) {
			titalChannal = 9;
		} else if (deviceModle > 4700 && deviceModle < 4801) {
			titalChannal = 36;
		} else if (deviceModle > 4800 && deviceModle < 4901) {
			titalChannal = 64;
		}

		return titalChannal;
	}
}
