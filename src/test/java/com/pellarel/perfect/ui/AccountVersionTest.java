/*
 * Tests the version check, both from the version screen and as MainActivity's once-a-day check.
 * serve() writes a version file and points a system property at it, and same() serves 1.0. newer()
 * clears the property and is also called mid-test to switch to the default served version, whose
 * update log is LOG. update() follows the dialog through the download until the downloaded file is
 * refused.
 */
package com.pellarel.perfect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.context.PfContext;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The version check: the version screen and MainActivity's daily check; the update is downloaded, then refused by the signer check. */
public class AccountVersionTest extends AppTest {
	/**
	 * With the version property cleared, the served version carries this log, as update() asserts
	 * after newer().
	 */
	static final String LOG = "1.1: demo cameras and groups";

	@After
	public void newer() {
		// Runs after every test and is also called directly inside tests to switch to the default,
		// newer version.
		System.clearProperty("standin.version");
	}

	/** Has the stand-in serve version 1.0, the app's own. */
	static void same() throws Exception {
		serve("1.0", "");
	}

	/** Has the stand-in serve that version name and update log. */
	static void serve(String name, String log) throws Exception {
		File f = File.createTempFile("version", ".json");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// The strategy is "0" and the link is "update.apk". The name and log are pasted in raw, so
		// they must not contain quotes.
		w.write("{\"version_name\":\"" + name + "\",\"update_log\":\"" + log + "\",\"update_strategy\":\"0\",\"download_link\":\"update.apk\"}");
		w.close();
		System.setProperty("standin.version", f.getPath());
	}

	/** The update dialog shows the log; OK downloads the file, which the signer check refuses. */
	static void update() throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LOG, shadowOf(d).getMessage().toString());
		// The positive button starts the download into a progress dialog.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Waits for the progress dialog to close. Its max must equal the size of stubs/update.apk,
		// and the progress must reach that max.
		AppDriver.until(() -> !p.isShowing());
		assertEquals(new File("stubs/update.apk").length(), p.getMax());
		assertEquals(p.getMax(), p.getProgress());
		assertFalse(p.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upfailed), ShadowToast.getTextOfLatestToast());
		// The refused file starts no further activity.
		assertNull(ShellTest.next());
	}

	@Test
	public void versionScreenFromUserPage() throws Exception {
		same();
		AppDriver.start();
		Activity page = AccountUserPageTest.click(AppDriver.account("account8@mail.test", "pass8"), R.id.leftTopUser);
		Activity ver = AccountUserPageTest.click(page, R.id.versionLin);
		assertEquals("1.0", ((TextView) ver.findViewById(R.id.currVersion)).getText().toString());
		ver.findViewById(R.id.checkVersion).performClick();
		AppDriver.settle();
		assertEquals(ver.getString(R.string.nowLastVersion), ShadowToast.getTextOfLatestToast());
		newer();
		// Runs two rounds, so the field check below shows that the second download counted from
		// zero rather than adding to the first.
		for (int i = 0; i < 2; i++) {
			ver.findViewById(R.id.checkVersion).performClick();
			AppDriver.settle();
			update();
		}
		// the second download counts from 0 again
		assertEquals(new File("stubs/update.apk").length(), ReflectionHelpers.<Integer>getField(ver, "dowmloadFileLength").intValue());
	}

	@Test
	public void mainChecksOncePerDay() throws Exception {
		same();
		AppDriver.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The first start stores today's date under checkVersion. With 1.0 served, no dialog
		// appears.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), PfContext.application.getPreference("checkVersion"));
		newer();
		Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		AppDriver.open(main);
		// A newer version is served, but on the same day no dialog is shown because the date is
		// already stored.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Clearing the date makes the next open check again.
		PfContext.application.savePreference("checkVersion", "");
		AppDriver.open(main);
		update();
	}

	/** Versions compare part by part against the app's 1.0: 0.9.1 is older, a one-part 2 or 3 newer. */
	@Test
	public void versionsCompareByParts() throws Exception {
		// 0.9.1 is older than 1.0, so no dialog appears.
		serve("0.9.1", "");
		AppDriver.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The one-part version "2" compares newer than 1.0, and the dialog shows its log.
		serve("2", "two");
		PfContext.application.savePreference("checkVersion", "");
		AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertEquals("two", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Activity page = AccountUserPageTest.click(AppDriver.account("account9@mail.test", "pass9"), R.id.leftTopUser);
		Activity ver = AccountUserPageTest.click(page, R.id.versionLin);
		// The version screen also reports the latest version when 0.9.1 is served.
		serve("0.9.1", "");
		ver.findViewById(R.id.checkVersion).performClick();
		AppDriver.settle();
		assertEquals(ver.getString(R.string.nowLastVersion), ShadowToast.getTextOfLatestToast());
		serve("3", "three");
		ver.findViewById(R.id.checkVersion).performClick();
		AppDriver.settle();
		assertEquals("three", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
