/*
 * Walks the forgot-password flow that starts from the login screen. An empty address is refused by
 * a toast. The typed address is carried to the check screen. A wrong code is refused and the
 * screen stays open. The code read from printed output is accepted, after which the new password
 * logs in to MainActivity.
 */
package com.pellarel.perfect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password: the e-mailed code (printed by the stand-in) sets a new one. */
public class AccountForgotPwdTest extends AppTest {
	/**
	 * Types the code, submits it and settles, so the toast from the reply is present before the
	 * caller asserts on it.
	 */
	static void change(Activity check, String code) {
		AppDriver.type(check, R.id.changeVerifyCode, code);
		check.findViewById(R.id.change).performClick();
		AppDriver.settle();
	}

	@Test
	public void resetWithMailedCode() throws Exception {
		AppDriver.start();
		AppDriver.register("account5@mail.test", "pass5");
		Activity login = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		Activity forgot = AccountUserPageTest.click(login, R.id.forgmentPwd);
		// Pressing next with no address gives the inputError toast.
		forgot.findViewById(R.id.nextAction).performClick();
		assertEquals(forgot.getString(R.string.inputError), ShadowToast.getTextOfLatestToast());
		AppDriver.type(forgot, R.id.forgotaddress, "account5@mail.test");
		Activity check = AccountUserPageTest.click(forgot, R.id.nextAction);
		assertEquals("account5@mail.test", ((TextView) check.findViewById(R.id.emailText)).getText().toString());
		AppDriver.type(check, R.id.changePwd, "new5");
		AppDriver.type(check, R.id.changePwdEnsure, "new5");
		change(check, "wrong");
		assertEquals(check.getString(R.string.checkStringFailed), ShadowToast.getTextOfLatestToast());
		assertFalse(check.isFinishing());
		// The code is pulled by regex from output printed for that address. It is then submitted,
		// and the screen finishes.
		change(check, AppDriver.printed("reset code for account5@mail.test: (\\w+)"));
		assertEquals(check.getString(R.string.changesucc), ShadowToast.getTextOfLatestToast());
		assertTrue(check.isFinishing());
		assertTrue(AppDriver.login("account5@mail.test", "new5") instanceof MainActivity);
	}
}
