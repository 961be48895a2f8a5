package com.pellarel.perfect.utils;

import org.json.JSONObject;

import java.util.Map;

public class JniRequestUtils {

	/**
	 * The request map as the JSON text the camera SDK takes.
	 */
	public static String getRequestToJni(Map<String, Object> params) {
		// Each entry becomes one JSON member; member order in the text is not fixed.
		return new JSONObject(params).toString();
	}
}
