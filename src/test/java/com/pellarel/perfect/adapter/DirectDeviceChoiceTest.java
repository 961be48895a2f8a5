/*
 * Two RTSP devices are saved through the DAO, a 20-channel NVR and a one-channel IPC, then
 * VideoDeviceListActivity is built directly and its expandable list is clicked by flat position.
 * The preview button puts the chosen ConnctInfo items on the activity's result intent, which the
 * test reads back and flattens to name plus channel. The expected string pins exactly which
 * sixteen entries survive this click sequence.
 */
package com.pellarel.perfect.adapter;

import android.widget.ExpandableListView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.ConnctInfo;
import com.pellarel.perfect.bean.RtspDeviceInfo;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.rtsp.VideoDeviceListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** VideoDeviceExListAdapter's choice in the RTSP device list: whole cameras and recorder channels, 16 at most. */
public class DirectDeviceChoiceTest extends AppTest {
	/**
	 * uuid and name are both the given name so the expected string can be written from names;
	 * devices differ only by port.
	 */
	private static RtspDeviceInfo device(String name, String type, int port, int channels) {
		RtspDeviceInfo d = new RtspDeviceInfo();
		d.setUuid(name);
		d.setDeviceName(name);
		d.setDeviceType(type);
		d.setDeviceIp("127.0.0.1");
		d.setDevicePort(port);
		d.setDeviceChannels(channels);
		return d;
	}

	@Test
	public void sixteenChoicesAtMostChannelByChannel() throws Exception {
		// The services are bound before the activity is built, as AppDriver.start does.
		AppDriver.services();
		DAO dao = new DAO(RuntimeEnvironment.getApplication());
		dao.addDevice(device("recorder", "NVR", 8555, 20));
		dao.addDevice(device("door", "IPC", 8554, 1));
		VideoDeviceListActivity list = Robolectric.buildActivity(VideoDeviceListActivity.class).setup().get();
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.listview);
		// Position 0 is clicked first, then flat positions 1 to 17, one more click than the
		// sixteen entries the expected list holds.
		lv.performItemClick(null, 0, 0);
		for (int flat = 1; flat <= 17; flat++) {
			lv.performItemClick(null, flat, 0);
		}
		// Position 1 is clicked a second time and position 21 once, after the run of seventeen.
		lv.performItemClick(null, 1, 0);
		lv.performItemClick(null, 21, 0);
		list.findViewById(R.id.preview_button).performClick();
		@SuppressWarnings("unchecked")
		List<ConnctInfo> chosen = (List<ConnctInfo>) shadowOf(list).getResultIntent().getSerializableExtra("direct_data");
		List<String> got = new ArrayList<String>();
		for (ConnctInfo c : chosen) {
			// The recorder's channels read recorder1 to recorder15, the camera's single channel
			// door0.
			got.add(c.getDeviceName() + c.getPlayChann());
		}
		assertEquals("[recorder1, recorder2, recorder3, recorder4, recorder5, recorder6, recorder7, recorder8, recorder9, recorder10,"
				+ " recorder11, recorder12, recorder13, recorder14, recorder15, door0]", got.toString());
	}
}
