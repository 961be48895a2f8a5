/*
 * Drives the main screen's shell: menu rows switching tabs, the title bar on rotation, toasts on
 * connectivity broadcasts, a double back press to exit, and destroyed screens leaving the
 * application's list. main starts the app from its launcher intent, then builds MainActivity from
 * the intent that launch starts, so a test holds the controller for lifecycle calls. next reads
 * the class of the next started activity, so a test can check which screen a click asks for
 * without running it.
 */
package com.pellarel.perfect.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.fragment.LivePreviewTest;
import com.pellarel.perfect.rtsp.VideoDeviceListActivity;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's shell: menu rows, rotation, network toasts, back to exit. */
public class ShellTest extends AppTest {
	/** The app as the launcher starts it, keeping the main screen's controller. */
	public static ActivityController<MainActivity> main() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppDriver.services();
		AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The launcher screen's own start of MainActivity is taken from the shadow and rebuilt
		// through a controller, then set up to resumed.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	/** The class name of the next started activity, or null. */
	public static String next() {
		// Each call takes one intent off the queue of started activities, so repeated calls see
		// later launches.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Clicks a menu row and settles the looper; it then checks the title text and that the
	 * fragment with the given tag is visible.
	 */
	static Fragment row(MainActivity main, int id, String tag, String title) {
		main.findViewById(id).performClick();
		AppDriver.settle();
		assertEquals(title, ((TextView) main.findViewById(R.id.topTv)).getText());
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(tag, f.isVisible());
		return f;
	}

	/** "+" in the first cell of the tab's player grid. */
	static void add(Fragment tab) {
		((FrameLayoutScreenView) tab.getView().findViewById(R.id.screen_frame)).getScreen().get(0).getAddActionImg().performClick();
	}

	@Test
	public void menuRowsOpenTheirTabs() throws Exception {
		MainActivity main = main().get();
		assertEquals("Live view", ((TextView) main.findViewById(R.id.topTv)).getText());
		Fragment playback = row(main, R.id.leftPlayBackLin, "PlayBackFragment", "Playback");
		// Without a login, the device manager row starts LoginActivity and the tab does not
		// change, so the title stays Playback.
		main.findViewById(R.id.leftManLin).performClick();
		assertEquals(LoginActivity.class.getName(), next());
		assertEquals("Playback", ((TextView) main.findViewById(R.id.topTv)).getText());
		add(row(main, R.id.leftDirectLin, "DirectFragment", "Direct connection"));
		assertEquals(VideoDeviceListActivity.class.getName(), next());
		row(main, R.id.leftImageLin, "ImageFragment", "Pictures");
		// The VR tab's play button also asks for a login.
		row(main, R.id.leftVrLin, "VRFragment", "VR").getView().findViewById(R.id.playDevice).performClick();
		assertEquals(LoginActivity.class.getName(), next());
		row(main, R.id.leftSnLin, "SnLoginFragment", "Device ID login");
		row(main, R.id.leftDemo, "DemoFragment", "Demo");
		Fragment preview = row(main, R.id.leftPreViewLin, "MuiltPlayerFragment", "Live view");
		assertFalse(playback.isVisible());
		// Pressing "+" on the preview without a login starts LoginActivity and also finishes main.
		add(preview);
		assertEquals(LoginActivity.class.getName(), next());
		assertTrue(main.isFinishing());
	}

	@Test
	public void rotationHidesAndShowsTheTitleBar() throws Exception {
		ActivityController<MainActivity> c = main();
		View title = c.get().findViewById(R.id.headTitle);
		// The qualifier change applies only after configurationChange. Landscape hides the title
		// bar and portrait shows it again.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(View.GONE, title.getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	static void network(NetworkInfo info, String... toasts) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// Toasts are reset before the broadcast, so the count below covers only this change.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.settle();
		// The count must match exactly. For example, going from mobile to wifi gives two toasts,
		// and losing the network gives one.
		assertEquals(toasts.length, ShadowToast.shownToastCount());
		for (String t : toasts) {
			assertTrue(t, ShadowToast.showedToast(t));
		}
	}

	static NetworkInfo net(int type) {
		// Builds a network info that is connected and available, of the given type, with subtype
		// 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void networkToastsWhenConnectivityChanges() throws Exception {
		main();
		// The first connection toasts only the current network, with an empty name for mobile; a
		// later change also toasts "The network changed".
		network(net(ConnectivityManager.TYPE_MOBILE), "Current network: ");
		network(net(ConnectivityManager.TYPE_WIFI), "The network changed", "Current network: wifi");
		network(null, "The network is unavailable");
		network(net(ConnectivityManager.TYPE_MOBILE), "The network changed", "Current network: ");
	}

	/** Stands for the last activity PfApplication.exist() finishes: the exit path stops there, before System.exit. */
	public static class Stopper extends Activity {
		@Override
		public void finish() {
			// Throwing stops the exit path at this activity's finish, before the process would
			// exit, and the test catches the throw.
			throw new Exit();
		}
	}

	/**
	 * Extends Error rather than Exception, so catch blocks for Exception on the way up do not stop
	 * it.
	 */
	static class Exit extends Error {
	}

	public static void back(Activity a) {
		// Sends a down and an up event, as a real key press does.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceClosesThePlayersAndExits() throws Exception {
		AppDriver.start();
		Activity main = AppDriver.account("shell1@mail.test", "shellpw1");
		AppDriver.bind("1000000000001", "admin", "door1234");
		final FrameLayoutScreenView grid = (FrameLayoutScreenView) main.findViewById(R.id.screen_frame);
		LivePreviewTest.pick(main, grid, 0, "Default", "Front Door");
		AppDriver.until(grid::isPlaying);

		// Registered last with the application, so it is the last screen the exit path finishes.
		PfContext.application.addActivity(Robolectric.buildActivity(Stopper.class).create().get());
		back(main);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// Waiting 2.1 seconds lets the first press expire, so the next press counts as a new first
		// press and only toasts again.
		Thread.sleep(2100);
		ShadowToast.reset();
		back(main);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		try {
			// A third press within the window exits: the grid stops playing and main finishes
			// before Stopper's finish throws.
			back(main);
			fail("no exit");
		} catch (Exit e) {
			assertFalse(grid.isPlaying());
			assertTrue(main.isFinishing());
		}
	}

	/** A destroyed screen leaves the application's list of open screens. */
	@Test
	public void destroyedScreensLeaveTheAppsList() throws Exception {
		ActivityController<MainActivity> main = main();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// Reads the application's private list "activitys"; both controllers' activities must be
		// in it after setup.
		List<Activity> open = ReflectionHelpers.getField(PfContext.application, "activitys");
		assertTrue(open.contains(main.get()) && open.contains(login.get()));
		// Each screen is taken through pause, stop and destroy; after that, neither may be left in
		// the list.
		login.pause().stop().destroy();
		main.pause().stop().destroy();
		assertFalse(open.contains(main.get()) || open.contains(login.get()));
	}
}
