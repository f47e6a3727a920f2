/*
 * Requests operation settings for the current user and turns the reply into an OperationInfo. The
 * request body carries the access token, the screen orientation and the saved push ids. On result
 * code 0 the parser requires OperateUrl and Screen_Landscape_Flag and treats AnnounceUrl and
 * UnRead as optional. It also copies the landscape flag into Constants.screenLandscape.
 */
package com.baidu.platform.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.model.OperationInfo;
import com.baidu.platform.util.Constants;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OperationRequest extends ProtocolRequest<OperationInfo>
{
    private String accessToken;
    private int screenOrient;
    
    private OperationRequest(final Context context) {
        super(context, AppConfig.resolveUrl("https://mg.baidu.com/operation/game/call"), ProtocolContext.getInstance());
    }
    
    /**
     * The constructor is private, so this factory is the entry point. It sets the act code and
     * encryption type together with the body fields.
     */
    public static OperationRequest create(final Context context, final String accessToken, final int screenOrient) {
        final OperationRequest operationRequest = new OperationRequest(context);
        operationRequest.act = 200;
        operationRequest.setEncryptType(4);
        operationRequest.accessToken = accessToken;
        operationRequest.screenOrient = screenOrient;
        return operationRequest;
    }
    
    @Override
    public final boolean parseResponse(final ProtocolContext protocolContext, final int resultCode, final Pair2<String, OperationInfo> result, final JSONObject jsonObject) {
        super.parseResponse(protocolContext, resultCode, result, jsonObject);
        // Non-zero result codes skip all parsing and still return true, leaving result as the base
        // parse left it.
        if (resultCode == 0) {
            final String operateUrl = JsonUtils.getString(jsonObject, "OperateUrl");
            // A missing or empty OperateUrl fails the parse: result.first gets the absent-field
            // error and false is returned before anything else is read.
            if (TextUtils.isEmpty(operateUrl)) {
                result.first = this.getAbsentError("OperateUrl");
                return false;
            }
            final Number landscapeFlag = JsonUtils.getNumber(jsonObject, "Screen_Landscape_Flag");
            if (landscapeFlag == null) {
                result.first = this.getAbsentError("Screen_Landscape_Flag");
                return false;
            }
            // AnnounceUrl may be null. UnRead defaults to 0 when absent, so a reply without it
            // still succeeds.
            final String announceUrl = JsonUtils.getString(jsonObject, "AnnounceUrl");
            final Number unRead = JsonUtils.getNumber(jsonObject, "UnRead");
            final OperationInfo operationInfo = new OperationInfo();
            operationInfo.operateUrl = operateUrl;
            operationInfo.landscapeFlag = landscapeFlag.intValue();
            operationInfo.announceUrl = announceUrl;
            operationInfo.unRead = ((unRead != null) ? unRead.intValue() : 0);
            // This is a global side effect: every later reader of Constants.screenLandscape sees
            // this flag instead of its initial value of 1.
            Constants.screenLandscape = operationInfo.landscapeFlag;
            result.first = "ok";
            result.second = operationInfo;
        }
        return true;
    }
    
    @Override
    public final JSONObject buildRequestBody(final ProtocolContext protocolContext) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", this.accessToken);
        jsonObject.put("Screen_Orient", this.screenOrient);
        // PrefsStore yields "" for push ids that were never saved, so both keys are always present
        // in the body.
        jsonObject.put("PushUserId", PrefsStore.getInstance(this.context).getString("push_userid"));
        jsonObject.put("PushChannelId", PrefsStore.getInstance(this.context).getString("push_channelid"));
        return jsonObject;
    }
}
