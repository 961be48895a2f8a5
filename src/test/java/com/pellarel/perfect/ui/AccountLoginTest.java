/*
 * Covers logging in from the menu header, the saved-name history popup on the login screen, and
 * registration with the camera SDK from the main screen. message() and header() read the latest
 * alert and the menu header, and AccountLogoutTest also uses header(). Failed logins report
 * through alert dialogs, while success shows a toast and opens a fresh MainActivity.
 */
package com.pellarel.perfect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.context.PfContext;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log in from the menu header; the login history popup. */
public class AccountLoginTest extends AppTest {
	/**
	 * Login errors appear as alert dialogs, so the tests read the latest dialog's message rather
	 * than a toast.
	 */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Shows the no_login string when logged out and the account name after login.
	 */
	static String header(Activity main) {
		return ((TextView) main.findViewById(R.id.userText)).getText().toString();
	}

	@Test
	public void loginFromMenuHeader() throws Exception {
		Activity main = AppDriver.start();
		AppDriver.register("account1@mail.test", "pass1");
		assertEquals(main.getString(R.string.no_login), header(main));
		main.findViewById(R.id.leftTopUser).performClick();
		Activity login = AppDriver.next();
		// Both fields are empty here, and the inputtype dialog is checked without settling.
		login.findViewById(R.id.loginAction).performClick();
		assertEquals(main.getString(R.string.inputtype), message());
		AppDriver.type(login, R.id.userName, "account1@mail.test");
		AppDriver.type(login, R.id.passWord, "wrong");
		login.findViewById(R.id.loginAction).performClick();
		AppDriver.settle();
		assertEquals("wrong user name or password", message());
		// A failed login starts no further activity.
		assertNull(ShellTest.next());
		AppDriver.type(login, R.id.passWord, "pass1");
		login.findViewById(R.id.loginAction).performClick();
		AppDriver.settle();
		assertEquals(main.getString(R.string.loginsuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// A successful login finishes the login screen and starts a new MainActivity, whose header
		// shows the account.
		Activity main2 = AppDriver.next();
		assertTrue(main2 instanceof MainActivity);
		assertEquals("account1@mail.test", header(main2));
	}

	@Test
	public void historyOffersAndDeletesSavedName() throws Exception {
		AppDriver.start();
		// account() leaves a saved name and password behind, which is why the password field is
		// already filled.
		AppDriver.account("account2@mail.test", "pass2");
		Activity login = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		EditText name = (EditText) login.findViewById(R.id.userName);
		EditText pwd = (EditText) login.findViewById(R.id.passWord);
		assertEquals("pass2", pwd.getText().toString());
		// The popup is reached by field reflection, because the login screen exposes no accessor
		// for it.
		PopupWindow popup = ReflectionHelpers.getField(login, "localeHistoryPopupWindow");
		name.requestFocus();
		// Typing a prefix while the field has focus opens the popup with the one matching saved
		// name.
		name.setText("acc");
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.locale_record);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("account2@mail.test", ((TextView) row.findViewById(R.id.str)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		// Picking a row fills both fields and closes the popup.
		row.performClick();
		assertEquals("account2@mail.test", name.getText().toString());
		assertEquals("pass2", pwd.getText().toString());
		assertFalse(popup.isShowing());
		name.setText("acc");
		// The delete button closes the popup, clears the saved userName and drops the name from
		// the history string in the p2pUser preferences.
		list.getAdapter().getView(0, null, list).findViewById(R.id.del).performClick();
		assertFalse(popup.isShowing());
		assertEquals("", PfContext.application.getPreference("userName"));
		assertFalse(login.getSharedPreferences("p2pUser", 0).getString("history", "").contains("account2"));
	}

	/** A logged-in main screen registers with the camera SDK once, though it resumes before that registration is done. */
	@Test
	public void mainRegistersWithTheSdkOnce() throws Exception {
		AppDriver.start();
		AppDriver.account("account10@mail.test", "pass10");
		MainActivity main;
		synchronized (NativeMediaPlayer.class) { // the SDK's calls wait until the screen has resumed
			// The marker printed inside the lock bounds the output counted below, so registrations
			// from earlier starts are excluded.
			System.out.println("main opened");
			main = (MainActivity) AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		}
		AppDriver.until(main::isJniRegister);
		// The pause gives a late second registration time to print before the count is taken.
		Thread.sleep(500);
		// split with -1 keeps trailing empty pieces, so pieces minus one equals the number of
		// occurrences after the marker, which must be exactly one.
		assertEquals(1, AppDriver.printed("(?s)main opened(.*)").split("start register app to JNI", -1).length - 1);
	}
}
