/*
 * Tests the HTTP helper that every account call goes through. getPostNameParma always adds a
 * liveTime of "30". It sends an empty param for a null or empty map, the bare value for one entry,
 * and an object for several entries. getPostResponse is checked through the session id it prints
 * for each call, and through which callback receives the outcome.
 */
package com.pellarel.perfect.net;

import static org.junit.Assert.assertEquals;

import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.context.PfContext;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The transport every account call goes through: the request body and the session cookie. */
public class AccountHttpTest extends AppTest {
	@Test
	public void paramIsEmptyBareValueOrObject() throws Exception {
		JSONObject none = new JSONObject(HttpInferaceFactory.getPostNameParma(null));
		assertEquals("30", none.getString("liveTime"));
		assertEquals("", none.getString("param"));
		assertEquals("", new JSONObject(HttpInferaceFactory.getPostNameParma(new HashMap<String, String>())).get("param"));
		String one = HttpInferaceFactory.getPostNameParma(Collections.singletonMap("user_name", "a@mail.test"));
		assertEquals("a@mail.test", new JSONObject(one).get("param"));
		Map<String, String> two = new HashMap<String, String>();
		two.put("old_pwd", "1");
		two.put("new_pwd", "2");
		JSONObject p = new JSONObject(HttpInferaceFactory.getPostNameParma(two)).getJSONObject("param");
		assertEquals(2, p.length());
		assertEquals("2", p.getString("new_pwd"));
	}

	@Test
	public void cookieGoesWithEveryCallButGetCookie() throws Exception {
		PfContext.application.savePreference("cookie", "oldsession");
		final String[] got = new String[2];
		HttpInferaceFactory.postCallBack cb = new HttpInferaceFactory.postCallBack() {
			public void responseSuccess(String response) {
				got[0] = response;
			}

			public void responseError(int errorCode) {
				got[1] = "" + errorCode;
			}
		};
		HttpInferaceFactory.getPostResponse(PfContext.actionGetCookieUrl, null, cb);
		// getCookie goes out with an empty sid even though a cookie is saved.
		assertEquals("", AppDriver.printed("getCookie sid=(\\w*) "));
		HttpInferaceFactory.getPostResponse(PfContext.actionGetUserInfoUrl, null, cb);
		// Other calls carry the saved cookie.
		assertEquals("oldsession", AppDriver.printed("getUserInfo sid=(\\w*) "));
		assertEquals(800, new JSONObject(got[0]).getInt("code"));
		// An unknown path ends in responseError with the asserted code, not in responseSuccess.
		HttpInferaceFactory.getPostResponse(PfContext.totalURL + "account/none", null, cb);
		assertEquals("7514", got[1]);
	}
}
