/*
 * Builds the server request that creates a Weixin payment order and parses the reply into a
 * WeixinOrderResult. create sets a fixed action, encryption type and request code, and stores
 * three version strings that buildRequestBody adds to the base body. parseResponse copies the
 * order serial, pay parameter, upgrade URL and version, and the H5 flag into the result pair.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.content.Context;

import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weixin pay
 */
public final class WeixinOrderRequest extends PayRequest<WeixinOrderResult> {

    /**
     * These version strings are sent unchanged. JSONObject.put with a null value removes the key,
     * so a null version is left out of the body.
     */
    private String weixinVersion;
    private String sdkVersion;
    private String pluginVersion;

    /**
     * Private, so instances come only from create, which also fills in the protocol fields.
     */
    private WeixinOrderRequest(Context context, PayChannelItem<?> selectedChannel,
                                   PayDetail selectedCashInfo) {
        super(context, selectedChannel, selectedCashInfo);
    }

    public static WeixinOrderRequest create(Context context, PayChannelItem<?> selectedChannel,
                                     PayDetail selectedCashInfo, String sdkVersion, String pluginVersion, String weixinVersion) {
        WeixinOrderRequest request = new WeixinOrderRequest(context, selectedChannel,
                selectedCashInfo);
        request.act = 386;

        request.setEncryptType(4);
        request.requestCode = 0;
        request.sdkVersion = sdkVersion;
        request.pluginVersion = pluginVersion;
        request.weixinVersion = weixinVersion;
        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext contextData) throws JSONException {
        // Starts from the base request body and adds the three version fields to it.
        JSONObject json = super.buildRequestBody(contextData);
        json.put("WeiXinPlugInSDKVersion", sdkVersion);
        json.put("WeiXinPlugInVersion", pluginVersion);
        json.put("WeiXinVersion", weixinVersion);
        return json;
    }

    @Override
    public boolean parseResponse(ProtocolContext contextData,
                                    int resultCode,
                                    Pair2<String, WeixinOrderResult> result,
                                    JSONObject response) {
        String serial = JsonUtils.getString(response, "CashOrderSerial");
        String parameter = JsonUtils.getString(response, "Parameter");
        String upgradeUrl = JsonUtils.getString(response, "UpgradeUrl");
        Number upgradeVersion = JsonUtils.getNumber(response, "UpgradeVersion");
        Boolean isH5 = JsonUtils.getBoolean(response, "isH5");

        WeixinOrderResult weixinOrderResult = new WeixinOrderResult();
        weixinOrderResult.cashOrderSerial = serial;
        weixinOrderResult.parameter = parameter;
        weixinOrderResult.upgradeUrl = upgradeUrl;
        // Readers test this with Boolean.TRUE.equals, so only an explicit true chooses the H5
        // path.
        weixinOrderResult.isH5 = isH5;
        // If UpgradeVersion is missing, the field keeps its default of 0.
        if (upgradeVersion != null) {
            weixinOrderResult.upgradeVersion = upgradeVersion.intValue();
        }
        result.second = weixinOrderResult;
        // Always reports the reply as parsed, whatever the resultCode is.
        return true;
    }
}
