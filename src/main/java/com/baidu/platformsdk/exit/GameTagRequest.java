/*
 * Builds the exit-ad query with act 202 and encryption type 4. Its body carries the access token,
 * the comma-joined list from PackageScanner and the stored PreviousTag. GameExitHelper sends it
 * and routes the result to ExitCallback.
 */
package com.baidu.platformsdk.exit;

import android.content.Context;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameTagRequest extends ProtocolRequest<String> {

	private String accessToken;

	private GameTagRequest(Context context) {
		super(context, AppConfig.resolveUrl("https://api.example/operation/game/call"), ProtocolContext.getInstance());
	}

	public static GameTagRequest create(Context context, String accessToken) {
		GameTagRequest request = new GameTagRequest(context);
		request.act = 202;
		request.setEncryptType(4);
		// The token is only stored here; it is written into the body when buildRequestBody runs.
		request.accessToken = accessToken;
		return request;
	}

	@Override
	public final boolean parseResponse(ProtocolContext protocolContext, int code, Pair2<String, String> ret, JSONObject json) {
		// The superclass parse runs first, so for nonzero codes ret keeps whatever it set.
		super.parseResponse(protocolContext, code, ret, json);
		// Only code 0 counts as success. In that case ret.first is "ok" and ret.second holds the
		// whole response JSON.
		if (code == 0) {
			ret.first = "ok";
			ret.second = json.toString();
		}
		// true is returned for every code, failures included.
		return true;
	}

	@Override
	public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("AccessToken", accessToken);
		body.put("InstalledGame", PackageScanner.getInstalledGamePackages(this.context));
		// This is the NextTag that ExitAdsDialog saved from the previous response, which chains
		// consecutive requests.
		body.put("PreviousTag", PrefsStore.getInstance(this.context).getString("PreviousTag"));
		return body;
	}

}
