/*
 * Builds and parses the game-update protocol call. create fixes the target URL, encryption type
 * and act code. buildRequestBody then describes the installed game: package id, version code, app
 * credentials and two MD5 values. parseResponse copies the optional game_update object field by
 * field into a GameUpdateModel and hands it back through the response pair. The ProtocolContext
 * passed to both methods supplies gameId, appId and appKey, so it must be filled before the
 * request is built.
 */
package com.baidu.platformsdk.update;

import android.content.Context;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.AppUtils;

import org.json.JSONObject;

/**
 * 获取游戏更新信息协议
 */
public final class GameUpdateRequest extends ProtocolRequest<GameUpdateModel> {

    /**
     * Private so instances come only from create, which sets the encryption type and act code
     * before returning.
     */
    private GameUpdateRequest(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static GameUpdateRequest create(Context context) {

        GameUpdateRequest request = new GameUpdateRequest(context, AppConfig.gameCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        //初始化协议类型
        request.act = 56;
        return request;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("pkgname", protocolContext.gameId);
            bodyJson.put("versioncode", AppUtils.getVersionCode(this.context));
            bodyJson.put("appid", protocolContext.appId);
            bodyJson.put("appkey", protocolContext.appKey);
            // The APK is located by the same gameId sent as pkgname, so pkgname and md5 describe
            // the same package.
            String apkPath = DeviceUtils.getApkPath(this.context, protocolContext.gameId);
            String apkMd5 = DeviceUtils.getMd5(apkPath);
            bodyJson.put("md5", apkMd5);
            // signmd5 comes from passing the apkMd5 string through the same getMd5 call that was
            // applied to the APK path.
            bodyJson.put("signmd5", DeviceUtils.getMd5(apkMd5));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyJson;
    }

    @Override
    public final boolean parseResponse(ProtocolContext protocolContext,
                                       final int errorNO,
                                       final Pair2<String, GameUpdateModel> response,
                                       JSONObject responseJson) {
        // A non-zero error number returns true without touching response, so its first and second
        // keep whatever they held before.
        if (errorNO != 0) {
            return true;
        }
        try {
            // When game_update is missing or JSON null, the model stays null and the result is
            // still "ok", so a null second means no update data.
            GameUpdateModel gameUpdateModel = null;
            if(!responseJson.isNull("game_update")){
                gameUpdateModel = new GameUpdateModel();
                JSONObject gameUpdateJsonObj = responseJson.optJSONObject("game_update");
                // Each key is copied only when present and not JSON null, leaving that setter
                // uncalled otherwise. optString turns numbers into text, so patchSize 1024 arrives
                // as "1024".
                if(!gameUpdateJsonObj.isNull("update")){
                    gameUpdateModel.setUpdate(gameUpdateJsonObj.optString("update"));
                }
                if(!gameUpdateJsonObj.isNull("updateDes")){
                    gameUpdateModel.setUpdateDes(gameUpdateJsonObj.optString("updateDes"));
                }
                if(!gameUpdateJsonObj.isNull("isdiff")){
                    gameUpdateModel.setIsdiff(gameUpdateJsonObj.optString("isdiff"));
                }
                if(!gameUpdateJsonObj.isNull("patchUrl")){
                    gameUpdateModel.setPatchUrl(gameUpdateJsonObj.optString("patchUrl"));
                }
                if(!gameUpdateJsonObj.isNull("patchSize")){
                    gameUpdateModel.setPatchSize(gameUpdateJsonObj.optString("patchSize"));
                }
                if(!gameUpdateJsonObj.isNull("force")){
                    gameUpdateModel.setForce(gameUpdateJsonObj.optString("force"));
                }
                if(!gameUpdateJsonObj.isNull("packageName")){
                    gameUpdateModel.setPackageName(gameUpdateJsonObj.optString("packageName"));
                }
                if(!gameUpdateJsonObj.isNull("iconUrl")){
                    gameUpdateModel.setIconUrl(gameUpdateJsonObj.optString("iconUrl"));
                }
                if(!gameUpdateJsonObj.isNull("sname")){
                    gameUpdateModel.setSname(gameUpdateJsonObj.optString("sname"));
                }
                if(!gameUpdateJsonObj.isNull("versionCode")){
                    gameUpdateModel.setVersionCode(gameUpdateJsonObj.optString("versionCode"));
                }
                if(!gameUpdateJsonObj.isNull("versionName")){
                    gameUpdateModel.setVersionName(gameUpdateJsonObj.optString("versionName"));
                }
                if(!gameUpdateJsonObj.isNull("filesize")){
                    gameUpdateModel.setFilesize(gameUpdateJsonObj.optString("filesize"));
                }
                if(!gameUpdateJsonObj.isNull("md5")){
                    gameUpdateModel.setMd5(gameUpdateJsonObj.optString("md5"));
                }
                if(!gameUpdateJsonObj.isNull("downloadUrl")){
                    gameUpdateModel.setDownloadUrl(gameUpdateJsonObj.optString("downloadUrl"));
                }
                if(!gameUpdateJsonObj.isNull("signmd5")){
                    gameUpdateModel.setSignmd5(gameUpdateJsonObj.optString("signmd5"));
                }
                if(!gameUpdateJsonObj.isNull("docid")){
                    gameUpdateModel.setDocid(gameUpdateJsonObj.optString("docid"));
                }
            }

            response.first = "ok";
            response.second = gameUpdateModel;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            response.first = getFormatError("updateConfig");
            return false;
        }
    }

    @Override
    public final String getUrl() {
        return super.getUrl();
    }
}
