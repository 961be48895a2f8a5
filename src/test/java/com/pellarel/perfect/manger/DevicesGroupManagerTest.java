/*
 * Checks the device tree that GroupManager sends by broadcast. Each test logs in, asks for a tree
 * and flattens it into one string to compare. tree() registers a receiver for the group action,
 * starts the request, polls until an intent arrives and takes the node list from it. nodes()
 * renders that list. The channel test points the camera list at a temporary file through a system
 * property, and the @After method clears that property so later tests see the stock list again.
 */
package com.pellarel.perfect.manger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.DeviceNode;
import com.pellarel.perfect.context.PfContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.pellarel.perfect.AppDriver.post;
import static com.pellarel.perfect.AppDriver.until;
import static com.pellarel.perfect.ui.DevicesJobsTest.NVR;
import static com.pellarel.perfect.ui.DevicesJobsTest.DOOR;
import static com.pellarel.perfect.ui.DevicesJobsTest.loggedIn;
import static org.junit.Assert.assertEquals;

/** The device tree GroupManager builds for the picker. */
public class DevicesGroupManagerTest extends AppTest {
	@After
	public void stockCameras() {
		// Runs after every test, so the extra cameras added by the channel test do not carry over
		// into the next test.
		System.clearProperty("standin.cameras");
	}

	@SuppressWarnings("unchecked")
	static List<DeviceNode> tree(int fromBack, int type) throws Exception {
		// A one-slot array lets the anonymous receiver hand the intent back to this method, and
		// until() polls it.
		final Intent[] got = new Intent[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent in) {
				got[0] = in;
			}
		}, new IntentFilter("com.pellarel.perfect.getdevicegroup"));
		// The receiver is registered before the request. A broadcast sent before the receiver
		// exists would be missed, and until() would keep waiting on null.
		GroupManager.getInstance().getGroupDevice(fromBack, type);
		until(() -> got[0] != null);
		// The list is stored inside a bundle under the same key as the bundle itself. The cast is
		// unchecked, hence the suppression above.
		return (List<DeviceNode>) got[0].getBundleExtra("responseDatakey").getSerializable("responseDatakey");
	}

	/** Each node as "id<parent label", groups with online/total, channels as their mode. */
	static String nodes(List<DeviceNode> l) {
		StringBuilder sb = new StringBuilder();
		for (DeviceNode d : l) {
			// Type 2 nodes are channels and print only their mode. Type 0 nodes are groups and add
			// online/total. For example, "1<0 Default 1/2" is node 1 under 0, with one of its two
			// devices online.
			sb.append(sb.length() == 0 ? "" : ",").append(d.getId() + "<" + d.getpId() + " ")
					.append(d.getType() == 2 ? "ch" + d.getMode() : d.getLabel() + (d.getType() == 0 ? " " + d.getOnlineDeviceNum() + "/" + d.getDeviceNum() : ""));
		}
		return sb.toString();
	}

	@Test
	public void channelCountsComeFromTheModelNumber() throws Exception {
		// Each model becomes a camera whose id is the prefix plus the model and whose name is "M"
		// plus the model. The label therefore maps back to the model, for example M4400, which
		// should get 25 channels.
		String[] models = "1999 2000 2100 2101 2300 2400 2500 2501 4100 4101 4300 4400 4500 4600 4700 4800 4900 4901".split(" ");
		JSONObject all = new JSONObject(new String(Files.readAllBytes(new File("stubs/cameras.json").toPath()), "UTF-8"));
		JSONArray cams = all.getJSONArray("cameras");
		for (String m : models) {
			cams.put(new JSONObject().put("id", "200000000" + m).put("name", "M" + m).put("model", m).put("rtspUrl", "rtsp://127.0.0.1:1/x"));
		}
		File f = File.createTempFile("cameras", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), all.toString().getBytes("UTF-8"));
		// Set before login and the binds below, so both run against the widened camera list.
		System.setProperty("standin.cameras", f.getPath());
		loggedIn();
		for (String m : models) {
			post(PfContext.actionBindDeviceUrl, "device_id", "200000000" + m, "local_user", "admin", "local_pwd", "");
		}
		List<DeviceNode> l = tree(GroupManager.COMMON_TAG, 0);
		StringBuilder sb = new StringBuilder();
		for (DeviceNode d : l) {
			int n = 0;
			for (DeviceNode c : l) {
				// A device's channel count is the number of type-2 nodes whose parent id equals
				// that device's id.
				n += c.getType() == 2 && c.getpId() == d.getId() ? 1 : 0;
			}
			// Only labels starting with "M" are reported, which are the added cameras. Groups and
			// the stock devices are skipped, so the order of the expected string follows the tree.
			sb.append(d.getLabel().startsWith("M") ? d.getLabel() + "=" + n + " " : "");
		}
		assertEquals("M1999=0 M2000=4 M2100=4 M2101=8 M2300=16 M2400=24 M2500=32 M2501=4 M4100=4 M4101=8 M4300=16 M4400=25"
				+ " M4500=32 M4600=25 M4700=9 M4800=36 M4900=64 M4901=4 ", sb.toString());
	}

	@Test
	public void treeHasGroupsDevicesAndChannelsAndFollowsAMove() throws Exception {
		loggedIn();
		assertEquals("3<1 Back Yard,4<1 Front Door,1<0 Default 1/2,5<2 Warehouse NVR,6<5 ch0,7<5 ch1,8<5 ch2,9<5 ch3,2<0 Shop 1/1",
				nodes(tree(GroupManager.COMMON_TAG, 3)));
		assertEquals("a list without channels", "3<1 Back Yard,4<1 Front Door,1<0 Default 1/2,5<2 Warehouse NVR,2<0 Shop 1/1",
				nodes(tree(GroupManager.DEFAULT_TAG, 3)));
		// cate_id 1 puts the door under Shop and cate_id 0 puts the NVR under Default. Node ids
		// follow list order, so afterwards the NVR is node 4, its channels hang from 4, and the
		// door is node 5.
		post(PfContext.actionChangeDeviceCateUrl, "device_id", DOOR, "cate_id", "1");
		post(PfContext.actionChangeDeviceCateUrl, "device_id", NVR, "cate_id", "0");
		assertEquals("3<1 Back Yard,4<1 Warehouse NVR,6<4 ch0,7<4 ch1,8<4 ch2,9<4 ch3,1<0 Default 1/2,5<2 Front Door,2<0 Shop 1/1",
				nodes(tree(GroupManager.PLAYBACK_TAG, 3)));
	}
}
