package com.pellarel.perfect;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.pellarel.perfect.service.APPService;
import com.pellarel.perfect.service.CheckNetWorkService;

import standin.cloud.CloudServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the cloud stand-in started once per JVM, and the main looper run until the app settles. */
public final class AppDriver {

	private AppDriver() {
	}

	/** The cloud stand-in's address; call it from @BeforeClass, before the app's classes read the setting. */
	public static synchronized String cloud() throws IOException {
		if (System.getProperty("freeip.server") == null) {
			CloudServer server = CloudServer.start(0);
			System.setProperty("freeip.server", "http://127.0.0.1:" + server.port() + "/as/");
		}
		return System.getProperty("freeip.server");
	}

	/** Does what Android does for the app's services: creates each one and hands its binder to bindService. */
	public static void services() {
		bind(Robolectric.buildService(CheckNetWorkService.class).create().get());
		bind(Robolectric.buildService(APPService.class).create().get());
	}

	private static void bind(Service service) {
		Intent intent = new Intent(service, service.getClass());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, intent.getComponent(), service.onBind(intent));
	}

	/** Runs the main looper, with its delayed messages, until nothing has come for a while. */
	public static void settle() {
		long quiet = System.currentTimeMillis();
		long end = quiet + 10000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 400) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet = System.currentTimeMillis();
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Creates, starts and resumes the activity an intent names, then lets it settle. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the text views that show under a view. */
	public static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		collect(view, found);
		return found;
	}

	private static void collect(View view, List<String> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), found);
			}
		}
	}
}
