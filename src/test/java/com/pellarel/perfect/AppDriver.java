package com.pellarel.perfect;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.service.APPService;
import com.pellarel.perfect.service.CheckNetWorkService;
import com.pellarel.perfect.ui.LoginActivity;
import com.pellarel.perfect.ui.RegisterActivity;

import standin.cloud.CloudServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the cloud stand-in started once per JVM, and the main looper run until the app settles. */
public final class AppDriver {

	private AppDriver() {
	}

	/** The cloud stand-in's address; call it from @BeforeClass, before the app's classes read the setting. */
	public static synchronized String cloud() throws IOException {
		// once per Robolectric sandbox (each has its own copy of this class and of the app's), unless the
		// setting was given from outside
		if (server == null && (System.getProperty("freeip.server") == null || Boolean.getBoolean("standin.cloud"))) {
			System.setOut(new PrintStream(new TeeStream(System.out), true));
			server = CloudServer.start(0);
			System.setProperty("freeip.server", "http://127.0.0.1:" + server.port() + "/as/");
			System.setProperty("standin.cloud", "true");
		}
		return System.getProperty("freeip.server");
	}

	/**
	 * One per sandbox's copy of this class. It stays null when the setting came from outside.
	 */
	private static CloudServer server;

	/** Stops the cloud stand-in, as when the service is down; freshCloud() brings a new one up. */
	public static synchronized void stopCloud() {
		server.stop();
	}

	/** A new cloud stand-in with no accounts, on the same port; call it from @Before. */
	public static synchronized void freshCloud() throws IOException {
		// Covers a test class with no @BeforeClass. With an outside setting nothing is restarted.
		cloud();
		if (server != null) {
			int port = server.port();
			server.stop();
			// Same port, so the address the app already read from freeip.server still reaches it.
			server = CloudServer.start(port);
		}
	}

	/** The last text that the console printed for the pattern's first group (the stand-in's "e-mail"). */
	public static String printed(String regex) {
		// Searches everything printed so far and keeps the last match, so a newer captcha replaces
		// an older one. Answers null when nothing matches. The pattern needs a group 1.
		Matcher m = Pattern.compile(regex).matcher(console.toString());
		String found = null;
		while (m.find()) {
			found = m.group(1);
		}
		return found;
	}

	private static final StringBuffer console = new StringBuffer();

	private static class TeeStream extends OutputStream {
		private final OutputStream out;

		TeeStream(OutputStream out) {
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			// Each byte becomes one char, so only ASCII output reads back as printed.
			console.append((char) b);
		}
	}

	/** The app as the launcher starts it: services, splash, cookie, then the main screen. */
	public static Activity start() throws Exception {
		// Binders go in before the launcher activity starts, so its bindService calls find them.
		services();
		Context app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return next();
	}

	/** Registers an account through the register screen and logs in with it through the login screen. */
	public static Activity account(String user, String password) throws Exception {
		register(user, password);
		return login(user, password);
	}

	/** Registers an account through the register screen (the session cookie must be in place). */
	public static void register(String user, String password) throws Exception {
		Activity register = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		// The cookie is the session, so only captchas served to this app's session match.
		final String captcha = "sid=" + PfContext.application.getPreference("cookie") + " -> 200 captcha (\\w+)";
		until(() -> printed(captcha));
		type(register, R.id.registerName, user);
		type(register, R.id.registerPwd, password);
		type(register, R.id.registerPwdEnsure, password);
		// Read again, so the latest captcha for the session is used.
		type(register, R.id.checkString, printed(captcha));
		register.findViewById(R.id.registerAction).performClick();
		// The screen finishes only when the register succeeds. Otherwise until() fails after 15 s.
		until(register::isFinishing);
	}

	/** Logs in through the login screen and answers the screen it opens. */
	public static Activity login(String user, String password) throws Exception {
		Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.userName, user);
		type(login, R.id.passWord, password);
		login.findViewById(R.id.loginAction).performClick();
		return next();
	}

	/** Waits for the activity that the app starts next, and opens it. */
	public static Activity next() throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// opened once.
		return open(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
	}

	/**
	 * Runs the main looper, its clock going with real time, until the check answers something other
	 * than null or false, and answers that.
	 */
	public static <T> T until(Callable<T> check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// The check runs before any looping, so a check that already holds returns at once.
		for (T got = check.call(); ; got = check.call()) {
			// Only null and Boolean.FALSE count as not yet. A Boolean check answers TRUE.
			if (got != null && !Boolean.FALSE.equals(got)) {
				return got;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Both clocks move about 20 ms per round: the looper's by idleFor, and real time by
			// the sleep, for the network threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper with its clock moved on by that many milliseconds. */
	public static void idle(int ms) {
		// No sleep here, so background threads get no extra time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void untilToast(int res) throws Exception {
		untilToast(RuntimeEnvironment.getApplication().getString(res));
	}

	/** Runs the main looper until the latest toast shows the text. */
	public static void untilToast(final String text) throws Exception {
		// Only the latest toast counts. If a later toast covers this text, this times out.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A cloud call with the app's session, made as the app makes it; answers the reply. */
	public static String post(String url, String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Pairs of key and value. An odd count throws, and a repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		final String[] got = new String[1];
		HttpInferaceFactory.getPostResponse(url, params, new HttpInferaceFactory.postCallBack() {
			public void responseSuccess(String response) {
				got[0] = response;
			}

			public void responseError(int errorCode) {
				got[0] = "error " + errorCode;
			}
		});
		// Null when neither callback has run by the time getPostResponse returns.
		return got[0];
	}

	/** Binds a cloud camera to the logged-in account as the app's add-device path does; fails unless the cloud agrees. */
	public static void bind(String id, String user, String password) {
		String reply = post(PfContext.actionBindDeviceUrl, "device_id", id, "local_user", user, "local_pwd", password);
		// An "error N" reply fails here too.
		if (!reply.contains("\"code\":0")) {
			throw new AssertionError(reply);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Does what Android does for the app's services: creates each one and hands its binder to bindService. */
	public static void services() {
		bind(Robolectric.buildService(CheckNetWorkService.class).create().get());
		bind(Robolectric.buildService(APPService.class).create().get());
	}

	private static void bind(Service service) {
		// The intent names the service's class, so a bindService for that class gets this binder.
		Intent intent = new Intent(service, service.getClass());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, intent.getComponent(), service.onBind(intent));
	}

	/** Runs the main looper until nothing has come for a while; its clock stands still, so delayed messages wait. */
	public static void settle() {
		long quiet = System.currentTimeMillis();
		long end = quiet + 10000;
		// Ends after 400 ms of real time with no pending work, or after 10 s at most.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 400) {
			// Pending work resets the quiet timer.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet = System.currentTimeMillis();
			}
			// The looper's clock does not move, so messages posted with a delay stay queued.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends settling at once.
				return;
			}
		}
	}

	/** Creates, starts and resumes the activity an intent names, then lets it settle. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent must name a component, and that class must be an Activity.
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
		// A view that is not visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out. Buttons are text views, so their labels count too.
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
