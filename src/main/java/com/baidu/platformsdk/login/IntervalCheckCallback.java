/*
 * Decides, from a polling interval in milliseconds, whether to serve announcements from the
 * bdp_announcement cache or fetch them again. A fetch happens when the alarm time stored under
 * larm in bdp_pref is 0 or at least one interval old, and AnnouncementCallback then handles the
 * reply. Otherwise, and also when the interval is null or not positive, the cached file is parsed
 * and passed on. An unparseable or missing cache clears the alarm time and yields -2.
 */
package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.ServerClock;
import com.baidu.platformsdk.pay.order.AnnouncementList;
import com.baidu.platformsdk.pay.order.ConfigRequest;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.utils.LoginPrefs;

import org.json.JSONObject;

/**
* 获取轮询间隔去查询公告
*/
public final class IntervalCheckCallback implements ICallback
{
	AnnouncementLoader loader;
	ICallback callback;
	Context context;
	public IntervalCheckCallback(AnnouncementLoader loader, Context context, ICallback callback)
	{
		this.loader = loader;
		this.context = context;
		this.callback = callback;
	}
	@Override
	public final void onCallback(int statusCode, String error, Object data)
	{
		
		// data must be a Long or null. A null or non-positive interval never reaches the network.
		Long interval = (Long)data;
		if(interval != null && interval > 0)
		{
			long alarmTime = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).getLong("larm", 0);
			do
			{
				if(alarmTime == 0)
					break;
				// Example: with an interval of 300000 ms, an alarm stamped 1000 ms of server time
				// ago keeps the cache, while one stamped 300000 ms or more ago triggers a fetch.
				if(ServerClock.currentServerTime() - alarmTime >= interval)
					break;
	
				JSONObject annoucementJson = JsonFileStore.readJsonFile(context, "bdp_announcement");
				AnnouncementList list = null;
				if(annoucementJson != null)
				{
					list = AnnouncementList.parse(annoucementJson);
				}
				if(annoucementJson == null || list == null)
				{
					LoginPrefs.setAlarmTime(context, 0);
				}
				if(list != null)
				{
					callback.onCallback(0, "", list.getAnnouncements(ServerClock.currentServerTime()));
				}
				else
				{
					callback.onCallback(-2, "bdp_announcement: format error", null);
				}
				return;
			}while(false);
			ConfigRequest req = ConfigRequest.createConfigRequest(context);
			// Passes on the caller's callback rather than this object, so the fetched result goes
			// straight to the caller.
			RequestExecutor.create().doRequest(req, new AnnouncementCallback(context, this.callback));
		}
		else
		{
			JSONObject annoucementJson = JsonFileStore.readJsonFile(context, "bdp_announcement");
			AnnouncementList list = null;
			if(annoucementJson != null)
			{
				list = AnnouncementList.parse(annoucementJson);
			}
			if(annoucementJson == null || list == null)
			{
				LoginPrefs.setAlarmTime(context, 0);
			}
			if(list != null)
			{
				callback.onCallback(0, "", list.getAnnouncements(ServerClock.currentServerTime()));
			}
			else
			{
				callback.onCallback(-2, "bdp_announcement: format error", null);
			}
		}
	}
}
