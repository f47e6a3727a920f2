/*
 * Ordered list of actions, kept as up to three action strings plus an extra JSON object, merged
 * field by field and serialized to a JSON array. merge copies only the other list's non-empty
 * strings and non-null extra data, so empty values never erase existing ones.
 */
package com.baidu.platformsdk.pay.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 依次执行的ACTION
 */
public final class ActionList {
	private String actionInfo;
	public JSONObject extraData;
	public String secondAction;
	public String thirdAction;
	
	// 非线程安全
	public final ActionList merge(ActionList actionList) {
		// A null argument leaves this list unchanged and still returns it for chaining.
		if (actionList == null) {
			return this;
		}
		if (!TextUtils.isEmpty(actionList.actionInfo)) {
			this.actionInfo = actionList.actionInfo;
		}
		if (!TextUtils.isEmpty(actionList.secondAction)) {
			this.secondAction = actionList.secondAction;
		}
		if (!TextUtils.isEmpty(actionList.thirdAction)) {
			this.thirdAction = actionList.thirdAction;
		}
		if (actionList.extraData != null) {
			this.extraData = actionList.extraData;
		}
		return this;
	}

	@Override
	public final String toString() {
		// Entries go in a fixed order: actionInfo as type "1", secondAction and thirdAction both
		// as type "2", then extraData as its own element; e.g. only secondAction "x" gives
		// [{"ActionType":"2","ActionInfo":"x"}].
		JSONArray jsonArray = new JSONArray();
		if (!TextUtils.isEmpty(this.actionInfo)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ActionType", "1");
				jsonObject.put("ActionInfo", this.actionInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}

		if (!TextUtils.isEmpty(this.secondAction)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ActionType", "2");
				jsonObject.put("ActionInfo", this.secondAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}

		if (!TextUtils.isEmpty(this.thirdAction)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ActionType", "2");
				jsonObject.put("ActionInfo", this.thirdAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		
		if (extraData != null) {
			jsonArray.put(extraData);
		}
		
		if (jsonArray.length() > 0) {
			return jsonArray.toString();
		} else {
			// A list with no entries yields an empty string rather than "[]".
			return "";
		}
	}
}
