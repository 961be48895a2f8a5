/*
 * Tests logging out from the menu and the silent re-login on a restart. A restart is modelled by
 * removing userInfo and fromLogin from memory while the preferences stay. The saved password then
 * decides between a renewed session and a fall-back to the login screen.
 */
package com.pellarel.perfect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.context.PfContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log out from the menu; the silent re-login with the saved account. */
public class AccountLogoutTest extends AppTest {
	@Test
	public void logoutFromMenu() throws Exception {
		AppDriver.start();
		Activity main = AppDriver.account("account6@mail.test", "pass6");
		assertEquals("account6@mail.test", AccountLoginTest.header(main));
		// Logout clears the header and userInfo at once.
		main.findViewById(R.id.logoutLin).performClick();
		assertEquals(main.getString(R.string.no_login), AccountLoginTest.header(main));
		assertNull(PfContext.application.getBusinessDate("userInfo"));
		// islogin is checked only after idling 500 ms. By then the main screen is finishing and
		// the login screen is the next one started.
		AppDriver.idle(500);
		assertFalse(PfContext.application.getBooleanPreference("islogin"));
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), ShellTest.next());
	}

	/** A restarted app (no profile in memory) logs in again with the saved account, or falls back to login. */
	@Test
	public void silentReloginWithSavedAccount() throws Exception {
		AppDriver.start();
		AppDriver.account("account7@mail.test", "pass7");
		// With both values gone, the next start behaves as a fresh process that has only its
		// preferences.
		PfContext.application.removeBusinessDate("userInfo");
		PfContext.application.removeBusinessDate("fromLogin");
		Activity main = AppDriver.start();
		assertEquals("account7@mail.test", AccountLoginTest.header(main));
		// The saved cookie must equal the data field of the printed reAuthority reply.
		assertEquals(AppDriver.printed("reAuthority sid=\\w+ -> 200 .*\"data\":\"(\\w+)\""),
				PfContext.application.getPreference("cookie"));
		PfContext.application.removeBusinessDate("userInfo");
		// With a stale password the re-login fails: a session_error toast, islogin false and the
		// login screen next.
		PfContext.application.savePreference("passWord", "stale");
		AppDriver.start();
		assertEquals(main.getString(R.string.session_error), ShadowToast.getTextOfLatestToast());
		assertFalse(PfContext.application.getBooleanPreference("islogin"));
		assertEquals(LoginActivity.class.getName(), ShellTest.next());
	}
}
