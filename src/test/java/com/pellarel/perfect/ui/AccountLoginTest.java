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
import com.pellarel.perfect.context.PfContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Log in from the menu header; the login history popup. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	@BeforeClass
	public static void cloud() throws Exception {
		AppDriver.cloud();
	}

	@Before
	public void fresh() throws Exception {
		AppDriver.freshCloud();
	}

	/** Registers through the register screen (the session cookie must be in place). */
	static void register(String user, String pwd) throws Exception {
		Activity r = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		AppDriver.type(r, R.id.registerName, user);
		AppDriver.type(r, R.id.registerPwd, pwd);
		AppDriver.type(r, R.id.registerPwdEnsure, pwd);
		AppDriver.type(r, R.id.checkString, AppDriver.printed("captcha (\\w+)"));
		r.findViewById(R.id.registerAction).performClick();
		AppDriver.settle();
		assertTrue(r.isFinishing());
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String header(Activity main) {
		return ((TextView) main.findViewById(R.id.userText)).getText().toString();
	}

	@Test
	public void loginFromMenuHeader() throws Exception {
		Activity main = AppDriver.start();
		register("account1@mail.test", "pass1");
		assertEquals(main.getString(R.string.no_login), header(main));
		main.findViewById(R.id.leftTopUser).performClick();
		Activity login = AppDriver.open(next());
		login.findViewById(R.id.loginAction).performClick();
		assertEquals(main.getString(R.string.inputtype), message());
		AppDriver.type(login, R.id.userName, "account1@mail.test");
		AppDriver.type(login, R.id.passWord, "wrong");
		login.findViewById(R.id.loginAction).performClick();
		AppDriver.settle();
		assertEquals("wrong user name or password", message());
		assertNull(next());
		AppDriver.type(login, R.id.passWord, "pass1");
		login.findViewById(R.id.loginAction).performClick();
		AppDriver.settle();
		assertEquals(main.getString(R.string.loginsuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		Activity main2 = AppDriver.open(next());
		assertTrue(main2 instanceof MainActivity);
		assertEquals("account1@mail.test", header(main2));
	}

	@Test
	public void historyOffersAndDeletesSavedName() throws Exception {
		AppDriver.start();
		register("account2@mail.test", "pass2");
		AppDriver.login("account2@mail.test", "pass2");
		Activity login = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		EditText name = (EditText) login.findViewById(R.id.userName);
		EditText pwd = (EditText) login.findViewById(R.id.passWord);
		assertEquals("pass2", pwd.getText().toString());
		Field f = LoginActivity.class.getDeclaredField("localeHistoryPopupWindow");
		f.setAccessible(true);
		PopupWindow popup = (PopupWindow) f.get(login);
		name.requestFocus();
		name.setText("acc");
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.locale_record);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("account2@mail.test", ((TextView) row.findViewById(R.id.str)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		row.performClick();
		assertEquals("account2@mail.test", name.getText().toString());
		assertEquals("pass2", pwd.getText().toString());
		assertFalse(popup.isShowing());
		name.setText("acc");
		list.getAdapter().getView(0, null, list).findViewById(R.id.del).performClick();
		assertFalse(popup.isShowing());
		assertEquals("", PfContext.application.getPreference("userName"));
		assertFalse(login.getSharedPreferences("p2pUser", 0).getString("history", "").contains("account2"));
	}
}
