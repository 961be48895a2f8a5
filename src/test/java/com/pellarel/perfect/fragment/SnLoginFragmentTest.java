/*
 * Covers the device-serial login tab. It checks that empty fields are refused, and that a serial
 * can be filled in from the QR scanner. It also covers the cloud's answers for a known and an
 * unknown serial, the VR player opened for the fisheye device, and the history popup that refills
 * all three fields. login types the three fields and waits for the next started activity. snTab
 * opens the tab on a freshly started app.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.ui.CaptureActivity;
import com.pellarel.perfect.ui.DevicesJobsTest;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.SNPreViewActivity;
import com.pellarel.perfect.ui.SnVideoPlayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.pellarel.perfect.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device-id (SN) login tab against the cloud and camera stand-ins. */
public class SnLoginFragmentTest extends AppTest {
	/** Logs in on the SN tab and returns the screen it opens. */
	public static Intent login(Activity main, String sn, String user, String pwd) throws Exception {
		AppDriver.type(main, R.id.snInput, sn);
		AppDriver.type(main, R.id.deviceUser, user);
		AppDriver.type(main, R.id.devicepassWord, pwd);
		main.findViewById(R.id.snLoginAction).performClick();
		// until keeps polling until an activity has been started, and returns that intent.
		return until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	public static Activity snTab() throws Exception {
		Activity main = AppDriver.start();
		main.findViewById(R.id.leftSnLin).performClick();
		AppDriver.settle();
		return main;
	}

	static void refused(Activity main, int toast) {
		// The refusal toast is expected straight after the click, with no wait, so it comes from
		// input checks before any request.
		main.findViewById(R.id.snLoginAction).performClick();
		assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void snLogin() throws Exception {
		Activity main = snTab();
		// Checks come in a fixed order, account, then password, then serial, and each field filled
		// reveals the next refusal.
		refused(main, R.string.account_is_null);
		AppDriver.type(main, R.id.deviceUser, "admin");
		refused(main, R.string.password_is_null);
		AppDriver.type(main, R.id.devicepassWord, "nvr4pass");
		refused(main, R.string.inputHint);

		// the serial from the scanner
		main.findViewById(R.id.snScan).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		// The scanner is started with the snlogin flag; CaptureActivity decodes a 200 by 200 QR
		// image of the serial and its result is fed back to main.
		assertTrue(scan.getBooleanExtra("snlogin", false));
		CaptureActivity cap = (CaptureActivity) AppDriver.open(scan);
		cap.decode(DevicesJobsTest.qr("1000000000002"), 200, 200);
		shadowOf(main).receiveResult(scan, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		assertEquals("1000000000002", ((TextView) main.findViewById(R.id.snInput)).getText().toString());
		main.findViewById(R.id.snLoginAction).performClick();
		Intent next = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(SNPreViewActivity.class.getName(), next.getComponent().getClassName());
		// A known serial opens SNPreViewActivity, marks main as a temporary registration and
		// stores the device under "sndevice" with the typed credentials.
		assertTrue(((MainActivity) main).isTempRegister);
		EqupInfo nvr = (EqupInfo) PfContext.application.getBusinessDate("sndevice");
		assertEquals("1000000000002 Warehouse NVR admin nvr4pass",
				nvr.getEqupId() + " " + nvr.getDeviceName() + " " + nvr.getLocalUser() + " " + nvr.getLocalPwd());

		// a serial the cloud doesn't know
		AppDriver.type(main, R.id.snInput, "1000000000099");
		AppDriver.type(main, R.id.deviceUser, "admin");
		AppDriver.type(main, R.id.devicepassWord, "x");
		main.findViewById(R.id.snLoginAction).performClick();
		AppDriver.untilToast("no such device");

		// the fisheye camera opens the VR player, which the camera refuses: wrong password
		next = login(main, "1000000000003", "admin", "wrong");
		assertEquals(SnVideoPlayActivity.class.getName(), next.getComponent().getClassName());
		Activity svp = AppDriver.open(next);
		assertEquals(main.getString(R.string.username_error), ShadowToast.getTextOfLatestToast());
		assertTrue(svp.isFinishing());

		// the history offers both serials with their accounts
		TextView sn = (TextView) main.findViewById(R.id.snInput);
		// Clearing, focusing and then typing an 11-character prefix brings up the history popup.
		// It lists both serials used above.
		sn.setText("");
		sn.requestFocus();
		sn.setText("10000000000");
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.locale_record);
		ListAdapter a = l.getAdapter();
		assertEquals(2, a.getCount());
		View row = a.getView(0, null, l);
		assertEquals("[1000000000002]", AppDriver.texts(row).toString());
		// Clicking a history row fills the serial, the user and the password that were saved with
		// it.
		row.performClick();
		assertEquals("1000000000002 admin nvr4pass", AppDriver.texts(main.findViewById(R.id.snInput)).get(0) + " "
				+ AppDriver.texts(main.findViewById(R.id.deviceUser)).get(0) + " "
				+ ((TextView) main.findViewById(R.id.devicepassWord)).getText());
	}
}
