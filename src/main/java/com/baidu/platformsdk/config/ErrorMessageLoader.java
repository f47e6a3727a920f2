/*
 * Turns error codes into text and keeps a local copy of the error table in step with the server. A
 * lookup tries the saved bdp_error file, then the bundled raw resource, then a generic
 * network-error string. A version number called CEV is kept as a string in the bdp_pref
 * preferences. checkCevAsync compares a given CEV with it on a task handed to the parent's submit.
 * When they differ, the task fetches the table with ErrorDescRequest, writes it to the file, and
 * only then stores the new CEV.
 */
package com.baidu.platformsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.JsonFileStore;
import com.baidu.platformsdk.resource.ResourceUtil;

import org.json.JSONObject;

/**
 * 负责错误码loader
 */
final class ErrorMessageLoader extends JsonFileStore {
    /**
     * 获取CEV值
     */
    protected static int getCev(Context context) {
        // 默认CEV值是0
        int cev = 0;
        String cevValueStr;
        SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        // A missing entry defaults to "0", and a parse failure keeps cev at 0, so both read as
        // version 0.
        cevValueStr = preferences.getString("cev", "0");
        try {
            cev = Integer.parseInt(cevValueStr);
        } catch (Exception ex) {
            // 转型失败
        }
        return cev;
    }
    protected static void setCev(Context context, String cev) {
        SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cev", cev);
        // commit writes synchronously on the calling thread; its success flag is ignored.
        editor.commit();
    }
    /**
     * 将错误数据写入本地文件，返回是否写入成功
     */
    private synchronized static boolean saveErrorData(Context context, JSONObject errorData) {
        return writeJsonFile(context, errorData, "bdp_error");
    }
    private synchronized static JSONObject loadErrorConfig(Context context) {
        return readJsonFile(context, "bdp_error");
    }
	public static Pair2<Integer, String> getErrorMessage(Context context, final int errorCode) {
		Pair2<Integer, String> errorMessage = null;
		
		// The downloaded table is tried first, so it overrides the bundled one for any code it
		// contains.
		errorMessage = getErrorDescription(errorCode, loadErrorConfig(context));
		if (errorMessage != null) {
            return errorMessage;
        }
		
		JSONObject defaultError = readJson(context.getResources().openRawResource(
				ResourceUtil.getResourceId(context, "bdp_error", "raw")));
		errorMessage = getErrorDescription(errorCode, defaultError);
		if (errorMessage != null) {
		    return errorMessage;
		}
		
		// This last fallback always builds a pair, whether or not either table was readable.
		errorMessage = new Pair2<Integer, String>(errorCode, context.getString(ResourceUtil.getResourceId(context,
		        "bdp_request_net_error", "string")));
		
		return errorMessage;
    }
    
    private static Pair2<Integer, String> getErrorDescription(final int errorCode, JSONObject errorObject) {
        Pair2<Integer, String> result = null;

        if (errorObject != null) {
            // The key is the decimal form of the code, for example 1001 becomes "1001". optString
            // gives "" for a missing key, and that moves the lookup to the table's "Default"
            // entry. Either way the pair keeps the original code.
            String description = errorObject.optString(String.valueOf(errorCode));
            if (!TextUtils.isEmpty(description)) {
                result = new Pair2<Integer, String>(errorCode, description);
            } else {
                description = errorObject.optString("Default", null);
                if (!TextUtils.isEmpty(description)) {
                    result = new Pair2<Integer, String>(errorCode, description);
                }
            }
        }

        return result;
    }
    
    /**
     * 异步检查CEV版本并下载错误数据表
     */
    final void checkCevAsync(Context context, String cev) {
        CevCheckTask task = new CevCheckTask(context, cev);
        submit(task);
    }
    
    /**
     * An inner, non-static class, so each task holds the loader instance that submitted it.
     */
    final class CevCheckTask implements Runnable {
        String lastCev;
        Context context;
        
        CevCheckTask(Context context, String cev) {
            lastCev = cev;
            this.context = context;
        }
        
        @Override
        public final void run() {
            int currentCev = getCev(context);
            
            // Compared as strings. A stored 5 matches a given "5" and nothing is fetched, while
            // "6" triggers a download; a given "05" also differs from "5".
            if (lastCev.equals(String.valueOf(currentCev))) {
                // 已经是本地保存的cev，说明配置为最新版本
                return;
            }

            ErrorDescRequest req = ErrorDescRequest.createErrorDescRequest(context);
            RequestExecutor.create().doRequest(req, new ICallback() {
                @Override
                public final void onCallback(int resultCode, String message, Object data) {
                    JSONObject errorConfig = (JSONObject) data;
                    
                    // The CEV is recorded only after the table is saved. A failed request or write
                    // leaves the old CEV, so a later check fetches again.
                    if (resultCode == 0 && errorConfig != null
                            && saveErrorData(context, errorConfig)) {
                        // 最新配置保存成功,修改本地CEV
                        setCev(context, lastCev);
                    }
                }
            });
        }
    }
}
