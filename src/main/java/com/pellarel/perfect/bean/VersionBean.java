/*
 * Reads the data object of the version reply into four strings, with no checks on their content.
 */
package com.pellarel.perfect.bean;

import org.json.JSONObject;

/**
 * The "data" of the version/pro reply. updateStrategy "1" means a forced update.
 */
public class VersionBean {

	private String versionName;
	private String updateLog;
	private String downloadLink;
	private String updateStrategy;

	/**
	 * optString turns a missing key into "", so a reply without update_strategy never equals "1".
	 */
	public static VersionBean paseVersion(JSONObject o) {
		VersionBean v = new VersionBean();
		v.versionName = o.optString("version_name");
		v.updateLog = o.optString("update_log");
		v.downloadLink = o.optString("download_link");
		v.updateStrategy = o.optString("update_strategy");
		return v;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public String getUpdateStrategy() {
		return updateStrategy;
	}
}
