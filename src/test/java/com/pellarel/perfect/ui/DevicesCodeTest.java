/*
 * Opens the add-device screen with a capture string, then checks which device id it keeps and when
 * its add button shows. add brings up the services and then starts the screen. id reads the id
 * field, and submit reads the add button's visibility. The test tries one scanned capture and one
 * short capture in turn.
 */
package com.pellarel.perfect.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The device id a scan or the keyboard gives the add screen. */
public class DevicesCodeTest extends AppTest {
	/**
	 * The capture goes in under the extra key "capture". The services are brought up before the
	 * screen opens.
	 */
	static Activity add(String capture) throws Exception {
		AppDriver.services();
		return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class).putExtra("capture", capture));
	}

	static String id(Activity a) {
		return ((TextView) a.findViewById(R.id.device_Id)).getText().toString();
	}

	/**
	 * Returns View.VISIBLE or View.GONE rather than a boolean, so the assertions compare against
	 * those constants.
	 */
	static int submit(Activity a) {
		return a.findViewById(R.id.addAction).getVisibility();
	}

	@Test
	public void aScanKeepsThe13DigitIdAndAShortOneIsRefused() throws Exception {
		// The capture has a prefix before its 13 digits. The screen keeps only the digits and
		// disables the field, so a scanned id cannot be edited.
		Activity a = add("SN:1000000000003");
		assertEquals("the id is the code's last 13 digits", "1000000000003", id(a));
		assertFalse(a.findViewById(R.id.device_Id).isEnabled());
		assertEquals(View.VISIBLE, submit(a));
		// The button is visible, but clicking it still toasts sn_input_error and starts nothing;
		// ShellTest.next() returning null shows that no activity was launched.
		a.findViewById(R.id.addAction).performClick();
		assertEquals(a.getString(R.string.sn_input_error), ShadowToast.getTextOfLatestToast());
		assertNull("no next screen", ShellTest.next());

		// Twelve digits is one short of 13, so the screen toasts lengthError, leaves the field
		// empty and hides the add button.
		a = add("100000000000");
		assertEquals(a.getString(R.string.lengthError), ShadowToast.getTextOfLatestToast());
		assertEquals("", id(a));
		assertEquals(View.GONE, submit(a));
		// Exactly 13 digits shows the button, and 14 hides it again, so the rule is an exact
		// length, not a minimum.
		AppDriver.type(a, R.id.device_Id, "1000000000001");
		assertEquals(View.VISIBLE, submit(a));
		AppDriver.type(a, R.id.device_Id, "10000000000012");
		assertEquals(View.GONE, submit(a));
	}
}
