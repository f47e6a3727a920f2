/*
 * Serves single values from the basic configuration JSON, cached in the bdp_basic file with its
 * version kept under key bcv in bdp_pref. getFindPwd picks a config key and runs a
 * BasicVersionTask, which takes the expected version from ProtocolContext's token and submits a
 * ConfigFetchTask. That task returns the cached file when the stored version matches. Otherwise it
 * requests the config over the network and lets BasicConfigCallback save it and record the
 * version. The value under the key, or an error status, then reaches the caller's callback.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BaseTask;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.account.TaskRunner;
import com.baidu.platformsdk.config.ConfigRequest;
import com.baidu.platformsdk.config.JsonHolder;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
* 获取公告及基础配置
*/
public final class AnnouncementLoader extends JsonFileStore
{
	/**
	 * 读取当前上次基础配置版本
	 */
	protected static int getCachedVersion(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
		String verStr = sp.getString("bcv", "0");
		try
		{
			// Stored text that is not an integer falls through to 0, the same as having no stored
			// version.
			return Integer.parseInt(verStr);
		}
		catch (Exception e)
		{
		}
		return 0;
	}
	
	/**
	 * 保存基础配置版本
	 */
	protected static void saveCachedVersion(Context context, String version)
	{
		SharedPreferences sp = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bcv", version);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}
	
	/**
	 * 获取找回密码地址（基础配置的 GetPassword_* 项），结果在主线程回调
	 * @param type 0 百度帐号，1 多酷帐号，2 91豆支付密码，其他 91帐号
	 */
	public final void getFindPwd(Context context, int type, ICallback<String> callback)
	{
		// Example: type 1 selects GetPassword_UserDuoku, while any value other than 0, 1 or 2,
		// such as 5, selects GetPassword_User91.
		String key = type == 0 ? "GetPassword_UserBaidu" : type == 1 ? "GetPassword_UserDuoku"
				: type == 2 ? "GetPassword_Pay91" : "GetPassword_User91";
		new TaskRunner(context, new BasicVersionTask(context, key, MainThreadCallback.wrap(callback))).start();
	}
	
	public final class BasicVersionTask extends BaseTask
	{
		ICallback<String> callback;
		String key;
		
		public BasicVersionTask(Context context, String key, ICallback<String> callback)
		{
			super(context);
			this.key = key;
			this.callback = callback;
		}
		
		@Override
		public void onStart(Context context)
		{
			String version = ProtocolContext.getInstance().getToken();
			// An empty token ends the task with -2 before any cache lookup or request.
			if(TextUtils.isEmpty(version))
			{
				if(callback != null)
					callback.onCallback(-2, "BasicConfigVer : format error", null);
				return;
			}
			submit(new ConfigFetchTask(context, version, new ICallback<JsonHolder>()
			{
				@Override
				public void onCallback(int statusCode, String error, JsonHolder holder)
				{
					// With no caller callback, the fetched config is simply dropped.
					if(BasicVersionTask.this.callback == null)
						return;
					
					if(holder != null)
					{
						String value = null;
						value = JsonUtils.getStringField(holder.json, key);
						// A key that is missing or has an empty value is reported as -2, with the
						// key name in the message.
						if(TextUtils.isEmpty(value))
						{
							BasicVersionTask.this.callback.onCallback(-2, BasicVersionTask.this.key + ": format error", null);
						}
						else
						{
							BasicVersionTask.this.callback.onCallback(0, "", value);
						}
					}
					else
					{
						if(statusCode == 0)
						{
							// A failure reported with status 0 becomes Integer.MIN_VALUE, so the
							// caller never sees a success code paired with null data.
							statusCode = Integer.MIN_VALUE;
						}
						BasicVersionTask.this.callback.onCallback(statusCode, error, null);
					}
				}
			}));
		}
		
		@Override
		public void onStop(Context context)
		{}

		@Override
		public void cancel()
		{}

		@Override
		public void onFinish(Context context, int statusCode, String error)
		{
			// Reports the final status to the same callback that receives the config value, always
			// with null data.
			if(callback != null)
			{
				callback.onCallback(statusCode, error, null);
			}
		}
	}
	
	/**
	 * Runnable that prefers the cached config and falls back to a network request.
	 * BasicConfigCallback reads its fields directly.
	 */
	final class ConfigFetchTask implements Runnable
	{
		String version;
		Context context;
		ICallback<JsonHolder> callback;
		
		ConfigFetchTask(Context context, String version, ICallback<JsonHolder> callback)
		{
			this.version = version;
			this.context = context;
			this.callback = callback;
		}
		
		@Override
		public final void run()
		{
			boolean done = false;
			// Single-pass loop in which each break skips to the network request below.
			do
			{
				int ver = AnnouncementLoader.getCachedVersion(context);
				// Example: with token 12 and bcv holding 11, or the default 0, the loop breaks and
				// a fresh request is made.
				if(!version.equals(String.valueOf(ver)))
					break;
				JSONObject basicJson = readJsonFile(context, "bdp_basic");
				if(basicJson == null)
				{
					// The version is reset because the file it describes is gone or unreadable, so
					// the next check will not match it.
					saveCachedVersion(context, "0");
					break;
				}
				done = true;
				if(callback != null)
				{
					callback.onCallback(0, "", new JsonHolder(basicJson));
				}
			}while(false);
			if(done)
				return;
			
			ConfigRequest req = ConfigRequest.createConfigRequest(context);
			// BasicConfigCallback keeps this task in order to reach its context, version and
			// callback.
			RequestExecutor.create().doRequest(req, new BasicConfigCallback(this));
		}
	}

}
