/*
 * Holds a category id and name and builds one from JSON text or a JSONObject. The string form
 * parses the text and hands it to the JSONObject form. It returns null on empty input or malformed
 * JSON.
 */
package com.pellarel.perfect.bean;

import android.text.TextUtils;

import com.pellarel.perfect.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类目全目录项
 */
public class CateItem implements Serializable {

	public static final long serialVersionUID = 1L;

	/**
	 * 类目ID(名称)
	 */
	public String cateId;

	/**
	 * 类目的名称
	 */
	public String cateName;

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public static CateItem parse(String inputString) {
		CateItem item = null;
		if (!TextUtils.isEmpty(inputString)) {
			JSONObject json;
			try {
				json = new JSONObject(inputString);
				if (json != null) {
					item = CateItem.parse(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Missing "cate_id" or "cate_name" keys become empty strings through optString rather than
	 * null, so a returned item has non-null fields; both the input and the result go to the debug
	 * log.
	 */
	public static CateItem parse(JSONObject josn) {
		CateItem item = null;
		if (josn == null) {
			return item;
		}
		LogUtil.debugLog("CateItem##parse josn = " + josn.toString());
		item = new CateItem();
		item.setCateId(josn.optString("cate_id"));
		item.setCateName(josn.optString("cate_name"));
		LogUtil.debugLog("CateItem##parse result = " + item.toString());
		return item;
	}

	@Override
	public String toString() {
		return "CateItem [cateId=" + cateId + ", cateName=" + cateName + "]";
	}
}
