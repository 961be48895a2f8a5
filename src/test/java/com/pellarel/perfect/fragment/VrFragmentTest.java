/*
 * Tests the VR tab with the fisheye device under Robolectric's native graphics mode.
 * GLSurfaceView's thread does not run here, so draw calls the renderer's onSurfaceChanged and
 * onDrawFrame directly with a GL10 proxy. Renderer state is read from GLFrameRenderer's static
 * fields, so it carries from one step to the next and the steps must run in order. modes ends on
 * the four-view mode that cruise needs, and tunnelStopsCruise starts from four views. file, rows
 * and base check the captures written to external storage and to the image table.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.dao.DAO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static com.pellarel.perfect.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VR tab against the camera stand-in; the GL thread's part (frames, captures) is driven as GLSurfaceView would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrFragmentTest extends AppTest {
	static final String FISH = "1000000000003";

	/** A GL context that draws nothing, as the renderer's GL thread would hand it. */
	public static GL10 gl() {
		// Every GL call returns null, so drawing issues nothing and only the renderer's own logic
		// runs.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, new InvocationHandler() {
			public Object invoke(Object o, Method m, Object[] a) {
				return null;
			}
		});
	}

	public static int icon(View v, int id) {
		// Resource id that Robolectric records for the drawable the image view shows.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The one file of a p2p folder. */
	public static File file(String dir, String ext) throws Exception {
		// Polls up to 100 times, 50 ms apart (about five seconds), until the folder holds exactly
		// one file with that ending; otherwise it fails.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			File[] f = new File(Environment.getExternalStorageDirectory(), "p2p/" + dir).listFiles();
			if (f != null && f.length == 1 && f[0].getName().endsWith(ext)) {
				return f[0];
			}
		}
		throw new AssertionError("no " + ext + " in " + dir);
	}

	/** The image rows (screenshots, record thumbnails) in the app's database. */
	public static List<ImageInfo> rows(Context c) {
		// The DAO is closed before the rows are returned.
		DAO d = new DAO(c);
		List<ImageInfo> r = d.selectAllImage();
		d.closeDB();
		return r;
	}

	public static String base(File f) {
		// The name up to its last dot: "x.h264" gives "x". A name with no dot throws.
		return f.getName().substring(0, f.getName().lastIndexOf('.'));
	}

	/** Each mode button of the ceiling and wall families sets the renderer's modes; ends on the four views. */
	public static void modes(View v) {
		// {button, tab, displayMode, eyeMode}
		int[][] modes = { { R.id.vrsensor, R.id.dingshiLin, 0, 3 }, { R.id.danzhanImg, R.id.dingshiLin, 3, 0 },
				{ R.id.shuangzhanImg, R.id.dingshiLin, 4, 0 }, { R.id.yuantongImg, R.id.dingshiLin, 5, 0 },
				{ R.id.fishNor, R.id.dingshiLin, 0, 0 }, { R.id.jiaozhengImg, R.id.biguaLin, 7, 0 },
				{ R.id.guangjiaoImg, R.id.biguaLin, 6, 0 }, { R.id.popbigua, R.id.biguaLin, 6, 0 },
				{ R.id.sipingImg, R.id.dingshiLin, 0, 2 } };
		// Each row opens its family's popup (dingshiLin or biguaLin), clicks the button and checks
		// both static modes. The last row is sipingImg, which gives displayMode 0 and eyeMode 2.
		for (int[] m : modes) {
			v.findViewById(m[1]).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(m[0]).performClick();
			assertEquals(m[2], GLFrameRenderer.displayMode);
			assertEquals(m[3], GLFrameRenderer.eyeMode);
			if (m[0] == R.id.vrsensor) {
				// The sensor mode also tilts the vertical view angle to -90 degrees.
				assertEquals(-90f, GLFrameRenderer.vDegrees, 0);
			}
		}
	}

	/** The four views cruise; the cruise button stops and restarts them. */
	public static void cruise(View v) {
		assertEquals(View.VISIBLE, v.findViewById(R.id.xunhangLin).getVisibility());
		// While cruising, the first view's horizontal angle grows over 600 ms of idle time. One
		// click freezes it, and a second click makes it grow again.
		float h = GLFrameRenderer.hEyeDegrees[0];
		idle(600);
		assertTrue(GLFrameRenderer.hEyeDegrees[0] > h);
		v.findViewById(R.id.xunhangLin).performClick();
		h = GLFrameRenderer.hEyeDegrees[0];
		idle(600);
		assertEquals(h, GLFrameRenderer.hEyeDegrees[0], 0);
		v.findViewById(R.id.xunhangLin).performClick();
		idle(600);
		assertTrue(GLFrameRenderer.hEyeDegrees[0] > h);
	}

	/** The sound button turns the sound on, then (past the double-click guard) off. */
	public static void sound(View v, int button) {
		// The second click waits 600 ms of idle time first, so that the double-click guard does
		// not drop it.
		v.findViewById(button).performClick();
		assertEquals(R.drawable.icon_bofang, icon(v, R.id.vr_voice));
		idle(600);
		v.findViewById(button).performClick();
		assertEquals(R.drawable.icon_vrvoice_guanbi_nor, icon(v, R.id.vr_voice));
	}

	/** The renderer's GL thread: surface size, then one frame. */
	public static void draw(GLFrameRenderer r, View surface) {
		GL10 gl = gl();
		// Surface size first, then one frame, the order GLSurfaceView uses; settle runs the UI
		// work the frame posts, such as toasts and database rows.
		r.onSurfaceChanged(gl, surface.getWidth(), surface.getHeight());
		r.onDrawFrame(gl);
		AppDriver.settle();
	}

	static VRFragment vrTab(Activity main) {
		main.findViewById(R.id.leftVrLin).performClick();
		AppDriver.settle();
		// Looks the fragment up by its tag once the tab has been switched and the looper settled.
		return (VRFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("VRFragment");
	}

	@Test
	public void fisheyeTab() throws Exception {
		AppDriver.start();
		Activity main = AppDriver.account("vr1@mail.test", "vrpass1");
		AppDriver.bind(FISH, "admin", "fish5678");
		VRFragment vr = vrTab(main);
		View v = vr.getView();
		v.findViewById(R.id.playDevice).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// The device picker is started for a result, with responseDatakey set to 2.
		assertEquals(2, pick.getIntExtra("responseDatakey", -1));
		Activity sel = AppDriver.open(pick);
		ListView l = (ListView) sel.findViewById(R.id.listview_tree);
		ListAdapter a = l.getAdapter();
		AppDriver.until(() -> a.getCount() > 0);
		// Row 0 is the group and must be expanded before row 1, the fisheye device, exists.
		a.getView(0, null, l).findViewById(R.id.group_layout).performClick();
		assertEquals("Lobby Fisheye", ((TextView) a.getView(1, null, l).findViewById(R.id.device_name)).getText());
		a.getView(1, null, l).findViewById(R.id.device_layout).performClick();
		sel.findViewById(R.id.play_action).performClick();
		shadowOf(main).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		AppDriver.settle();
		// stream info, then play: the frame size reply attached the surface with its renderer
		FrameLayout surfaceParent = (FrameLayout) v.findViewById(R.id.surfaceParent);
		// Once playing, the surface parent holds a GLFrameSurface and the fragment holds its
		// renderer.
		assertTrue(surfaceParent.getChildAt(0) instanceof GLFrameSurface);
		assertTrue(GLFrameRenderer.isPlayer && vr.mFrameRender != null);
		assertEquals("Lobby Fisheye", ((TextView) v.findViewById(R.id.vrdeviceName)).getText());
		assertEquals(View.GONE, v.findViewById(R.id.vrprogress).getVisibility());

		modes(v);
		cruise(v);

		sound(v, R.id.vr_voice);

		// snapshot and record: the next frame the renderer draws takes the picture and the thumbnail
		v.findViewById(R.id.vr_cam).performClick();
		// Snapshot and recording are both requested before a frame is drawn. The recording's .h264
		// file appears at once, while the next drawn frame writes the snapshot and the thumbnail.
		v.findViewById(R.id.vr_video).performClick();
		File h264 = file("h264", ".h264");
		draw(vr.mFrameRender, surfaceParent);
		assertEquals(main.getString(R.string.cutSucc), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.vr_camera, icon(v, R.id.vr_cam));
		List<ImageInfo> rows = rows(main);
		// Two rows, the snapshot and the record thumbnail, each carrying the device id, the device
		// name and the logged-in user.
		assertEquals(2, rows.size());
		for (ImageInfo r : rows) {
			assertEquals(FISH + " Lobby Fisheye vr1@mail.test", r.getdId() + " " + r.getdName() + " " + r.getCurrUser());
		}
		File[] images = new File(Environment.getExternalStorageDirectory(), "p2p/image").listFiles();
		assertEquals(2, images.length);
		// The thumbnail row is the one tagged "thum". Its time names the .h264 file, the
		// thumbnail's .jpeg and, once recording stops, the .mp4.
		String thumb = rows.get(rows.get(0).getTag().equals("thum") ? 0 : 1).getTime();
		assertEquals(base(h264), thumb);
		assertTrue(new File(images[0].getParentFile(), thumb + ".jpeg").isFile());
		idle(600);
		v.findViewById(R.id.vr_video).performClick();
		assertEquals(thumb, base(file("video", ".mp4")));

		v.findViewById(R.id.vr_close).performClick();
		// Closing removes the surface, clears the player flag, shows the play button again and
		// empties the device name.
		assertEquals(0, surfaceParent.getChildCount());
		assertFalse(GLFrameRenderer.isPlayer);
		assertEquals(View.VISIBLE, v.findViewById(R.id.playDevice).getVisibility());
		assertEquals("", ((TextView) v.findViewById(R.id.vrdeviceName)).getText().toString());

		// a menu row that leaves the tab closes the stream as well
		vr.startPlay(item(FISH, "fish5678"));
		AppDriver.settle();
		assertTrue(GLFrameRenderer.isPlayer);
		main.findViewById(R.id.leftSnLin).performClick();
		AppDriver.settle();
		assertFalse(GLFrameRenderer.isPlayer);
	}

	static ChooseItem item(String id, String pwd) throws Exception {
		// Builds the item from the JSON keys EqupInfo.parse reads, with "cam" as the name and
		// admin as the local user.
		ChooseItem c = new ChooseItem();
		c.setInfo(EqupInfo.parse(new JSONObject().put("device_id", id).put("device_name", "cam")
				.put("local_user", "admin").put("local_pwd", pwd)));
		return c;
	}

	/** Stream-info reply codes: 6 (wrong device password) and 200 (device gone) end the session, no player. */
	@Test
	public void replyCodesEndTheSession() throws Exception {
		Activity main = AppDriver.start();
		VRFragment vr = vrTab(main);
		View v = vr.getView();
		for (String[] c : new String[][] { { FISH, "wrong" }, { "1000000000006", "yard0000" } }) {
			// The toast is reset each round, so the second case must end with no toast at all,
			// while the first must show username_error.
			ShadowToast.reset();
			vr.startPlay(item(c[0], c[1]));
			AppDriver.settle();
			assertEquals(0, ((FrameLayout) v.findViewById(R.id.surfaceParent)).getChildCount());
			assertEquals(View.GONE, v.findViewById(R.id.vrprogress).getVisibility());
			assertEquals(View.VISIBLE, v.findViewById(R.id.playDevice).getVisibility());
			assertEquals(c[1].equals("wrong") ? main.getString(R.string.username_error) : null, ShadowToast.getTextOfLatestToast());
		}
	}

	/** From the four cruising views to the tunnel view: the cruise button goes and the view stands still. */
	public static void tunnelStopsCruise(View v) {
		// Each click first waits 600 ms of idle time for the double-click guard. sipingImg makes
		// sure the four cruising views are up before yuantongImg is chosen.
		for (int mode : new int[] { R.id.sipingImg, R.id.yuantongImg }) {
			idle(600);
			v.findViewById(R.id.dingshiLin).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(mode).performClick();
		}
		assertEquals(5, GLFrameRenderer.displayMode);
		assertEquals(View.GONE, v.findViewById(R.id.xunhangLin).getVisibility());
		// With displayMode 5 the cruise button is hidden and the horizontal angle stays the same
		// over 600 ms of idle time.
		float h = GLFrameRenderer.hDegrees;
		idle(600);
		assertEquals(h, GLFrameRenderer.hDegrees, 0);
	}

	@Test
	public void tunnelViewStopsTheCruise() throws Exception {
		// No account or binding is needed here; the built item carries the device's credentials
		// itself.
		Activity main = AppDriver.start();
		VRFragment vr = vrTab(main);
		vr.startPlay(item(FISH, "fish5678"));
		AppDriver.settle();
		assertTrue(GLFrameRenderer.isPlayer);
		tunnelStopsCruise(vr.getView());
	}
}
