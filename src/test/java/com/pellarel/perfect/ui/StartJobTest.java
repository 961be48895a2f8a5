/*
 * Tests of the app's launch path. On success, the splash stores the session cookie (the test
 * compares it with the one in the logged reply) and the main screen opens on the multi-view
 * preview. With the cloud service stopped, a non-cancelable exit dialog appears and no cookie is
 * saved. If Back closes the splash while the request hangs, its later failure shows no dialog. The
 * tests that stop the cloud service restart it in finally so later tests find it running.
 */
package com.pellarel.perfect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.fragment.MuiltPlayerFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/** The start job: the splash fetches a session cookie and opens the main screen on the live preview. */
public class StartJobTest extends AppTest {
	@Test
	public void splashSavesCookieAndOpensPreview() throws Exception {
		FragmentActivity main = (FragmentActivity) AppDriver.start();
		String cookie = PfContext.application.getPreference("cookie");
		// The regex takes the "data" field of the 200 reply logged for getCookie, which must equal
		// the saved preference.
		assertEquals(AppDriver.printed("getCookie sid= -> 200 .*\"data\":\"(\\w+)\""), cookie);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("MuiltPlayerFragment") instanceof MuiltPlayerFragment);
		assertEquals(main.getString(R.string.left_preview), ((TextView) main.findViewById(R.id.topTv)).getText().toString());
	}

	@Test
	public void serviceDownShowsExitDialog() throws Exception {
		AppDriver.stopCloud();
		try {
			AppDriver.services();
			Application app = RuntimeEnvironment.getApplication();
			// The launcher intent opens the splash the way the home screen would.
			AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.outSystem), shadowOf(d).getMessage().toString());
			assertFalse(shadowOf(d).isCancelable());
			assertNull(ShellTest.next());
			// After the failure, the cookie preference is left empty.
			assertEquals("", PfContext.application.getPreference("cookie"));
		} finally {
			AppDriver.freshCloud();
		}
	}

	/** Back on the splash while the cookie request hangs; the request's failure then shows nothing on the closed splash. */
	@Test
	public void backBeforeTheServiceFailsShowsNoDialog() throws Exception {
		AppDriver.stopCloud();
		URL url = new URL(PfContext.totalURL);
		// A socket bound to totalURL's host and port accepts the connection but never answers, so
		// the cookie request hangs. Address reuse lets it take the port the stopped service used,
		// and the 15 s timeout bounds accept().
		ServerSocket hung = new ServerSocket();
		try {
			hung.setReuseAddress(true);
			hung.setSoTimeout(15000);
			hung.bind(new InetSocketAddress(url.getHost(), url.getPort()));
			AppDriver.services();
			Application app = RuntimeEnvironment.getApplication();
			Activity splash = AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			// accept() returns only once the splash has connected, so Back arrives while the
			// request is in flight.
			Socket request = hung.accept();
			splash.onBackPressed();
			assertTrue(splash.isFinishing());
			// The marker ensures the regex below matches only an exception logged after the splash
			// closed.
			System.out.println("splash closed");
			// Closing both sockets makes the pending request fail.
			hung.close();
			request.close();
			AppDriver.until(() -> AppDriver.printed("(?s)splash closed.*(Exception error)"));
			AppDriver.settle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Closing again here does no harm when the socket is already closed, and it frees the
			// port if the test failed before that.
			hung.close();
			AppDriver.freshCloud();
		}
	}
}
