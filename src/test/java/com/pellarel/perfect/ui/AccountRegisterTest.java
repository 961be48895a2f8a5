/*
 * Drives the register screen from the login screen. fill() types the form and the captcha read
 * from printed output, then submits and settles. Mismatched passwords are refused. A good form
 * registers and finishes the screen. A second registration of the same name is flagged when focus
 * leaves the name field and is not accepted on submit.
 */
package com.pellarel.perfect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register from the login screen: captcha, a taken name, mismatched passwords, then a good form. */
public class AccountRegisterTest extends AppTest {
	/**
	 * The captcha is not read from the image. It is matched out of printed output, so each fill
	 * submits a code taken from that output.
	 */
	static void fill(Activity r, String user, String pwd, String ensure) {
		AppDriver.type(r, R.id.registerName, user);
		AppDriver.type(r, R.id.registerPwd, pwd);
		AppDriver.type(r, R.id.registerPwdEnsure, ensure);
		AppDriver.type(r, R.id.checkString, AppDriver.printed("captcha (\\w+)"));
		r.findViewById(R.id.registerAction).performClick();
		AppDriver.settle();
	}

	@Test
	public void registerThenLogin() throws Exception {
		AppDriver.start();
		Activity login = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		Activity reg = AccountUserPageTest.click(login, R.id.register);
		// The captcha is drawn as a bitmap background 100 px wide.
		assertEquals(100, ((BitmapDrawable) reg.findViewById(R.id.checkImage).getBackground()).getBitmap().getWidth());
		// Passwords "pass3" and "pass33" differ, which gives the ensurePwdFailed toast.
		fill(reg, "account3@mail.test", "pass3", "pass33");
		assertEquals(reg.getString(R.string.ensurePwdFailed), ShadowToast.getTextOfLatestToast());
		fill(reg, "account3@mail.test", "pass3", "pass3");
		assertEquals(reg.getString(R.string.registerSucces), ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());

		Activity again = AccountUserPageTest.click(login, R.id.register);
		View name = again.findViewById(R.id.registerName);
		// Focus moves from the name field to the password field, and that move shows the tip row
		// saying the e-mail is taken.
		name.requestFocus();
		AppDriver.type(again, R.id.registerName, "account3@mail.test");
		again.findViewById(R.id.registerPwd).requestFocus();
		AppDriver.settle();
		assertTrue(again.findViewById(R.id.registertip_row).isShown());
		assertEquals("this e-mail is already registered", ((TextView) again.findViewById(R.id.registertip)).getText().toString());
		// Submitting the taken name anyway leaves the screen open. The printed signupAdd reply is
		// code 0, and the first password still logs in.
		fill(again, "account3@mail.test", "other", "other");
		assertFalse(again.isFinishing());
		assertEquals("{\"code\":0}", AppDriver.printed("signupAdd sid=\\w+ -> 200 (.*)"));
		assertTrue(AppDriver.login("account3@mail.test", "pass3") instanceof MainActivity);
	}
}
