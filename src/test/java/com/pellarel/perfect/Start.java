/*
 * Start does not extend AppTest, so one cloud server serves the whole run and no fresh one is made
 * per test. The walk ends when three seconds of wall time pass with no new activity started; each
 * round's settling can run past that mark, since one settle call may last up to ten seconds. The
 * saved bitmap is at least one pixel on each side even if the last window was never laid out.
 */
package com.pellarel.perfect;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric (the app's host here) creates PfApplication and launches the manifest's
 * LAUNCHER activity against the cloud stand-in, follows each screen the app opens, prints it and
 * saves the last one as target/start.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@BeforeClass
	public static void cloud() throws Exception {
		AppDriver.cloud();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// The services are bound before the first activity opens, so the app's bindService calls
		// find the binders that AppDriver registered.
		AppDriver.services();
		// intent turns null once a wait window ends without a started activity; activity then
		// holds the last screen opened.
		while (intent != null) {
			activity = AppDriver.open(intent);
			System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppDriver.texts(activity));
			// getLatestDialog can answer null or a dialog already dismissed, so both checks are
			// needed before printing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("   dialog: " + AppDriver.texts(dialog.getWindow().getDecorView()));
			}
			long wait = System.currentTimeMillis() + 3000;
			// getNextStartedActivity consumes the intent it answers, so each start is opened once.
			while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < wait) {
				AppDriver.settle();
			}
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, which an unmeasured decor view would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("last screen saved as " + png.getAbsolutePath());
	}
}
