/*
 * A two-group tree of DeviceNode objects, sorted with OnLineComparator, is flattened by TreeHelper
 * and shown through a TreeListViewAdapter on a plain ListView. setUp builds a new list and adapter
 * before each test, so open and closed state never carries from one test to the next. Clicks go
 * through the ListView itself, and the adapter's getView hands back empty views because only the
 * order of visible nodes and their icons are checked.
 */
package com.pellarel.perfect.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.adapter.TreeListViewAdapter;
import com.pellarel.perfect.bean.DeviceNode;
import com.pellarel.perfect.bean.EqupInfo;
import com.tonicartos.widget.stickygridheaders.OnLineComparator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The device tree as DeviceSelectActivity builds and clicks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TreeHelperTest {

	private ListView list;
	private TreeListViewAdapter<DeviceNode> adapter;

	/**
	 * Channels (type 2) get mode id minus 6, so ch1 (id 6) is 0 and ch4 (id 9) is 3; nodes without
	 * a model, the groups, get no device info, and only devices (type 1) keep the given online
	 * flag.
	 */
	static DeviceNode node(int id, int pId, String label, int type, String model, String online) throws Exception {
		DeviceNode n = new DeviceNode(id, pId, label);
		n.setType(type);
		n.setMode(type == 2 ? id - 6 : 0);
		if (model != null) {
			n.setDeviceInfo(EqupInfo.parse(new JSONObject().put("device_id", "id" + id).put("device_name", label)
					.put("device_modle", model).put("if_online", online)));
			n.setIfOnLine(type == 1 ? online : "0");
		}
		return n;
	}

	/** GroupManager's order: each group's devices and channels, then the group; online first. */
	static List<DeviceNode> groupManagerList() throws Exception {
		// Ids 1 and 2 are the roots home and shop; 3 and 4 sit under home, 5 under shop, 6 to 9
		// under nvr.
		List<DeviceNode> l = new ArrayList<DeviceNode>(Arrays.asList(
				node(3, 1, "cam-off", 1, "1000", "0"), node(4, 1, "nvr", 1, "4001", "1"),
				node(6, 4, "ch1", 2, "4001", "1"), node(7, 4, "ch2", 2, "4001", "1"),
				node(8, 4, "ch3", 2, "4001", "1"), node(9, 4, "ch4", 2, "4001", "1"),
				node(1, 0, "home", 0, null, null), node(5, 2, "cam-on", 1, "1000", "1"),
				node(2, 0, "shop", 0, null, null)));
		Collections.sort(l, new OnLineComparator());
		return l;
	}

	static String labels(List<Node> nodes) {
		StringBuilder sb = new StringBuilder();
		for (Node n : nodes) {
			// Labels are joined with commas and no trailing one, so an empty list gives an empty
			// string.
			sb.append(sb.length() == 0 ? "" : ",").append(n.getLabel());
		}
		return sb.toString();
	}

	String visible() {
		List<Node> l = new ArrayList<Node>();
		// Only the rows the adapter currently exposes are read, so children of collapsed nodes are
		// absent.
		for (int i = 0; i < adapter.getCount(); i++) {
			l.add((Node) adapter.getItem(i));
		}
		return labels(l);
	}

	void click(int position) {
		// The position is passed as both position and id.
		list.performItemClick(null, position, position);
	}

	@Before
	public void setUp() throws Exception {
		list = new ListView(RuntimeEnvironment.getApplication());
		adapter = new TreeListViewAdapter<DeviceNode>(list, RuntimeEnvironment.getApplication(), groupManagerList(), 0) {
			@Override
			public View getView(Node node, int position, View convertView, ViewGroup parent) {
				return new View(mContext);
			}
		};
		list.setAdapter(adapter);
	}

	@Test
	public void sortedDepthFirstWithLevelsAndParents() throws Exception {
		// Depth-first with roots at level 0: home 0, nvr 1, its four channels 2, cam-off 1, shop
		// 0, cam-on 1; online nvr comes before offline cam-off.
		List<Node> all = TreeHelper.getSortedNodes(groupManagerList(), 0);
		assertEquals("home,nvr,ch1,ch2,ch3,ch4,cam-off,shop,cam-on", labels(all));
		int[] levels = { 0, 1, 2, 2, 2, 2, 1, 0, 1 };
		for (int i = 0; i < levels.length; i++) {
			assertEquals(all.get(i).getLabel(), levels[i], all.get(i).getLevel());
		}
		Node nvr = all.get(1);
		assertEquals(4, nvr.getChildren().size());
		assertEquals("home", nvr.getParent().getLabel());
		// Model 4001 reads as NVR-4, as in EqupInfoTest.
		assertEquals("NVR-4", nvr.getDeviceInfo().getEquoModleStr());
		// Index 5 is ch4, id 9, so node() set its mode to 9 minus 6, which is 3.
		assertEquals(3, all.get(5).getMode());
		assertTrue(all.get(0).isRoot() && all.get(6).isLeaf() && all.get(6).getChildren().isEmpty());
		assertNull(all.get(0).getDeviceInfo());
	}

	@Test
	public void clicksExpandAndCollapseWithIcons() throws Exception {
		// At first only the roots show, and a collapsed node with children carries the close icon.
		assertEquals("home,shop", visible());
		Node home = (Node) adapter.getItem(0);
		assertEquals(R.drawable.close, home.getIcon());
		click(0);
		assertEquals("home,nvr,cam-off,shop", visible());
		assertEquals(R.drawable.open, home.getIcon());
		click(1);
		assertEquals("home,nvr,ch1,ch2,ch3,ch4,cam-off,shop", visible());
		// Position 6 is cam-off, a leaf, whose icon is -1.
		click(6);
		assertEquals("a leaf click changes nothing", "home,nvr,ch1,ch2,ch3,ch4,cam-off,shop", visible());
		assertEquals(-1, ((Node) adapter.getItem(6)).getIcon());
		click(0);
		assertEquals("collapsing a group hides its channels too", "home,shop", visible());
		assertEquals(R.drawable.close, home.getIcon());
		// After home collapses, position 1 is shop, so this click opens shop.
		click(1);
		assertEquals("home,shop,cam-on", visible());
	}

	@Test
	public void expandByIdAndReloadKeepState() throws Exception {
		// expandOrCollapseTrue takes a node id, not a position: 2 is shop.
		adapter.expandOrCollapseTrue(2, true);
		assertEquals("home,shop,cam-on", visible());
		// Id 5 is cam-on, a leaf.
		adapter.expandOrCollapseTrue(5, true);
		assertEquals("a leaf id is ignored", "home,shop,cam-on", visible());
		// groupManagerList builds new DeviceNode objects, so the open state survives without the
		// same instances.
		adapter.setData(groupManagerList());
		assertEquals("a server refresh keeps the open group", "home,shop,cam-on", visible());
	}
}
