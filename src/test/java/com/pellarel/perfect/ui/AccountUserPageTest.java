/*
 * Covers the user page opened from the menu header, where the nickname, real name and password are
 * changed in turn. click() and save() are also shared by the other account tests. The main screen
 * is paused and resumed by hand around the nickname change so its header shows the new name. A
 * password change ends the session.
 */
package com.pellarel.perfect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.UserInfo;
import com.pellarel.perfect.context.PfContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user page from the menu header: nickname, real name and password. */
public class AccountUserPageTest extends AppTest {
	/**
	 * Clicks the view and returns the activity that the click started, as reported by
	 * AppDriver.next().
	 */
	static Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return AppDriver.next();
	}

	/**
	 * Types into one field, clicks the save button and settles, so the reply's toast is ready to
	 * assert.
	 */
	static void save(Activity a, int field, String text, int button) {
		AppDriver.type(a, field, text);
		a.findViewById(button).performClick();
		AppDriver.settle();
	}

	@Test
	public void changeNickRealNameAndPassword() throws Exception {
		AppDriver.start();
		Activity main = AppDriver.account("account4@mail.test", "pass4");
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Main is paused by hand before the page opens, and resumed after the nickname is saved.
		// The header check then sees what main shows once it resumes.
		in.callActivityOnPause(main);
		Activity page = click(main, R.id.leftTopUser);
		Activity nick = click(page, R.id.nickNameLin);
		save(nick, R.id.subName, "Nick4", R.id.subNameSave);
		assertEquals(main.getString(R.string.set_nickname_success), ShadowToast.getTextOfLatestToast());
		assertTrue(nick.isFinishing());
		in.callActivityOnResume(main);
		AppDriver.settle();
		assertEquals("Nick4", AccountLoginTest.header(main));
		Activity real = click(page, R.id.realNameLin);
		save(real, R.id.realName, "Real Four", R.id.realNameSave);
		assertEquals(main.getString(R.string.set_realname_success), ShadowToast.getTextOfLatestToast());
		// The real name is written into the cached userInfo.
		assertEquals("Real Four", ((UserInfo) PfContext.application.getBusinessDate("userInfo")).getRealName());
		Activity pwd = click(page, R.id.changePwdLin);
		AppDriver.type(pwd, R.id.newPwd, "new4");
		AppDriver.type(pwd, R.id.newPwdAgain, "new4");
		// The new-password fields are typed once. Each save retypes only the old password, and a
		// wrong one shows the server's message.
		save(pwd, R.id.orginPwd, "bad4", R.id.changePwdSave);
		assertEquals("old password is wrong", ShadowToast.getTextOfLatestToast());
		save(pwd, R.id.orginPwd, "pass4", R.id.changePwdSave);
		assertEquals(main.getString(R.string.changepwd_success), ShadowToast.getTextOfLatestToast());
		// A successful change finishes main and the page, clears islogin and opens the login
		// screen.
		assertTrue(main.isFinishing() && page.isFinishing());
		assertFalse(PfContext.application.getBooleanPreference("islogin"));
		assertEquals(LoginActivity.class.getName(), ShellTest.next());
	}
}
