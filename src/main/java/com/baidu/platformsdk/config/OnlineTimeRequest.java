/*
 * Sends the online-time report (act 15, encrypt type 4) with the access token and a Foreground
 * flag. On success it passes OnlineTime to LoginSession's time callback, but only when the reply
 * also has quitDialog set to true.
 */
package com.baidu.platformsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.utils.AppUtils;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnlineTimeRequest extends ProtocolRequest<Void> {
    /**
     * Set only through create and sent as-is, so a null token leaves AccessToken out of the body.
     */
    private String accessToken;

    private OnlineTimeRequest(Context context, String url, ProtocolContext protocol) {
        super(context, url, protocol);
    }

    public static OnlineTimeRequest create(Context context, String accessToken) {
        OnlineTimeRequest req = new OnlineTimeRequest(context, AppConfig.gameCallUrl, ProtocolContext.getInstance());
        req.setEncryptType(4);
        req.act = 15;
        req.accessToken = accessToken;
        return req;
    }

    @Override
    protected final JSONObject buildRequestBody(ProtocolContext protocol) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", this.accessToken);
        // 1 only when the screen is on and this package owns the top task; otherwise 0.
        body.put("Foreground", (AppUtils.isScreenOn(this.context) && KeepAlive.isAppOnTop(this.context)) ? 1 : 0);
        return body;
    }

    @Override
    protected final boolean parseResponse(ProtocolContext protocol, int error, Pair2<String, Void> respDes, JSONObject rsp) {
        super.parseResponse(protocol, error, respDes, rsp);
        if (error == 0) {
            Number onlineTime = JsonUtils.optNumber(rsp, "OnlineTime");
            Boolean quitDialog = JsonUtils.optBoolean(rsp, "quitDialog");
            // All three must hold: OnlineTime is present, quitDialog is present, and quitDialog is
            // true. Otherwise the callback is skipped, but the reply still counts as "ok".
            if (!(onlineTime == null || quitDialog == null || !quitDialog.booleanValue())) {
                LoginSession.InstanceHolder.instance.postTimeCallback(onlineTime.longValue());
            }
            respDes.first = "ok";
        }
        // Always true; non-zero errors leave respDes.first as super.parseResponse set it.
        return true;
    }

    @Override
    protected final String getUrl() {
        if (!TextUtils.isEmpty(AppConfig.gameCallUrl)) {
            return AppConfig.gameCallUrl;
        }
        return super.getUrl();
    }
}
