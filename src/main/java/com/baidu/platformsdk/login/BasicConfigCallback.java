/*
 * Receives the network reply for a ConfigFetchTask. On success it saves the JSON to bdp_basic and
 * records the task's version only if that write succeeded, then passes the data on. Failures go to
 * the task's callback with null data.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.JsonHolder;

/**
* 请求到基础配置
*/
final class BasicConfigCallback implements ICallback<JsonHolder>
{
	final AnnouncementLoader.ConfigFetchTask task;
	BasicConfigCallback(AnnouncementLoader.ConfigFetchTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCallback(int statusCode, String error, JsonHolder data)
	{
		if(statusCode == 0 && data != null)
		{
			if(JsonFileStore.writeJsonFile(task.context, data.json, "bdp_basic"))
			{
				AnnouncementLoader.saveCachedVersion(task.context, task.version);
			}
			if(task.callback != null)
				task.callback.onCallback(0, "", data);
		}
		else
		{
			if(task.callback != null)
				task.callback.onCallback(statusCode, error, null);
		}
	}
}
